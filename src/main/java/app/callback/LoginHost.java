package app.callback;

/**
 * The login screen that the change-password dialog fills in.
 */
public interface LoginHost
{
}
