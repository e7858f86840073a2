/*
 * Callback for the Wi-Fi dialog's buttons; WifiDialogHelper dismisses before calling either.
 */
package app.callback;

/**
 * The two buttons of the Wi-Fi dialog.
 */
public interface NetworkSetupListener
{
  void onClose();

  void onOpenWifiSettings();
}
