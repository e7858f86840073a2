/*
 * Drives a firmware update for one device, which is passed in the intent as an UpdateItem.
 * onUpdateStart picks a step count from which of the DA16200 and STM8 parts are out of date and
 * calls handleUpdateStates. That method advances nextStep and publishes AT commands over MQTT on
 * channel B8 or B9. onMessage moves the flow on when a "0x00" reply arrives on B8 or B9, or a
 * "COMM-LOSS" arrives on XX. Finished parts get fixed version strings written into their profiles,
 * which are sent by PUT through AccountsApi. The busy and reneweWifiNetworkConnection flags stop a
 * step from advancing while cancelled or while the DA16200 renews.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;

import app.listener.ClickListener;

import app.cloud.AccountsApi;

import app.account.LoadingDialog;

import app.dialog.AlertDialogs;
import app.dialog.ProgressView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.HexUtils;

import app.model.DeviceProfile;
import app.model.DeviceStatus;
import app.model.UpdateItem;

import app.mqtt.MqttManager;

import app.settings.AppDataStore;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;

import app.util.AppHelper;

public class SoftwareUpdateActivity extends AppCompatActivity implements ConnectionStateListener, ConnectionListener, ApiCallback, ConfirmCallback, ProgressView.Listener {

    /**
     * Read from the intent in onCreate and dereferenced there without a check, so the extra must
     * be present.
     */
    public UpdateItem updateItem;
    public LoadingDialog loadingDialog;
    public AppHelper appHelper;

    public AccountsApi accountsApi;

    public MqttManager mqttManager;

    public AppCompatTextView startUpdateText;
    public AppCompatImageView connectionStateImage;
    public AppCompatTextView stm8VersionText, da16200VersionText;
    // Layout für Priogressbar
    public ProgressView progressView;


    /**
     * Set to 5, 4 or 2 in onUpdateStart. When both parts are up to date it keeps its old value, 0
     * on a fresh screen. Then nextStep 1 exceeds 0 and handleUpdateStates goes straight to
     * onSoftwareInstalled.
     */
    public int anzahlSteps = 0;
    /**
     * A nonzero value means at least one step ran, and closing the screen then writes both
     * profiles into the store.
     */
    public int nextStep = 0;
    /**
     * While busy is true, handleUpdateStates does nothing. It is set on cancel and cleared when an
     * update starts.
     */
    public boolean busy = false;
    public boolean reneweWifiNetworkConnection = false; // true, solange die WLAN-Verbindung des DA16200 erneuert wird

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_update);

        updateItem = (UpdateItem) getIntent().getSerializableExtra("updatetableDeviceIntent");

        accountsApi = new AccountsApi(this, null);

        mqttManager = MqttManager.getInstance();
        mqttManager.setUiCallback(this);
        mqttManager.setListener(this);

        Toolbar toolbar = findViewById(R.id.software_update_toolbar);
        toolbar.setTitle(R.string.software_update_title);
        toolbar.setSubtitle(updateItem.name);
        setSupportActionBar(toolbar);
        // The navigation arrow finishes without the store update that the close text performs.
        toolbar.setNavigationOnClickListener(view -> finish());

        connectionStateImage = findViewById(R.id.connection_state_image);
        if (mqttManager.isConnected()) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }

        stm8VersionText = findViewById(R.id.stm8_software_text_view);
        stm8VersionText.setText(updateItem.stm8Profile.getValue());

        da16200VersionText = findViewById(R.id.da16200_software_text_view);
        da16200VersionText.setText(updateItem.da16200Profile.getValue());

        startUpdateText = findViewById(R.id.start_software_update_text_view);


        // Layout für SoftwareUpdate
        progressView = new ProgressView(this, this);

        startUpdateText.setOnClickListener(new ClickListener(5, this));
        findViewById(R.id.beende_ansicht_text_view).setOnClickListener(view -> {
            if (nextStep != 0) {
                // Copies the possibly updated profile values into AppDataStore before leaving.
                AppDataStore.getInstance().updateDeviceValues(updateItem.stm8Profile, updateItem.da16200Profile);
            }
            finish();
        });

        appHelper = new AppHelper(0);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume re-checks the device. An offline result shows a notice whose confirm
        // finishes the screen.
        accountsApi.getDeviceStatus(updateItem.deviceId);
    }


    public final void handleUpdateStates() {
        Log.e("SoftwareUpdate", "yy handleUpdateStates() anzahlSteps: " + anzahlSteps + " nextStep: " + nextStep);
        // If either flag is set the call is ignored and nextStep does not change.
        if (!busy && !reneweWifiNetworkConnection) {

            // nextStep is raised before dispatch, so the first call runs step 1, and the progress
            // bar shows the step being started.
            nextStep++;
            Log.e("SoftwareUpdate", "yy aktualisiereProgress()" + HexUtils.toPercent(nextStep, anzahlSteps));
            progressView.setProgress("Software wird aktualisiert...", HexUtils.toPercent(nextStep, anzahlSteps));

            // Installation STM8 und RTOS
            if(nextStep <= anzahlSteps) {
                // Full path: step 1 starts RTOS and step 2 starts SLIB. Step 3 records the DA16200
                // version and requests a renew, and replies are then ignored until COMM-LOSS
                // clears the flag. Step 4 waits 5 s, then sends the STM8 profile and download.
                // Step 5 records the STM8 version and finishes.
                if (anzahlSteps == 5) {
                    if (nextStep == 1) {
                        startRtosUpdate(); // starte RTOS Update
                    } else if (nextStep == 2) {
                        startSlibUpdate(); // starte SLIB Update
                    } else if (nextStep == 3) {
                        reneweWifiNetworkConnection = true; //warte auf renew DA02200
                        applyVersion(true); // Tabelle senden DA16200 manuell
                        sendRenew(); // Anfrage DA16200 Renew
                    } else if (nextStep == 4) {
                        // After 5 s the STM8 profile is uploaded and the STM8 download starts; its
                        // reply advances the flow to the last step.
                        final Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            sendProfileUpdate(updateItem.stm8Profile);
                            reneweWifiNetworkConnection = false;
                            mqttManager.publish("B9", updateItem.deviceId, AppHelper.stringToHex("AT+NWOTADWSTART=other_fw,https://ota.vendor.example/comet_wifi/211222_cometWifi_stm8Basis_release_v48.dts"));
                        }, 5000);
                    } else {
                        applyVersion(false);// STM8 manuell
                        onSoftwareInstalled();
                    }

                // Installation von RTOS und SLIB
                } else if (anzahlSteps == 4) {
                    if (nextStep == 1) {
                        startRtosUpdate(); // starte RTOS Update
                    } else if (nextStep == 2) {
                        startSlibUpdate(); // starte SLIB Update
                    } else if (nextStep == 3) {
                        sendRenew(); // Anfrage DA16200 Renew
                    } else {
                        applyVersion(true); // Tabelle senden DA16200 manuell
                        onSoftwareInstalled();
                    }

                // Installation von STM8
                } else if (anzahlSteps == 2) {
                    if (nextStep == 1) {
                        Log.e("SoftwareUpdate", "starteStm8Software");
                        mqttManager.publish("B9", updateItem.deviceId, AppHelper.stringToHex("AT+NWOTADWSTART=other_fw,https://ota.vendor.example/comet_wifi/211222_cometWifi_stm8Basis_release_v48.dts"));
                    } else {
                        applyVersion(false); // Tabelle senden STM8 manuell
                        onSoftwareInstalled();
                    }
                }
            } else {
                // Reached when nextStep passes anzahlSteps, for example when a further reply
                // arrives after the last step.
                onSoftwareInstalled();
            }
        }
    }


    // Funktion um DA16200 über MQTT neu zu initialiseren
    public final void sendRenew() {
        // This flag blocks handleUpdateStates until COMM-LOSS on XX or a cancel clears it.
        reneweWifiNetworkConnection = true;
        mqttManager.publish("B8", updateItem.deviceId, AppHelper.stringToHex("AT+NWOTARENEW"));
    }

    // Funktion um die neue Softwareversion zu setzen und das Geräteprofil über REST zu syncronisieren
    public final void applyVersion(boolean isDA02200) {
        // true updates the DA16200 profile and false the STM8 profile. Each sets the profile value
        // and its label, then PUTs the profile.
        if (isDA02200) {
            updateItem.da16200Profile.value = "2.4.0.3";
            da16200VersionText.setText("2.4.0.3");
            sendProfileUpdate(updateItem.da16200Profile);
        } else {
            updateItem.stm8Profile.value = "4.9";
            stm8VersionText.setText("4.9");
            sendProfileUpdate(updateItem.stm8Profile);
        }
    }

    //Event-Handler für Beenden, wenn SoftwareUpdate beendet wurde
    public final void onSoftwareInstalled() {
        Log.e("SoftwareUpdateActivity", "yy softwareInsalliert()");
        // Stops the animation and shows 100 % with the success text. Hiding the start text
        // prevents starting the update again.
        progressView.animation.stop();
        progressView.animationView.setBackgroundResource(R.drawable.et_000);

        progressView.setStatus(getResources().getString(R.string.fertig), true);
        progressView.setProgress(getResources().getString(R.string.software_update_erfolgreich), 100);
        startUpdateText.setVisibility(View.GONE);
    }


    @Override
    public final void onUpdateStart() { //erste Funktion zum Einleiten des SoftwareUpdates
        // Clearing busy lets a cancelled update start again. nextStep is reset so step 1 runs
        // first.
        busy = false;
        nextStep = 0;

        if (!updateItem.da16200UpToDate && !updateItem.stm8UpToDate) {
            anzahlSteps = 5;
        } else if (!updateItem.da16200UpToDate && updateItem.stm8UpToDate) {
            anzahlSteps = 4;
        } else if (updateItem.da16200UpToDate && !updateItem.stm8UpToDate) {
            anzahlSteps = 2;
        }

        progressView.setStatus("", false);
        handleUpdateStates();
    }

    public final void startRtosUpdate() {
        mqttManager.publish("B8", updateItem.deviceId, AppHelper.stringToHex("AT+NWOTADWSTART=rtos,https://ota.vendor.example/comet_wifi/DA16200_RTOS-GEN01-01-36a2b857e-006760.img"));
    }

    public final void startSlibUpdate() {
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
        }, 200);

        // SLIB download request, sent on B8 like the RTOS request.
        mqttManager.publish("B8", updateItem.deviceId,AppHelper.stringToHex("AT+NWOTADWSTART=slib,https://ota.vendor.example/comet_wifi/DA16200_SLIB-GEN01-01-36a2b857e-000221.img"));
    }


    public final void sendProfileUpdate(DeviceProfile deviceProfile) {
        // The PUT body is built from the device id and the whole profile, and the profile id
        // identifies the resource.
        this.accountsApi.putResource("https://accounts.vendor.example/update_device_profile", deviceProfile.id, HexUtils.buildDeviceBody(updateItem.deviceId, deviceProfile));
    }

    @Override
    public final void onResponse(JSONObject response) {
        if (response.toString().contains("status")) {
            Log.e("SoftwareUpdate", "yy empfangenesJson(): param_respons: " + response);

            DeviceStatus statusObjekt = AppHelper.parseDeviceStatus(response);

            Log.e("SoftwareUpdate", "yy deviceOnline(): " + statusObjekt.status);
            // Only the exact status "offline" triggers the notice, and its confirm finishes the
            // screen.
            if (TextUtils.equals(statusObjekt.status, "offline")) {
                AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.comet_nicht_online), this);
            }
        }
    }

    @Override
    public final void onMessage(String topic, String message) {
        Log.e("SoftwareUpdate", "yy dataReceived() param_topic: " + topic + " param_message: " + message);
        if(AppHelper.isValidDevicePath(topic)) {
            // The fifth slash-separated segment of the topic is the channel that selects the
            // handling.
            if (TextUtils.equals(topic.split("/")[4], "B9") || TextUtils.equals(topic.split("/")[4], "B8")) {
                // Only the exact reply "0x00" advances the update; any other reply is only logged.
                if (TextUtils.equals(message, "0x00")) { //Anfrage von DA16200 erwartet
                    handleUpdateStates();

                } else {
                    Log.e("SoftwareUpdate", "yy receivedData() negativerSoftwareRespons");
                }

            } else if (TextUtils.equals(topic.split("/")[4], "B1")) {

                // The B1 payload is decoded from hex and its last space-separated word is taken.
                // The loading dialog is dismissed in any case.
                String versionsnummer = AppHelper.hexToString(message);
                String[] versionNummer = versionsnummer.split(" ");

                String letzteVersionsnummer = versionNummer[versionNummer.length - 1];

                String aktuelleVersionStm8TabelleBasis = updateItem.stm8Profile.getValue();
                if (!TextUtils.equals(aktuelleVersionStm8TabelleBasis, aktuelleVersionStm8TabelleBasis)) {
                    TextUtils.equals(letzteVersionsnummer, "4.9");
                }
                loadingDialog.dismissSafely();

            } else if (TextUtils.equals(topic.split("/")[4], "XX")) {
                // This is how a renew step finishes: the flag is cleared first, so the following
                // handleUpdateStates call is not ignored.
                if (TextUtils.equals(message, "COMM-LOSS")) {
                    reneweWifiNetworkConnection = false;
                    handleUpdateStates();
                }
            }
        }
    }

    @Override
    public final void onUpdateCancelled() {
        // Setting busy makes later replies leave nextStep unchanged until onUpdateStart clears it.
        reneweWifiNetworkConnection = false;
        busy = true;

        progressView.stop();
    }

    @Override
    public final void onConnectionUnavailable() {
    }

    @Override
    public final void onConfirm() {
        finish();
    }

    @Override
    public final void stopProgress() {
        progressView.stop();
    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
        // Uses the same icon choice as onCreate.
        if (isConnected) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }
    }

}
