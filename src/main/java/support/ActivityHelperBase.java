package support;

/**
 * Base class of app.compat.ActivityHelper; it declares no members.
 */
public class ActivityHelperBase
{
}
