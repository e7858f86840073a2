/*
 * Waits for a newly registered account to be activated, then logs in, fetches the account's data
 * and connects to MQTT before moving on to the room overview. onResponse routes each accounts API
 * reply by which key appears in its text. A token reply stores the auth token and, after a login,
 * requests the own account data. Message code 11 logs in with the mail and password from the
 * intent extra, and a user reply builds the UserAccount and hands it to the MQTT manager. As the
 * manager's UI callback, onConnectionChanged then reads that user, records the profile id and
 * opens the room overview.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.model.UserAccessData;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConnectionStateListener;
import app.callback.DialogListener;

import app.cloud.AccountsApi;
import app.cloud.AuthToken;

import com.google.android.material.textfield.TextInputLayout;

import data.ProfileData;

import app.listener.IndexedClickListener;

import app.model.UserAccount;

import app.mqtt.MqttManager;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import profile.ProfileRepository;

import app.settings.AppDataStore;

import app.util.AppHelper;
import app.util.Pair;

public class AccountFreischaltenActivity extends BaseActivity implements DialogListener, ApiCallback, ConnectionStateListener {

    public AppCompatEditText codeEditText;
    public TextInputLayout codeInputLayout;

    public UserAccessData accessData;
    public AccountsApi requestSender;
    public MqttManager connectionManager;

    /**
     * Set only in the user branch of onResponse and read by onConnectionChanged, so a connection
     * change must come after that reply.
     */
    public UserAccount user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_freischalten);

        final Toolbar toolbar = findViewById(R.id.account_freischalten_toolbar);

        toolbar.setNavigationIcon(null);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        codeInputLayout = findViewById(R.id.code_eingeben_text_input_layout);
        codeEditText = findViewById(R.id.code_eingeben_edit_text);

        codeEditText.addTextChangedListener(new CodeErrorClearingWatcher());

        Intent intent = getIntent();
        // Null if the extra is missing; the login in onResponse reads mail and password from
        // it.
        accessData = (UserAccessData) intent.getSerializableExtra("userAccessData");

        findViewById(R.id.anmelden_button).setOnClickListener(new IndexedClickListener(1, this));

        // This activity is passed for both arguments, and it handles replies in onResponse.
        requestSender = new AccountsApi(this, this);
        connectionManager = MqttManager.getInstance();

        // Set this activity as the UI callback
        connectionManager.setUiCallback(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only this screen's own callback, so the manager keeps no reference to it.
        if (connectionManager.session.callback == this) {
            connectionManager.setUiCallback(null);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {

            // Lazily create the shared profile repository
            if (ProfileRepository.instance == null) {
                // Double-checked locking: the second null test inside the lock keeps two threads
                // from each creating a repository.
                synchronized (ProfileRepository.class) {
                    if (ProfileRepository.instance == null) {
                        ProfileRepository.instance = new ProfileRepository(this);
                    }
                }
            }
            ProfileRepository repository = ProfileRepository.instance;
            ProfileData data = repository.storage.load();

            // Check if profile already exists and update
            if (TextUtils.isEmpty(repository.getProfileId()) || !TextUtils.equals(repository.getProfileId(), user.userPublicId)) {

                data.profileId = user.userPublicId;
                repository.save(data);

                connectionManager.subscribeAll();
            }

            Intent intent = new Intent(this, RoomOverviewActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the overview
            // doesn't return here.
            finish();
        }
    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onConnectionUnavailable() {

    }

    // Clear error message after user typed
    public class CodeErrorClearingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            codeInputLayout.setError("");
            codeInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Handle API response received from a request to the accounts API.
     */
    @Override
    public void onResponse(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();

        // The branches test substrings of the whole serialized reply in this order. A reply whose
        // text contains "x-access-token" is treated as a token reply even if it also holds
        // "message" or "user".
        if (jsonString.contains("x-access-token")) {
            Pair<String, String> tokenPair = AppHelper.parseMessageToken(jsonObject);
            AppDataStore store = AppDataStore.getInstance();
            // parseMessageToken yields the reply kind in first and the token in second; only the
            // "login" kind goes on to fetch the account data.
            String accessToken = tokenPair.second;

            store.authToken = new AuthToken(accessToken);

            if (TextUtils.equals("login", tokenPair.first)) {
                // The reply to this request carries the user array handled by the last branch.
                requestSender.getResource("https://accounts-v5.cloud.example/get_self");
            }
        } else if (jsonString.contains("message")) {
            try {
                int messageCode = new AppHelper().getMessageCode(jsonObject.getString("message"));
                // Code 11 leads to a login with the credentials from the intent extra; other codes
                // are ignored here.
                if (11 == messageCode) {
                    requestSender.login(accessData.mail, accessData.password);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsonString.contains("user")) {
            AppDataStore store = AppDataStore.getInstance();
            UserAccount activeUser = null;
            try {
                // Only the first element of the user array is read.
                JSONObject userJson = jsonObject
                        .getJSONArray("user")
                        .getJSONObject(0);

                // If any field below is missing, the reply is dropped: nothing is stored, kept in
                // user or passed to applyConfig.
                try {

                    // Get the cloud id first
                    String userPublicId = userJson.getString("user_public_id");

                    // Get relevant user settings from JSON
                    String email = userJson.getString("mail");
                    String mqttPassword = userJson.getString("mqtt_password");
                    String mqttLogin = userJson.getString("mqtt_username");
                    // The value is discarded; the call only makes a missing "notification" field
                    // drop the reply like the other fields.
                    userJson.getString("notification");
                    activeUser = new UserAccount(userPublicId, email, mqttPassword, mqttLogin, "");

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // Save the user object to the data store
                store.currentUser = activeUser;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            this.user = activeUser;
            // Connection state changes are reported to onConnectionChanged, because onCreate set
            // this activity as the manager's UI callback.
            connectionManager.applyConfig(activeUser);

        }
    }

}
