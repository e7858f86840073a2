package app.callback;

/**
 * The heating profile page, registered with RoomSettingsManager while it sends the week's switch
 * times.
 */
public interface ProfileListener
{
}
