package app.network.response;

/**
 * The reply CookieStore.loadResource returns.
 */
public class ParsedMessage
{
}
