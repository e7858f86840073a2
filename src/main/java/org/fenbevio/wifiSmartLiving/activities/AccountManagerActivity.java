/*
 * Lets the signed-in user see the stored e-mail, change the password and delete the account.
 * onCreate registers this screen as the MQTT manager's UI callback, so the connection icon follows
 * onConnectionChanged, and reads the e-mail from secure storage. onConfirm serves two flows,
 * chosen by deleteRequested. Deletion sends a command to each stored thermostat, drops the
 * account's wildcard subscription and asks the server to delete the account; the other flow stores
 * the new password and closes. In onResponse, code 13 finishes the screen, code 12 shows a status
 * dialog and stores the confirmed password, and code 120 shows a hint.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ConnectionStateListener;

import app.cloud.AccountsApi;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.AlertDialogs;

import app.listener.IndexedClickListener;

import java.util.ArrayList;
import java.util.Objects;

import app.listener.AccountManagerClickListener;

import app.model.Device;

import app.mqtt.DeviceSession;
import app.mqtt.MqttManager;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.CryptoException;
import app.security.SecureStorage;

import app.settings.AppDataStore;

import app.util.AppHelper;

/**
 * Account settings screen: shows the stored e-mail, changes the password and deletes the account.
 * Server answers arrive in onResponse and dialog confirmations in onConfirm.
 */
public class AccountManagerActivity extends BaseActivity implements ConnectionStateListener, ConfirmCallback, ApiCallback {

    public TextInputLayout newPasswordLayout;
    public TextInputLayout confirmPasswordLayout;

    public AppCompatEditText newPasswordEdit;
    public AppCompatEditText confirmPasswordEdit;

    public AppCompatImageView connectionStateImage;

    /**
     * Shared manager instance, used for the connection icon, the per-device commands and the
     * unsubscribe on deletion.
     */
    public MqttManager connectionManager;

    /**
     * Request sender object.
     */
    public AccountsApi requestSender;

    public boolean passwordPending = false;

    /**
     * Selects what onConfirm does: account deletion when true, otherwise storing the new
     * password and finishing.
     */
    public boolean deleteRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_manager);

        Toolbar toolbar = findViewById(R.id.account_management_toolbar);
        toolbar.setTitle(R.string.main_menu_title_accounnt_management);
        toolbar.setSubtitle(R.string.main_menu_item_edit_account);

        // Set the toolbar as the default bar.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new AccountManagerClickListener(this, 0));

        connectionStateImage = findViewById(R.id.connection_state_image);
        connectionManager = MqttManager.getInstance();
        connectionManager.setUiCallback(this);
        // The icon starts from the current state; later changes arrive through
        // onConnectionChanged.
        if (connectionManager.isConnected()) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }

        // Set up object for network requests.
        requestSender = new AccountsApi(this, null);

        AppCompatTextView emailAdressTextView = findViewById(R.id.email_adresse_text_view);
        // Shows the value stored under the user-name alias, which the registration screen writes
        // when it receives status code 10.
        String eMail = SecureStorage.getSecureValue(this, "aliasUserNameCometWifi");
        emailAdressTextView.setText(eMail);

        newPasswordEdit = findViewById(R.id.new_password_edit_text);
        newPasswordEdit.addTextChangedListener(new NewPasswordWatcher());
        newPasswordLayout = findViewById(R.id.new_password_text_input_layout);
        confirmPasswordLayout = findViewById(R.id.confirm_password_address_text_input_layout);
        confirmPasswordEdit = findViewById(R.id.confirm_password_adress_app_compat_edit_text);
        confirmPasswordEdit.addTextChangedListener(new ConfirmPasswordWatcher());

        AppCompatTextView deleteUserAccountTextView = findViewById(R.id.delete_user_account_text_view);
        deleteUserAccountTextView.setOnClickListener(new IndexedClickListener(2, this));

        AppCompatTextView changeUserAccountPassword = findViewById(R.id.change_user_password_text_view);
        changeUserAccountPassword.setOnClickListener(new AccountManagerClickListener(this, 1));
    }

    /**
     * When a new password is typed, remove error messages.
     */
    public class NewPasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            newPasswordLayout.setErrorEnabled(false);
            newPasswordLayout.setError("");
        }
    }

    /**
     * When the password confirmation is typed, remove error messages.
     */
    public class ConfirmPasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            confirmPasswordLayout.setErrorEnabled(false);
            confirmPasswordLayout.setError("");
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }
    }

    @Override
    public void onConnectionUnavailable() {

    }

    @Override
    public void onConfirm() {

        // With false, this also handles confirmation of the dialog shown for code 12 in
        // onResponse.
        if (deleteRequested) {
            // Every stored thermostat gets the same A3 command in list order; an empty list sends
            // none.
            ArrayList<Device> devices = AppDataStore.getInstance().thermostats;
            for (int i = 0; i < devices.size(); i++) {
                MqttManager.getInstance().publish("A3", devices.get(i).deviceId, "0000100000");
            }

            // Drop the wildcard topic of this account while connected
            synchronized (connectionManager) {
                DeviceSession session = connectionManager.session;
                // In MQTT, "#" matches every topic level below the prefix, so one unsubscribe
                // covers all topics under it.
                String topicFilter = AppHelper.buildTopicPrefix() + "#";
                if (session.client != null && session.isConnected()) {
                    session.client.unsubscribe(topicFilter);
                }
            }

            // Remove account data from server.
            requestSender.deleteResource("https://accounts-v5.cloud.example/delete_self", "");
            // This flow leaves the screen open.
            return;
        }

        // Store the new password
        try {
            SecureStorage.putSecureValue(this,
                    "aliasUserPasswordCometWifi",
                    Objects.requireNonNull(newPasswordEdit.getText()).toString());

        } catch (CryptoException e) {
            e.printStackTrace();
        }

        // This flow closes with RESULT_CANCELED; only code 13 in onResponse gives RESULT_OK.
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    public void onResponse(JSONObject jsonObject) throws JSONException {
        // The substring test runs on the whole serialized reply. If "message" appears only inside
        // a value, getString throws JSONException to the caller, as the method declares.
        if (jsonObject.toString().contains("message")) {

            String message = jsonObject.getString("message");

            // The code is parsed anew for each comparison; codes other than 13, 12 and 120 are
            // ignored.
            if (new AppHelper().getMessageCode(message) == 13) {
                setResult(RESULT_OK);
                finish();
            } else if (new AppHelper().getMessageCode(message) == 12) {

                // This activity is passed as the callback. If the dialog reports confirmation,
                // onConfirm runs with deleteRequested false, stores the new-password field again
                // and finishes.
                AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.passwort_erfolgreich_geaendert), AccountManagerActivity.this);
                String passwordOld = SecureStorage.getSecureValue(this, "aliasUserPasswordCometWifi");

                // The confirmation field is stored only when a password was stored before; with
                // none stored, nothing is written.
                if (!TextUtils.isEmpty(passwordOld)) {
                    // Store the new password
                    try {
                        SecureStorage.putSecureValue(this,
                                "aliasUserPasswordCometWifi",
                                Objects.requireNonNull(confirmPasswordEdit.getText()).toString());

                    } catch (CryptoException e) {
                        e.printStackTrace();
                    }
                }

            } else if (new AppHelper().getMessageCode(message) == 120) {
                // No callback is passed, so confirming this hint doesn't run onConfirm.
                AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.current_password), null);
            }
        }
    }


}
