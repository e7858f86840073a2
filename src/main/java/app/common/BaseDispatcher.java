package app.common;

/**
 * Base class of BaseController; it declares no members.
 */
public abstract class BaseDispatcher
{
}
