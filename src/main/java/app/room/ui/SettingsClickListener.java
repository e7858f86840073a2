/*
 * Routes one click by the integer kind to an action, in the same way as ActionClickListener,
 * casting owner and payload per branch. Kind 0 sits on a heating-time row's start time and opens
 * the start-time picker. Kinds 1 and 2 close an alert dialog after running a callback or starting
 * the changelog activity. Kind 3 checks the two fields of the change-password dialog and sends the
 * new password. Any other kind copies a text view to the clipboard.
 */
package app.room.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

/** Klicklistener, dessen Aktion über {@code kind} gewählt wird. */
public final class SettingsClickListener implements View.OnClickListener {

    public final int kind;

    public final Object owner;

    public final Object payload;

    public SettingsClickListener(final int kind, final Object owner, final Object payload) {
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

                // Recorded before the picker opens, so whatever handles the chosen time can find
                // the row in selectedPosition.
                adapter.selectedPosition = viewHolder.getBindingAdapterPosition();
                // requireContext throws if the host fragment is no longer attached when the row is
                // tapped.
                adapter.pickerLauncher.showTimePicker(10, adapter.host.requireContext().getString(R.string.startzeit));

                break;
            }

            case 1: {
                final app.callback.ConfirmCallback callback = (app.callback.ConfirmCallback) this.owner;
                final AlertDialog dialog = (AlertDialog) this.payload;

                // With a null callback the dialog is only closed.
                if (callback != null) {
                    callback.onConfirm();
                }

                dialog.dismiss();

                break;
            }

            case 2: {
                final app.callback.ActivityHost host = (app.callback.ActivityHost) this.owner;
                final AlertDialog dialog = (AlertDialog) this.payload;

                if (host != null) {
                    // The host must be the room overview activity at runtime, since it is used as
                    // the Context for the intent.
                    final Context context = (org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity) host;
                    context.startActivity(new android.content.Intent(context, org.fenbevio.wifiSmartLiving.activities.UpdateChangelogActivity.class));
                }

                dialog.dismiss();

                break;
            }

            case 3: {
                final app.dialog.ChangePasswordDialog dialog = (app.dialog.ChangePasswordDialog) this.owner;
                final Context context = (Context) this.payload;

                // requireNonNull throws NullPointerException if either field has null text, before
                // any comparison takes place.
                final String newPassword = Objects.requireNonNull(dialog.newPasswordField.getText()).toString();
                final String confirmPassword = Objects.requireNonNull(dialog.confirmPasswordField.getText()).toString();

                // Only matching entries are sent; on a mismatch an error goes on the confirm
                // layout and nothing is dismissed here.
                if (TextUtils.equals(newPassword, confirmPassword)) {

                    final app.cloud.AccountsApi sender = dialog.requestSender;

                    final String password = Objects.requireNonNull(dialog.newPasswordField.getText()).toString();

                    final JSONObject json = new JSONObject();

                    try {
                        json.put("password", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The dialog's AccountsApi sender receives the JSON body with its single
                    // "password" key; no result is checked in this listener.
                    sender.putResource("https://accounts-v5.cloud.example/update_self", "", json);
                }
                else {
                    app.dialog.ChangePasswordDialog.setLayoutError(dialog.confirmPasswordLayout, context.getResources().getString(R.string.passworte_nicht_identisch));
                }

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
