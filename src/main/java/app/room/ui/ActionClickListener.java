/*
 * Routes a click to one of several actions chosen by the integer kind, casting owner and payload
 * to whatever that action needs. Kind 0 sits on a heating-time row's remove icon. It deletes an
 * unset slot at once, or shows a confirmation dialog whose delete text carries a kind 1 listener.
 * Kind 1 removes the entry at the adapter's selectedPosition, so it depends on kind 0 having set
 * that field first. Kinds 2 to 4 close an alert dialog around a callback or an activity start, and
 * any other kind copies a text view to the clipboard.
 */
package app.room.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.fenbevio.cometwifidatabase.R;

/** Klicklistener, dessen Aktion über {@code kind} gewählt wird. */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0 to 4 falls through to the clipboard
     * copy.
     */
    public final int kind;

    /**
     * Cast differently per branch, to an adapter, callback, host, dialog or fragment; a type that
     * does not match the kind throws ClassCastException on click.
     */
    public final Object owner;

    public final Object payload;

    public ActionClickListener(final int kind, final Object owner, final Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {

        switch (this.kind) {

            case 0: {
                final HeatingTimeAdapter adapter = (HeatingTimeAdapter) this.owner;
                final HeatingTimeAdapter.HeatingTimeViewHolder viewHolder = (HeatingTimeAdapter.HeatingTimeViewHolder) this.payload;

                // Stored on the adapter because the confirmed removal runs later in a separate
                // kind 1 listener that has no view holder.
                adapter.selectedPosition = viewHolder.getBindingAdapterPosition();

                // 255 = keine Heizzeit gesetzt; belegte Heizzeiten erst nach Bestätigung löschen
                if (adapter.heatingTimes.get(viewHolder.getBindingAdapterPosition()).startTime != 255) {

                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.host.requireContext());
                    final View layout = LayoutInflater.from(adapter.host.getContext()).inflate(R.layout.alert_box_entfernen, null, false);

                    ((TextView) layout.findViewById(R.id.message_text_view)).setText(adapter.host.requireContext().getString(R.string.loeschen_der_heizzeit));

                    final TextView entfernenText = layout.findViewById(R.id.entfernen_alert_text_view);
                    final TextView abbrechenText = layout.findViewById(R.id.abbrechen_entfernen_alert_text_view);

                    builder.setView(layout);

                    final Dialog alert = builder.create();

                    // The delete text gets kind 1 with the adapter and this dialog, so confirming
                    // removes the selected row and closes the same dialog; the cancel text only
                    // receives the dialog.
                    entfernenText.setOnClickListener(new ActionClickListener(1, adapter, alert));
                    abbrechenText.setOnClickListener(new app.listener.ClickListener(10, alert));

                    // Back press or an outside touch closes the dialog without removing anything.
                    alert.setCancelable(true);
                    alert.show();
                }
                else {
                    // An unset slot has nothing to confirm, so it is removed directly.
                    adapter.host.removeEntry(adapter.selectedPosition);
                }

                break;
            }

            case 1: {
                final HeatingTimeAdapter adapter = (HeatingTimeAdapter) this.owner;
                final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.payload;

                // selectedPosition must still point at the row picked in kind 0 when this runs.
                adapter.host.removeEntry(adapter.selectedPosition);
                dialog.dismiss();

                break;
            }

            case 2: {
                final app.callback.ConfirmCallback callback = (app.callback.ConfirmCallback) this.owner;
                final AlertDialog dialog = (AlertDialog) this.payload;

                // With a null callback the dialog is only closed.
                if (callback != null) {
                    callback.onConfirm();
                }

                dialog.dismiss();

                break;
            }

            case 3: {
                final app.callback.ActivityHost host = (app.callback.ActivityHost) this.owner;
                final AlertDialog dialog = (AlertDialog) this.payload;

                if (host != null) {
                    // The host must be the room overview activity at runtime, since it is used as
                    // the Context for the intent.
                    final Context context = (org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity) host;
                    context.startActivity(new android.content.Intent(context, org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity.class));
                }

                dialog.dismiss();

                break;
            }

            case 4: {
                final AlertDialog dialog = (AlertDialog) this.owner;
                final app.callback.ErrorListener listener = (app.callback.ErrorListener) this.payload;

                // The dialog is dismissed before the listener hears about it.
                dialog.dismiss();

                listener.onDialogClosed();

                break;
            }

            default: {
                // Must be a DeviceConnectionFragment; it supplies the clipboard service, the toast
                // context and the string.
                final androidx.fragment.app.Fragment fragment = (app.thermostat.setup.DeviceConnectionFragment) this.owner;
                final androidx.appcompat.widget.AppCompatTextView textView = (androidx.appcompat.widget.AppCompatTextView) this.payload;

                final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                final android.content.ClipData clip = android.content.ClipData.newPlainText("Kopierter Text:", textView.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.passwort_kopiert), Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }
}
