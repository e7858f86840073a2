/*
 * Decides at startup whether stored credentials can log the user in without the login screen.
 * onResume reads the stored email and password, then either calls AccountsApi.login or falls back
 * to LoginActivity. onResponse is called per server reply and tells replies apart by their text. A
 * token reply stores the AuthToken and requests the user's own record. A user reply builds the
 * UserAccount, configures MqttManager and opens RoomOverviewActivity after 2000 ms, and any other
 * reply wipes the stored credentials. onLoginRequired is the shared exit to LoginActivity.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.DialogListener;

import app.cloud.AccountsApi;
import app.cloud.AuthToken;

import app.settings.AppDataStore;

import app.util.HexUtils;
import app.util.Pair;

import app.model.UserAccount;

import app.mqtt.MqttManager;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.CryptoException;
import app.security.SecureStorage;

import app.util.AppHelper;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends BaseActivity implements ApiCallback, DialogListener {
    /**
     * Created in onCreate with this activity for both constructor arguments; onResume relies on it
     * already existing.
     */
    public AccountsApi requestSender;

    @Override
    public final void onLoginRequired() {
        startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Check if the server responded with a token
        if (response.toString().contains("x-access-token")) {
            // Save the token and continue logging in
            Pair<String, String> parsedMessage = AppHelper.parseMessageToken(response);
            // Reached for any reply whose text contains "x-access-token" anywhere, even one that
            // also contains "user", because this check runs first.
            AppDataStore.getInstance().authToken = new AuthToken(parsedMessage.second);
            // The reply to this request comes back into onResponse and is expected to take the
            // "user" branch.
            requestSender.getResource("https://accounts.cloud.example/get_self");
        }
        // Check if we're just getting the user's settings
        else if (response.toString().contains("user")) {
            // The password comes from secure storage, not from the reply, and is stored in the
            // account alongside the reply fields.
            String userPass = SecureStorage.getSecureValue(SplashScreenActivity.this, "aliasUserPasswordCometWifi");
            AppDataStore store = AppDataStore.getInstance();
            UserAccount account = null;
            try {
                // Throws JSONException, caught below, when "user" is missing, is not an array, or
                // is empty.
                JSONObject user = response.getJSONArray("user").getJSONObject(0);
                try {
                    String publicId = user.getString("user_public_id");
                    String mail = user.getString("mail");
                    String mqttPassword = user.getString("mqtt_password");
                    String mqttUsername = user.getString("mqtt_username");
                    // Read only so that a missing "notification" field also aborts the login.
                    user.getString("notification");
                    // If any field is missing, nothing is stored or configured and the login
                    // screen opens instead of RoomOverviewActivity.
                    account = new UserAccount(publicId, mail, mqttPassword, mqttUsername, userPass);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoginRequired();
                    return;
                }
                // Reached only when every field parsed, because the inner catch returns.
                store.currentUser = account;
            } catch (JSONException e) {
                e.printStackTrace();
                onLoginRequired();
                return;
            }
            // The MQTT configuration is applied before the delayed switch to RoomOverviewActivity.
            MqttManager.getInstance().applyConfig(account);
            // Calling finish() after starting the next screen removes the splash from the back
            // stack, so Back there does not return here.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(SplashScreenActivity.this, RoomOverviewActivity.class));
                finish();
            }, 2000);
        }
        // Otherwise clear the stored credentials and return to the login screen
        else
        {
            try
            {
                // Overwriting both entries with empty strings makes the next onResume skip
                // auto-login. A CryptoException is only logged, and navigation still proceeds.
                SecureStorage.putSecureValue(SplashScreenActivity.this, "aliasUserNameCometWifi", "");
                SecureStorage.putSecureValue(SplashScreenActivity.this, "aliasUserPasswordCometWifi", "");
            }
            catch (CryptoException e)
            {
                e.printStackTrace();
            }
            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        requestSender = new AccountsApi(this, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String email = SecureStorage.getSecureValue(SplashScreenActivity.this,
                "aliasUserNameCometWifi");
        String password = SecureStorage.getSecureValue(SplashScreenActivity.this,
                "aliasUserPasswordCometWifi");
        // Auto-login needs a non-empty stored email and password and HexUtils.isNetworkAvailable().
        // Otherwise the splash shows for 2000 ms before LoginActivity.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && HexUtils.isNetworkAvailable())
        {
            requestSender.login(email, password);
        }
        else
        {
            new Handler().postDelayed(() -> {
                startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                finish();
            }, 2000);
        }
    }
}
