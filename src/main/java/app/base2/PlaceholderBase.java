package app.base2;

/**
 * Base of PlaceholderFragment; it declares no members.
 */
public class PlaceholderBase
{
}
