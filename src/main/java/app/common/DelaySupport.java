package app.common;

/**
 * Marks BaseController; it declares no members.
 */
public interface DelaySupport
{
}
