package app.callback;

/**
 * The activity that hosts the new-device setup and answers its yes/no dialogs.
 */
public interface ActionHost
{
}
