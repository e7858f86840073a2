package app.network.request;

/**
 * Thrown when CookieStore.loadResource cannot load a resource.
 */
public class LoadException extends Exception
{
}
