package app.callback;

/**
 * The setup page that opens the Wi-Fi settings dialog.
 */
public interface SettingsHost
{
}
