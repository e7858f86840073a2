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

    public final int kind;

    public final Object owner;

    public final Object payload;

    public ActionClickListener(final int kind, final Object owner, final Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {

        // The meaning of owner and payload depends on kind. A mismatched pair does not fail when
        // the listener is built; it fails with a ClassCastException on click.
        switch (this.kind) {

            case 0: {
                final HeatingTimeAdapter owner = (HeatingTimeAdapter) this.owner;
                final HeatingTimeAdapter.HeatingTimeViewHolder viewHolder = (HeatingTimeAdapter.HeatingTimeViewHolder) this.payload;

                // Set first because the confirm handler (kind 1) removes the row at
                // selectedPosition and carries no position of its own.
                owner.selectedPosition = viewHolder.getBindingAdapterPosition();

                // 255 = keine Heizzeit gesetzt; belegte Heizzeiten erst nach Bestätigung löschen
                if (owner.heatingTimes.get(viewHolder.getBindingAdapterPosition()).startTime != 255) {

                    final androidx.appcompat.app.AlertDialog.Builder _layoutBuilder = new androidx.appcompat.app.AlertDialog.Builder(owner.host.requireContext());
                    final View _layout = LayoutInflater.from(owner.host.getContext()).inflate(R.layout.alert_box_entfernen, null, false);

                    ((TextView) _layout.findViewById(R.id.message_text_view)).setText(owner.host.requireContext().getString(R.string.loeschen_der_heizzeit));

                    final TextView entfernenText = _layout.findViewById(R.id.entfernen_alert_text_view);
                    final TextView abbrechenText = _layout.findViewById(R.id.abbrechen_entfernen_alert_text_view);

                    _layoutBuilder.setView(_layout);

                    final androidx.appcompat.app.AlertDialog.Builder holderLayoutBuilder = _layoutBuilder;
                    final Dialog alert = holderLayoutBuilder.create();

                    // The confirm button gets kind 1 with the dialog as payload, so that branch
                    // removes the entry and then closes the dialog.
                    entfernenText.setOnClickListener(new app.room.ui.ActionClickListener(1, owner, alert));
                    abbrechenText.setOnClickListener(new app.listener.ClickListener(10, alert));

                    alert.setCancelable(true);
                    alert.show();
                }
                else {
                    // Unset slots (startTime 255) are removed at once without asking.
                    owner.host.removeEntry(owner.selectedPosition);
                }

                break;
            }

            case 1: {
                final HeatingTimeAdapter owner = (HeatingTimeAdapter) this.owner;
                final androidx.appcompat.app.AlertDialog _layoutBuilder = (androidx.appcompat.app.AlertDialog) this.payload;

                // Removes the row recorded in case 0 before the dialog opened, then closes the
                // dialog.
                owner.host.removeEntry(owner.selectedPosition);
                _layoutBuilder.dismiss();

                break;
            }

            case 2: {
                final app.callback.ConfirmCallback _owner = (app.callback.ConfirmCallback) this.owner;
                final AlertDialog _layoutBuilder = (AlertDialog) this.payload;

                // A null callback is allowed; the dialog is dismissed either way.
                if (_owner != null) {
                    _owner.onConfirm();
                }

                _layoutBuilder.dismiss();

                break;
            }

            case 3: {
                final app.callback.ActivityHost _owner = (app.callback.ActivityHost) this.owner;
                final AlertDialog _layoutBuilder = (AlertDialog) this.payload;

                if (_owner != null) {
                    // The host must be a RoomOverviewActivity or this cast throws.
                    final Context _context = (org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity) _owner;
                    _context.startActivity(new android.content.Intent(_context, org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity.class));
                }

                _layoutBuilder.dismiss();

                break;
            }

            case 4: {
                // Roles are swapped here: owner is the dialog and payload is the listener, which
                // is called without a null check.
                final AlertDialog _layoutBuilder = (AlertDialog) this.owner;
                final app.callback.ErrorListener _owner = (app.callback.ErrorListener) this.payload;

                _layoutBuilder.dismiss();

                _owner.onDialogClosed();

                break;
            }

            // Every kind above 4 or below 0 lands here: it copies the payload view's text to the
            // clipboard and confirms with a toast.
            default: {
                final androidx.fragment.app.Fragment _owner = (app.thermostat.setup.DeviceConnectionFragment) this.owner;
                final androidx.appcompat.widget.AppCompatTextView _layoutBuilder = (androidx.appcompat.widget.AppCompatTextView) this.payload;

                final int STATE_INITIAL = app.thermostat.setup.DeviceConnectionFragment.STATE_INITIAL;

                final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _owner.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                final android.content.ClipData clip = android.content.ClipData.newPlainText("Kopierter Text:", _layoutBuilder.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(_owner.getContext(), _owner.getResources().getString(R.string.passwort_kopiert), Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }
}
