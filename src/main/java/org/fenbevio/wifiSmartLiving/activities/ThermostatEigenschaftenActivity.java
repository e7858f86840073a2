/*
 * Shows one thermostat's details, using the Device passed in the intent and only those stored
 * profiles whose deviceId matches it. Versions (B1, B2), battery (A6) and RSSI (B3) come from
 * ProfileRepository; the MAC text is built from deviceId, and the SSID is shown as stored. Tapping
 * a value row publishes an "AF" request over MQTT only when isOnline holds, and that depends on
 * deviceStatus, which onResponse fills after onResume's status request. Replies arrive in
 * onMessage, which updates the text and sends new B1 and B2 values to the cloud. The screen also
 * renames the device and, through onConfirm, deletes it.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;

import app.cloud.AccountsApi;

import app.settings.AppDataStore;
import app.settings.ProfileSelector;

import app.account.LoadingDialog;


import app.util.HexUtils;

import app.listener.DismissDialogClickListener;

import app.model.Device;
import app.model.DeviceProfile;
import app.model.DeviceStatus;

import app.mqtt.MqttManager;

import repository.ProfileRepository;

import java.util.ArrayList;
import java.util.Objects;

import app.listener.ClickListener;
import app.listener.IndexedClickListener;

import app.util.AppHelper;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;

/**
 * Thermostat properties
 */
public class ThermostatEigenschaftenActivity extends BaseActivity implements ConnectionListener, ConnectionStateListener, ApiCallback, View.OnClickListener, ConfirmCallback {
    public static final int THERMOSTAT_DEFAULT_FLAG = 0;

    /**
     * Thermostat's STM8 software version
     */
    public AppCompatTextView stm8VersionText;
    /**
     * Thermostat's Da16200 software version
     */
    public AppCompatTextView da16200VersionText;
    /**
     * Thermostat's battery level
     */
    public AppCompatTextView batteryText;
    /**
     * Thermostat's RSSI level
     */
    public AppCompatTextView rssiText;

    /**
     * Initial device data
     */
    public Device device;
    /**
     * Current device status
     */
    public DeviceStatus deviceStatus;

    /**
     * Text input for the new device name
     */
    public AppCompatEditText nameEditText;
    /**
     * Sends status, profile, rename and delete requests; it is created with this activity and
     * null, and onResponse handles only replies containing "status".
     */
    public AccountsApi apiClient;
    /**
     * Holds only this device's profiles; onMessage writes new B1 and B2 values into these same
     * profile objects before sending them to the cloud.
     */
    public ProfileRepository profileRepository;
    /**
     * Visible only while the name field holds a new, non-empty name; see NameTextWatcher.
     */
    public RelativeLayout saveNameLayout;
    public AppCompatTextView connectionStateText;
    public AppCompatImageView connectionStateImage;
    public Toolbar toolbar;

