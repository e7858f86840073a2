/*
 * Dialog for entering a new password and a confirmation. It registers itself as the ApiCallback of
 * an AccountsApi, so server answers arrive in onResponse. On the success code it stores the new
 * password in SecureStorage, closes, shows a toast and copies the stored value into the
 * LoginActivity's password field. Each field has a TextWatcher that clears its layout's error as
 * soon as the user edits. setLayoutError is the shared way to show or hide an error, and the save
 * click is handled by SettingsClickListener with code 3.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.callback.ApiCallback;
import app.callback.LoginHost;
import app.cloud.AccountsApi;
import app.room.ui.SettingsClickListener;
import app.security.CryptoException;
import app.security.SecureStorage;
import app.util.AppHelper;

import com.google.android.material.textfield.TextInputLayout;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.LoginActivity;
import org.json.JSONException;
import org.json.JSONObject;

final public class ChangePasswordDialog extends Dialog implements ApiCallback {
    public final Context context;
    public final AppCompatEditText confirmPasswordField;
    public final TextInputLayout confirmPasswordLayout;
    public final LoginHost host;
    public final AppCompatEditText newPasswordField;
    public final TextInputLayout newPasswordLayout;
    public final AccountsApi requestSender;

    /**
     * A null or empty error disables the error state and passes "" to setError instead of null.
     * Any other text enables the error before the message is set.
     */
    public static void setLayoutError(TextInputLayout textInputLayout, String error) {
        if (TextUtils.isEmpty(error)) {
            textInputLayout.setErrorEnabled(false);
            error = "";
        } else {
            textInputLayout.setErrorEnabled(true);
        }
        textInputLayout.setError(error);
    }

    public ChangePasswordDialog(Context context, LoginHost loginHost) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_change_password);
        this.host = loginHost;
        // The watchers only run on later edits, and by then the layout fields assigned below are
        // set.
        AppCompatEditText newField = (AppCompatEditText) findViewById(R.id.new_password_edit_text);
        this.newPasswordField = newField;
        newField.addTextChangedListener(new NewPasswordWatcher());
        AppCompatEditText confirmField = (AppCompatEditText) findViewById(R.id.confirm_password_adress_app_compat_edit_text);
        this.confirmPasswordField = confirmField;
        confirmField.addTextChangedListener(new ConfirmPasswordWatcher());
        this.confirmPasswordLayout = (TextInputLayout) findViewById(R.id.confirm_password_address_text_input_layout);
        this.newPasswordLayout = (TextInputLayout) findViewById(R.id.new_password_text_input_layout);
        // The click handler receives code 3, this dialog and the context.
        findViewById(R.id.save_new_password_text_view).setOnClickListener(new SettingsClickListener(3, this, context));
        // Passing this dialog as the callback routes every response from this sender into
        // onResponse.
        this.requestSender = new AccountsApi(this, null);
    }

    @Override
    public final void onResponse(JSONObject jsonObject) throws JSONException {
        // The message string is mapped to a number. Code 12 is treated as success, and code 120
        // puts the current_password text as an error on the confirm layout. Any other code changes
        // nothing.
        switch (AppHelper.getMessageCode(jsonObject.getString("message"))) {
            case 12:
                // A failure to store the password is only printed. The dialog still closes and the
                // success toast still shows.
                try {
                    SecureStorage.putSecureValue(this.context, "aliasUserPasswordCometWifi", this.newPasswordField.getText().toString());
                } catch (CryptoException error) {
                    error.printStackTrace();
                }
                dismiss();
                // The host must be a LoginActivity, or this cast throws ClassCastException after
                // the dialog is already dismissed.
                LoginActivity loginActivity = (LoginActivity) this.host;
                Toast.makeText(loginActivity, loginActivity.getResources().getString(R.string.passwort_reset_erfolgreich), Toast.LENGTH_LONG).show();
                // The value is read back from secure storage, not from the field, so the login
                // field gets whatever was actually stored. An empty result leaves the field as it
                // is.
                String secureValue = SecureStorage.getSecureValue(loginActivity, "aliasUserPasswordCometWifi");
                if (!TextUtils.isEmpty(secureValue)) {
                    loginActivity.passwordField.setText(secureValue);
                }
                return;
            case 120:
                setLayoutError(this.confirmPasswordLayout, this.context.getResources().getString(R.string.current_password));
                break;
        }
    }

    /**
     * Attached to the new-password field in the constructor. Only afterTextChanged does any work.
     */
    public final class NewPasswordWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable editable) {
            // On every edit, the error is cleared only while the error is enabled.
            if (ChangePasswordDialog.this.newPasswordLayout.isErrorEnabled()) {
                setLayoutError(ChangePasswordDialog.this.newPasswordLayout, "");
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * Attached to the confirmation field. It removes the error that code 120 in onResponse puts on
     * the confirm layout as soon as the user edits again.
     */
    public final class ConfirmPasswordWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable editable) {
            // On every edit, the error is cleared only while the error is enabled.
            if (ChangePasswordDialog.this.confirmPasswordLayout.isErrorEnabled()) {
                setLayoutError(ChangePasswordDialog.this.confirmPasswordLayout, "");
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
}
