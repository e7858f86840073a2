package app.network.request;

/**
 * The request CookieStore.loadResource sends.
 */
public class RequestMessage
{
}
