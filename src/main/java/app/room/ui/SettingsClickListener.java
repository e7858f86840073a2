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

        // The meaning of owner and payload depends on kind. A wrong pair only fails with a
        // ClassCastException on click.
        switch (this.kind) {

            case 0: {
                final HeatingTimeAdapter owner = (HeatingTimeAdapter) this.owner;
                final HeatingTimeAdapter.HeatingTimeViewHolder viewHolder = (HeatingTimeAdapter.HeatingTimeViewHolder) this.payload;

                // Recorded before the picker is shown, because showTimePicker itself receives no
                // row position.
                owner.selectedPosition = viewHolder.getBindingAdapterPosition();
                owner.presenter.showTimePicker(10, owner.host.requireContext().getString(R.string.startzeit));

                break;
            }

            case 1: {
                final app.callback.ConfirmCallback _owner = (app.callback.ConfirmCallback) this.owner;
                final AlertDialog _layoutBuilder = (AlertDialog) this.payload;

                // A null callback is allowed; the dialog is dismissed either way.
                if (_owner != null) {
                    _owner.onConfirm();
                }

                _layoutBuilder.dismiss();

                break;
            }

            case 2: {
                final app.callback.ActivityHost _owner = (app.callback.ActivityHost) this.owner;
                final AlertDialog _layoutBuilder = (AlertDialog) this.payload;

                if (_owner != null) {
                    // The host must be a RoomOverviewActivity or this cast throws.
                    final Context _context = (org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity) _owner;
                    _context.startActivity(new android.content.Intent(_context, org.fenbevio.wifiSmartLiving.activities.UpdateChangelogActivity.class));
                }

                _layoutBuilder.dismiss();

                break;
            }

            case 3: {
                final app.dialog.ChangePasswordDialog _owner = (app.dialog.ChangePasswordDialog) this.owner;
                final Context _layoutBuilder = (Context) this.payload;

                // requireNonNull throws if either field returns null text instead of an empty
                // string.
                final String newPassword = Objects.requireNonNull(_owner.newPasswordField.getText()).toString();
                final String confirmPassword = Objects.requireNonNull(_owner.confirmPasswordField.getText()).toString();

                if (TextUtils.equals(newPassword, confirmPassword)) {

                    final app.cloud.AccountsApi sender = _owner.requestSender;

                    // Read again from the same field, so it matches newPassword as compared above.
                    final String password = Objects.requireNonNull(_owner.newPasswordField.getText()).toString();

                    final JSONObject json = new JSONObject();

                    // A failed put is only logged; the request below is still sent.
                    try {
                        json.put("password", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sender.putResource("https://accounts-v5.cloud.example/update_self", "", json);
                }
                else {
                    // On a mismatch nothing is sent. The error goes on the confirmation field,
                    // with payload used as the Context for the string.
                    app.dialog.ChangePasswordDialog.setLayoutError(_owner.confirmPasswordLayout, _layoutBuilder.getResources().getString(R.string.passworte_nicht_identisch));
                }

                break;
            }

            // Every kind above 3 or below 0 copies the payload view's text to the clipboard.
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
