/*
 * Builds the Wi-Fi hint from the shared yes/no layout. It relabels the title, the message and the
 * confirm button, then wires both buttons to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.callback.NetworkSetupListener;

import org.fenbevio.cometwifidatabase.R;

/**
 * Asks the user to join the home Wi-Fi before a room is set up: confirm opens the system Wi-Fi
 * settings, abort closes the screen.
 */
public final class WifiDialogHelper
{
  public static void show(final Activity pActivity, final NetworkSetupListener pListener)
  {
    // Inflated without a parent, since the AlertDialog supplies its own container.
    final View view = LayoutInflater.from(pActivity).inflate(R.layout.alert_yes_no_message, null, false);
    ((AppCompatTextView) view.findViewById(R.id.title_text_view)).setText(R.string.hinweis);
    ((AppCompatTextView) view.findViewById(R.id.alert_message_text_view)).setText(R.string.smartphone_not_connected);
    ((AppCompatTextView) view.findViewById(R.id.alert_confirm_text_view)).setText(R.string.einstellungen);
    // Not cancelable, so back or an outside touch can't close it and the user must leave through
    // one of the two buttons.
    final AlertDialog dialog = new AlertDialog.Builder(pActivity).setView(view).setCancelable(false).create();
    view.findViewById(R.id.alert_confirm_text_view).setOnClickListener(pView -> {
      // Each button dismisses before calling the listener, so a listener that opens another screen
      // leaves no dialog behind.
      dialog.dismiss();
      pListener.onOpenWifiSettings();
    });
    view.findViewById(R.id.alert_abourt_text_view).setOnClickListener(pView -> {
      dialog.dismiss();
      pListener.onClose();
    });
    dialog.show();
  }
}