    /**
     * The shared MqttManager instance: onCreate registers this screen as both listener and UI
     * callback, and onDestroy removes those registrations again.
     */
    public MqttManager mqttClient;
    /**
     * Shown before each "AF" request and dismissed by the next message for this device in
     * onMessage.
     */
    public LoadingDialog loadingIndicator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermostat_eigenschaften);

        // The starting intent must carry a Device under "modelDevice"; nearly every later step
        // reads it.
        device = (Device) getIntent().getSerializableExtra("modelDevice");

        // Collect all stored profiles that belong to this device
        AppDataStore store = ProfileSelector.getInstance().store;
        ArrayList<DeviceProfile> profiles = new ArrayList<>();
        for (int i = 0; i < store.deviceProfiles.size(); i++) {
            DeviceProfile profile = store.deviceProfiles.get(i);
            if (TextUtils.equals(profile.deviceId, device.deviceId)) {
                profiles.add(profile);
            }
        }
        profileRepository = new ProfileRepository(profiles, 4);

        mqttClient = MqttManager.getInstance();
        mqttClient.setUiCallback(this);
        mqttClient.setListener(this);

        loadingIndicator = new LoadingDialog(this);

        // Initialize the api client for calling RESTful function
        apiClient = new AccountsApi(this, null);

        toolbar = findViewById(R.id.thermostat_toolbar);
        toolbar.setTitle(device.name);
        toolbar.setSubtitle(R.string.device_management);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
                new IndexedClickListener(9, this));

        connectionStateImage = findViewById(R.id.connection_state_image);

        // Keeps the soft keyboard hidden when the screen opens, even though it starts with an
        // editable name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        nameEditText = findViewById(R.id.thermostat_name_app_compat_edit_text);

        nameEditText.setText(device.name);
        // The watcher is added after setText, so filling in the current name does not trigger it.
        nameEditText.addTextChangedListener(new NameTextWatcher());

        // Sets the initial icon; later changes arrive through onConnectionChanged.
        if (mqttClient.isConnected())
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        else
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);

        stm8VersionText = findViewById(R.id.stm8_software_text_view);
        stm8VersionText.setText(profileRepository.getValue("B1"));
        stm8VersionText.setOnClickListener(this);

        da16200VersionText = findViewById(R.id.da16200_software_text_view);
        da16200VersionText.setText(profileRepository.getValue("B2"));
        da16200VersionText.setOnClickListener(this);

        batteryText = findViewById(R.id.batteriestand_text_view);
        // The stored battery value is hex text, since showBattery parses it in base 16.
        String batteryLevel = profileRepository.getValue("A6");
        showBattery(batteryLevel);
        batteryText.setOnClickListener(this);

        rssiText = findViewById(R.id.rssi_software_text_view);
        String rssi = profileRepository.getValue("B3");
        showRssi(rssi);
        rssiText.setOnClickListener(this);

        TextView macText = findViewById(R.id.mac_adresse_text_view);
        String macString = device.deviceId;
        String[] macAdress = null;
        // Splits the device id into two-character groups only when its length is even; for example
        // "A1B2C3" gives "A1", "B2" and "C3".
        if ((macString.length() % 2) == 0) {
            macAdress = new String[(macString.length() / 2)];
            String helpMacString;
            for (int j = 0, i = 0; i < macString.length(); j++, i += 2) {
                helpMacString = macString.substring(i, i + 2);
                macAdress[j] = helpMacString;
            }
        }
        // An odd-length id falls back to a one-slot array, which the next check treats like a
        // single group.
        if (macAdress == null)
            macAdress = new String[1];
        String representationOfMacAdress = "";
        // Joins the groups with ":" and then removes the trailing colon, so "A1B2C3" shows as
        // "A1:B2:C3". An odd-length, empty or two-character id shows empty text.
        if (macAdress.length > 1) {
            for (String s : macAdress)
                    representationOfMacAdress = representationOfMacAdress.concat(s + ":");

            representationOfMacAdress = representationOfMacAdress.substring(0, representationOfMacAdress.length() - 1);
        }
        macText.setText(representationOfMacAdress);

        TextView ssidTextView = findViewById(R.id.mein_ssid_text_view);
        String ssid = device.ssid;
        ssidTextView.setText(ssid);

        connectionStateText = findViewById(R.id.thermostat_connection_state_text_view);

        findViewById(R.id.save_new_device_name).setOnClickListener(this);
        saveNameLayout = findViewById(R.id.save_name_relative_layout);

        findViewById(R.id.entferne_thermostat_relative_layout)
                .setOnClickListener(new ClickListener(8, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The status is fetched again on every resume. Until its reply arrives, deviceStatus is
        // null and isOnline returns false, so taps on the value rows only show the offline toast.
        apiClient.getDeviceStatus(device.deviceId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears only this screen's own hooks, so the manager keeps no reference to it.
        if (mqttClient.session.listener == this)
            mqttClient.setListener(null);
        if (mqttClient.session.callback == this)
            mqttClient.setUiCallback(null);
    }


    /**
     * Parses the text in base 16. For example "0A" (10) shows "<10 %", "32" (50) shows "50 %", and
     * anything above 100, such as "FF" (255), shows "100 %". Text that is not hex throws
     * NumberFormatException.
     */
    public final void showBattery(String hex)
    {
        int batteryLevel = (Integer.parseInt(hex, 16));
        if (batteryLevel <= 10)
        {
            batteryText.setText("<10 %");
            return;
        }
        if (batteryLevel <= 100)
        {
            String percentText = batteryLevel + " %";
            batteryText.setText(percentText);
            return;
        }
        batteryText.setText("100 %");
    }

    public final void showRssi(String rssi)
    {
        // Any value other than the exact text "0" is displayed, and the value is then parsed as a
        // decimal integer.
        if (!TextUtils.equals(rssi, "0"))
            rssiText.setText(rssi);
        // Zero means the strength could not be measured: a toast says so, and the previous text
        // stays.
        if (Integer.parseInt(rssi) == 0)
        {
            Toast.makeText(ThermostatEigenschaftenActivity.this, getResources()
                    .getString(R.string.rssi_nicht_ermittelbar), Toast.LENGTH_LONG).show();
            return;
        }
        // Values below -75, for example "-80", open a dialog showing the value;
        // setCancelable(false) and setCanceledOnTouchOutside(false) mean only its OK button closes
        // it.
        if (Integer.parseInt(rssi) < -75)
        {
            LayoutInflater inflater = LayoutInflater.from(ThermostatEigenschaftenActivity.this);
            View rssiView = inflater.inflate(R.layout.dialog_rssi_warnung, null, false);
            AlertDialog.Builder rssiAlertDialog =
                    new AlertDialog.Builder(ThermostatEigenschaftenActivity.this);

            ((TextView) rssiView.findViewById(R.id.title_text_view)).setText(rssi);
            rssiAlertDialog.setView(rssiView);
            rssiAlertDialog.setPositiveButton(R.string.okay_text,
                    new DismissDialogClickListener());
            Dialog rssiDialog = rssiAlertDialog.create();
            rssiDialog.setCanceledOnTouchOutside(false);
            rssiDialog.setCancelable(false);
            rssiDialog.show();
        }
    }

    public final boolean isOnline() {
        // A missing status counts as offline, and any status text other than "offline" counts as
        // online.
        return deviceStatus != null && (!TextUtils.equals(deviceStatus.status, "offline"));
    }

    @Override
    public final void onConfirm() {
        // Runs in this order: the cloud deletion request, removal of the first matching device
        // from the local thermostat list, an "A3" message to the device, then closing the screen.
        apiClient.deleteResource("https://accounts.cloud.example/delete_device", device.deviceId);
        AppDataStore store = AppDataStore.getInstance();
        int deviceIndex = -1;
        for (int i = 0; i < store.thermostats.size(); i++) {
            if (TextUtils.equals(store.thermostats.get(i).deviceId, device.deviceId)) {
                deviceIndex = i;
                break;
            }
        }
        // When the device is not in the list, only the local removal is skipped.
        if (deviceIndex > -1) {
            store.thermostats.remove(deviceIndex);
        }
        mqttClient.publish("A3", device.deviceId, "0000" + "100000");
        finish();
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Get the status of the thermostat
        if (response.toString().contains("status"))
        {
            // Any reply whose text contains "status" is parsed as this device's status; all other
            // replies are ignored.
            deviceStatus = AppHelper.parseDeviceStatus(response);
            connectionStateText.setText(deviceStatus.status);
        }
    }

    @Override
    public final void onMessage(String address, String hex) {
        DeviceProfile profile;
        String version;

        // Messages on paths that AppHelper rejects, and messages for other devices, are dropped
        // before anything changes.
        if (!AppHelper.isValidDevicePath(address))
            return;
        // The device id is the third "/"-separated segment and the data point the fifth, so
        // "x/y/ID/z/B1" gives "ID" and "B1".
        String deviceUuid = address.split("/")[2];
        if (!TextUtils.equals(deviceUuid, device.deviceId))
            return;
        String subTopic = address.split("/")[4];
        if (TextUtils.equals(subTopic, "B1"))
        {
            version = AppHelper.hexToString(hex);
            // Keeps only the last space-separated word of the decoded text, so "release 1.3"
            // becomes "1.3"; the B2 branch below keeps the whole text.
            version = version.split(" ")[version.split(" ").length - 1];
            stm8VersionText.setText(version);
            profile = profileRepository.getProfile("B1");
            if (profile != null) {
                // The new version is written into the stored profile object and then sent to the
                // cloud under that profile's id.
                profile.value = version;
                apiClient.putResource("https://accounts.cloud.example/update_device_profile", profile.id, HexUtils.buildDeviceBody(profile.deviceId, profile));
            }
        }
        else if (TextUtils.equals(subTopic, "B2"))
        {
            version = AppHelper.hexToString(hex);
            da16200VersionText.setText(version);
            profile = profileRepository.getProfile("B2");
            if (profile != null) {
                profile.value = version;
                apiClient.putResource("https://accounts.cloud.example/update_device_profile", profile.id, HexUtils.buildDeviceBody(profile.deviceId, profile));
            }
        }
        else if (TextUtils.equals(subTopic, "A6"))
            showBattery(hex);
        else if (TextUtils.equals(subTopic, "B3"))
            showRssi(hex);
        // Runs for every message that passed the device check, even one with an unknown data
        // point, so any such message ends the loading indicator.
        loadingIndicator.dismissSafely();
    }

    @Override
    public final void onConnectionUnavailable() {

    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        if (connected)
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        else
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
    }

    @Override
    public void onClick(View v) {
        // Each tap requests one value over "AF" only while the device is online. The answer comes
        // back through onMessage on the matching data point.
        if (v.getId() == R.id.stm8_software_text_view)
        {
            if (isOnline())
            {
                loadingIndicator.showLoading(getResources().getString(R.string.empfange_daten));
                // Each row's request uses a fixed "0000" prefix, a padded hex number specific to
                // that row, and a trailing "00".
                mqttClient
                        .publish("AF", device.deviceId, new StringBuilder("0000")
                                .append(HexUtils.padHex(Integer.toHexString(2))).append("00").toString());
            }
            else
            {
                Toast.makeText(ThermostatEigenschaftenActivity.this, getResources()
                        .getString(R.string.device_is_offline), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (v.getId() == R.id.da16200_software_text_view)
        {
            if (isOnline())
            {
                loadingIndicator.showLoading(getResources().getString(R.string.empfange_daten));
                mqttClient
                        .publish("AF", device.deviceId, new StringBuilder("0000")
                                .append(HexUtils.padHex(Integer.toHexString(4))).append("00".toUpperCase()).toString());
            }
            else
            {
                Toast.makeText(ThermostatEigenschaftenActivity.this, getResources()
                        .getString(R.string.device_is_offline), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (v.getId() == R.id.batteriestand_text_view)
        {
            if (isOnline())
            {
                loadingIndicator.showLoading(getResources().getString(R.string.empfange_daten));
                // Unlike the other rows, this one puts the padded value first and follows it with
                // "000000".
                mqttClient
                        .publish("AF", device.deviceId, HexUtils.padHex(Integer.toHexString(64)) + "000000");
            }
            else
            {
                Toast.makeText(ThermostatEigenschaftenActivity.this, getResources()
                        .getString(R.string.device_is_offline), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (v.getId() == R.id.rssi_software_text_view)
        {
            if (isOnline())
            {
                loadingIndicator.showLoading(getResources().getString(R.string.empfange_daten));
                mqttClient
                        .publish("AF", device.deviceId, new StringBuilder("0000")
                                .append(HexUtils.padHex(Integer.toHexString(8))).append("00".toUpperCase()).toString());
            }
            else
            {
                Toast.makeText(ThermostatEigenschaftenActivity.this, getResources()
                        .getString(R.string.device_is_offline), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Saving updates the in-memory device and the toolbar, sends the device as JSON under
        // device.id rather than deviceId, renames matching entries in the shared thermostat list,
        // and then hides the save row.
        if (v.getId() == R.id.save_new_device_name)
        {
            // requireNonNull throws when the field has no Editable.
            device.name = Objects.requireNonNull(nameEditText.getText()).toString();
            toolbar.setTitle(nameEditText.getText().toString());

            apiClient.putResource("https://accounts.cloud.example/update_device_management", device.id, HexUtils.deviceToJson(device));

            AppDataStore store = AppDataStore.getInstance();
            // There is no break here, unlike in onConfirm, so every entry with this deviceId gets
            // the new name.
            for (int i = 0; i < store.thermostats.size(); i++) {
                if (TextUtils.equals(store.thermostats.get(i).deviceId, device.deviceId)) {
                    store.thermostats.get(i).name = device.name;
                }
            }
            // After saving, device.name equals the field text, so the watcher keeps the row hidden
            // until the name changes again.
            saveNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the save row only when the text is non-empty and differs from the current device.name;
     * an empty field or an unchanged name hides it.
     */
    public final class NameTextWatcher implements TextWatcher {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s))
            {
                saveNameLayout.setVisibility(View.GONE);
            }
            else if (!TextUtils.equals(s, device.name))
            {
                saveNameLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                saveNameLayout.setVisibility(View.GONE);
            }
        }
    }
}
