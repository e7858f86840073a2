/*
 * Builds the editing screen for one room, meaning a group in AppDataStore. onCreate collects that
 * group's tables, linked thermostats and "B0" device profiles into the RoomSettingsManager
 * singleton. From table codes it derives the thermostat values, the holiday and operating settings
 * and a weekly switch-time list. It also takes over a retained A0 value from the MQTT session. A
 * bottom navigation swaps four fragments into one frame, and the remove-holiday menu item is shown
 * only on the holiday tab. onResume asks AccountsApi for device status, and onResponse parses it
 * into DeviceStatusResult and refreshes the holiday device list. onStop clears the manager
 * singleton and finishes the activity.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ConnectionStateListener;

import app.listener.ClickListener;

import app.cloud.AccountsApi;

import app.account.RoomSettingValues;

import app.dialog.AlertDialogs;

import androidx.appcompat.app.AppCompatActivity;

import app.util.HexUtils;

import app.ui.HeatingProfileFragment;
import app.ui.HolidayProfileFragment;
import app.ui.TemperatureSettingsFragment;
import app.ui.ThermostatSettingsFragment;

import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;

import app.model.Device;
import app.model.DeviceLink;
import app.model.DeviceProfile;
import app.model.GroupEntry;
import app.model.RoomProfile;

import app.mqtt.MqttManager;
import app.mqtt.DeviceInfo;
import app.mqtt.DeviceSession;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.HeatingSettings;
import app.settings.OperatingSettings;
import app.schedule.SwitchTime;
import app.settings.SwitchTimeList;

import app.settings.AppDataStore;
import app.settings.RoomSettingsManager;

import app.model.DeviceStatusResult;

import app.util.AppHelper;

public class RoomSettingsActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener,
        ConnectionStateListener, ApiCallback, ConfirmCallback {

    /**
     * Holds the singleton taken in onCreate. onStop nulls RoomSettingsManager.instance, but this
     * field still points at the same object afterwards.
     */
    public RoomSettingsManager roomManager;
    public Toolbar toolbar;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setUrlaubMenuItemVisible checks it
     * before use.
     */
    public MenuItem urlaubMenuItem;
    /**
     * Replaced on every status response whose text contains "status".
     */
    public DeviceStatusResult parsedStatus;
    /**
     * Looked up at the end of onCreate and switched between the connected and disconnected icons
     * by onResume and onConnectionChanged.
     */
    public AppCompatImageView connectionStateImage;

    public AccountsApi accountsApi;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_settings);


        // This extra holds the group name. It is used both as the toolbar title and as the lookup
        // key for findRoomByName.
        String currentGroup = getIntent().getStringExtra("secretGroupId");

        toolbar = findViewById(R.id.raum_bearbeiten_toolbar);
        toolbar.setTitle(currentGroup);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new ClickListener(4, this));

        NavigationBarView bottomNavigation = findViewById(R.id.raum_bearbeiten_bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(this);

        // The same state list is used for both the label text and the icon tint.
        ColorStateList colorStateList = createNavigationColors();
        bottomNavigation.setItemTextColor(colorStateList);
        bottomNavigation.setItemIconTintList(colorStateList);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The temperature tab is shown first, matching the subtitle below. The menu does not exist
        // yet, so its visibility is set later in onCreateOptionsMenu.
        fragmentTransaction.replace(R.id.frameLayout, new TemperatureSettingsFragment(), null);
        fragmentTransaction.commit();
        toolbar.setSubtitle(R.string.temperatur);

        roomManager = RoomSettingsManager.getInstance();

        // Tabellen, Geräte und Profile des Raums zusammenstellen
        AppDataStore store = AppDataStore.getInstance();
        // The loops below read group.groupId without a null check, so the intent extra must name a
        // room that exists in the store.
        GroupEntry group = store.findRoomByName(currentGroup);

        ArrayList<RoomProfile> groupTables = new ArrayList<>();
        // Keeps every table whose groupId equals the room's, in store order.
        for (int i = 0; i < store.schedules.size(); i++) {
            RoomProfile table = store.schedules.get(i);
            if (TextUtils.equals(table.groupId, group.groupId)) {
                groupTables.add(table);
            }
        }
        roomManager.rooms = groupTables;

        ArrayList<DeviceLink> deviceLinks = new ArrayList<>();
        for (int i = 0; i < store.items.size(); i++) {
            DeviceLink link = store.items.get(i);
            if (TextUtils.equals(link.groupId, group.groupId)) {
                deviceLinks.add(link);
            }
        }
        ArrayList<Device> devices = new ArrayList<>();
        // For each link only the first thermostat with the same deviceId is added, because of the
        // break. Links with no matching thermostat add nothing, and two links to one device add it
        // twice.
        for (int i = 0; i < deviceLinks.size(); i++) {
            DeviceLink link = deviceLinks.get(i);
            for (int j = 0; j < store.thermostats.size(); j++) {
                Device device = store.thermostats.get(j);
                if (TextUtils.equals(link.deviceId, device.deviceId)) {
                    devices.add(device);
                    break;
                }
            }
        }
        roomManager.thermostats = devices;
        // Starts empty and is replaced in onResponse.
        roomManager.holidays = new ArrayList<>();
        // These reads go through roomManager.rooms, so they must stay after that list is
        // assigned.
        roomManager.thermostatValues = new RoomSettingValues(roomManager.getValueFor("A0"), roomManager.getValueFor("A5"), roomManager.getValueFor("A2"));
        roomManager.holiday = new HeatingSettings(roomManager.getValueFor("A7"));
        roomManager.status = new OperatingSettings(roomManager.getValueFor("A3"));
        roomManager.timeSettings = new SwitchTimeList();

        // Collects only profiles with code "B0" for the room's devices. A device with several B0
        // profiles contributes all of them.
        ArrayList<DeviceProfile> deviceProfiles = new ArrayList<>();
        for (int i = 0; i < roomManager.thermostats.size(); i++) {
            Device device = roomManager.thermostats.get(i);
            for (int j = 0; j < store.deviceProfiles.size(); j++) {
                DeviceProfile profile = store.deviceProfiles.get(j);
                if (TextUtils.equals(device.deviceId, profile.deviceId) && TextUtils.equals(profile.code, "B0")) {
                    deviceProfiles.add(profile);
                }
            }
        }
        roomManager.deviceProfiles = deviceProfiles;

        // Schaltzeiten der sieben Wochentage (A8 bis AE) einlesen, "#" steht für keinen Eintrag
        ArrayList<RoomProfile> weekTables = new ArrayList<>();
        // More than seven tables are required before the weekday codes are looked up. A missing
        // weekday counts as "#".
        if (roomManager.rooms.size() > 7) {
            // indexOfRoom is evaluated twice for each code. A missing day gets a placeholder table
            // for this group with data "#", which is not added to roomManager.rooms.
            weekTables.add(roomManager.indexOfRoom("A8") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("A8")) : new RoomProfile(group.groupId, "A8", "#"));
            weekTables.add(roomManager.indexOfRoom("A9") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("A9")) : new RoomProfile(group.groupId, "A9", "#"));
            weekTables.add(roomManager.indexOfRoom("AA") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("AA")) : new RoomProfile(group.groupId, "AA", "#"));
            weekTables.add(roomManager.indexOfRoom("AB") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("AB")) : new RoomProfile(group.groupId, "AB", "#"));
            weekTables.add(roomManager.indexOfRoom("AC") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("AC")) : new RoomProfile(group.groupId, "AC", "#"));
            weekTables.add(roomManager.indexOfRoom("AD") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("AD")) : new RoomProfile(group.groupId, "AD", "#"));
            weekTables.add(roomManager.indexOfRoom("AE") != -1 ? roomManager.rooms.get(roomManager.indexOfRoom("AE")) : new RoomProfile(group.groupId, "AE", "#"));
            SwitchTimeList switchTimes = roomManager.timeSettings;
            // The list index is the weekday: 0 is Monday through 5 Saturday, and every other
            // index, here 6, falls into the Sunday branch.
            for (int i = 0; i < weekTables.size(); i++) {
                RoomProfile table = weekTables.get(i);
                if (!TextUtils.equals(table.profileData, "#")) {
                    ArrayList<SwitchTime> dayTimes;
                    if (i == 0) {
                        dayTimes = switchTimes.mondayTimes;
                    } else if (i == 1) {
                        dayTimes = switchTimes.tuesdayTimes;
                    } else if (i == 2) {
                        dayTimes = switchTimes.wednesdayTimes;
                    } else if (i == 3) {
                        dayTimes = switchTimes.thursdayTimes;
                    } else if (i == 4) {
                        dayTimes = switchTimes.fridayTimes;
                    } else if (i == 5) {
                        dayTimes = switchTimes.saturdayTimes;
                    } else {
                        dayTimes = switchTimes.sundayTimes;
                    }
                    // Records the index of each day that has real data.
                    switchTimes.activeDays.add(Integer.valueOf(i));
                    // Each int from SwitchTimeList.parseTimes becomes one SwitchTime appended to
                    // that day's list.
                    for (int time : SwitchTimeList.parseTimes(table.profileData)) {
                        dayTimes.add(AppHelper.toSwitchTime(time));
                    }

                    // Mode is recomputed after every filled day, so only the final count matters.
                    // One filled day gives 1, exactly three give 2, and any other count gives 3.
                    // For example, Monday and Friday alone leave a count of 2, so mode becomes 3.
                    if (switchTimes.activeDays.size() <= 1) {
                        switchTimes.mode = 1;
                    } else if (switchTimes.activeDays.size() == 3) {
                        switchTimes.mode = 2;
                    } else {
                        switchTimes.mode = 3;
                    }
                }
            }
        }

        // Zuletzt empfangene Solltemperatur (A0) der Raumgeräte übernehmen und die gespeicherten Nachrichten verwerfen
        ArrayList<String> deviceIds = new ArrayList<>();
        for (int i = 0; i < roomManager.thermostats.size(); i++) {
            deviceIds.add(roomManager.thermostats.get(i).deviceId);
        }
        // Only rooms with at least one device use the retained session messages.
        if (deviceIds.size() > 0) {
            MqttManager mqttManager = roomManager.mqttManager;
            DeviceSession retained = mqttManager.session;
            ArrayList<DeviceInfo> messages;
            if (retained == null) {
                messages = new ArrayList<>();
            } else {
                // A null message list is replaced in place, so later reads of
                // retained.devices see an empty list.
                if (retained.devices == null) {
                    retained.devices = new ArrayList<>();
                }
                messages = retained.devices;
            }
            String savedTemperature = "";
            // A later matching A0 message overwrites an earlier one, so the last A0 entry from any
            // room device wins.
            for (int i = 0; i < messages.size(); i++) {
                DeviceInfo message = messages.get(i);
                if (deviceIds.contains(message.deviceId) && TextUtils.equals(message.channel, "A0")) {
                    savedTemperature = message.value;
                }
            }
            // For each room device only the first retained entry with its id is removed, whatever
            // its channel. Further entries for that device stay in the list.
            for (int i = 0; i < deviceIds.size(); i++) {
                String deviceId = deviceIds.get(i);
                for (int j = 0; j < retained.devices.size(); j++) {
                    if (TextUtils.equals(retained.devices.get(j).deviceId, deviceId)) {
                        retained.devices.remove(j);
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(savedTemperature)) {
                // The retained value is read as hex, so "14" becomes 20. It is then sent back out
                // through the manager as A0.
                roomManager.thermostatValues.setTemperature = Integer.parseInt(savedTemperature, 16);
                roomManager.sendCommand("A0");
            }
        }

        connectionStateImage = findViewById(R.id.connection_state_image);

        accountsApi = new AccountsApi(this, null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the remove-holiday item is handled here. The fragment is found by the tag set when
        // the holiday tab opens, and on other tabs the lookup returns null and nothing is shown.
        // The fragment itself receives the confirm result.
        if (item.getItemId() == R.id.urlaubsprofil_entfernen_menu_item) {
            HolidayProfileFragment fragment = (HolidayProfileFragment) getSupportFragmentManager().findFragmentByTag("urlaubsprofilFragment");
            if (fragment != null) {
                AlertDialogs.showDeleteConfirm(fragment.requireContext(), fragment.getResources().getString(R.string.urlaub_entfernen), fragment);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public final ColorStateList createNavigationColors() {
        // ColorStateList uses the first row that matches, so order decides the colour. A checked
        // item is highlighted even when disabled. An unchecked disabled item gets the normal
        // colour. Unchecked enabled items, and anything left over through the last row, get the
        // text colour.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled}
        };

        int highlightedColor = getResources().getColor(R.color.tuerkies, null);
        int normalColor = getResources().getColor(R.color.hintergrund_hell_comet_wifi, null);
        int textColor = getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        int[] color = new int[]{highlightedColor, normalColor, textColor, textColor};
        return new ColorStateList(state, color);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        // Back marks the result OK and finishes, and the key event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {

        // Each tab puts a new fragment instance into the frame. The method returns true for any
        // item, so the tapped item is shown as selected even when no branch matches.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (item.getItemId() == R.id.temperatur_bottom_navigation) {
            fragmentTransaction.replace(R.id.frameLayout, new TemperatureSettingsFragment(), null);
            fragmentTransaction.commit();
            toolbar.setSubtitle(R.string.temperatur);
            setUrlaubMenuItemVisible(false);
        } else if (item.getItemId() == R.id.heizprofil_bottom_navigation) {
            fragmentTransaction.replace(R.id.frameLayout, new HeatingProfileFragment(), null);
            fragmentTransaction.commit();
            toolbar.setSubtitle(R.string.heizprofil);
            setUrlaubMenuItemVisible(false);
        } else if (item.getItemId() == R.id.einstellungen_bottom_navigation) {
            fragmentTransaction.replace(R.id.frameLayout, new ThermostatSettingsFragment(), null);
            fragmentTransaction.commit();
            toolbar.setSubtitle(R.string.einstellungen);
            setUrlaubMenuItemVisible(false);
        } else if (item.getItemId() == R.id.urlaub_bottom_navigation) {
            // The tag is what onOptionsItemSelected uses to find this fragment.
            fragmentTransaction.replace(R.id.frameLayout, new HolidayProfileFragment(), "urlaubsprofilFragment");
            fragmentTransaction.commit();
            toolbar.setSubtitle(R.string.urlaub);
            setUrlaubMenuItemVisible(true);
        }

        return true;
    }

    public final void setUrlaubMenuItemVisible(boolean visible) {
        if (urlaubMenuItem != null) {
            urlaubMenuItem.setVisible(visible);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers for connection callbacks and sets the icon now, since the connection may have
        // changed while the screen was paused.
        MqttManager mqttManager = MqttManager.getInstance();
        mqttManager.setUiCallback(this);

        if (mqttManager.isConnected()) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }

        // With more than one device a single request for every device's status is sent, and with
        // one device only that device is queried. An empty room shows a notice that uses this
        // activity as the ConfirmCallback, so confirming it runs onConfirm and closes the screen.
        if (roomManager.thermostats.size() > 0) {
            if (roomManager.thermostats.size() > 1) {
                this.accountsApi.getResource("https://accounts.vendor.example/" + "device_status_all");
            } else {
                this.accountsApi.getDeviceStatus(roomManager.thermostats.get(0).deviceId);
            }
        } else {
            AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.kein_geraet_im_raum_vorhanden), this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clears the manager's static instance. The roomManager field in this activity keeps its
        // own reference.
        RoomSettingsManager.instance = null;
        setResult(Activity.RESULT_OK);
        // Any stop, including leaving the app, ends this screen.
        finish();
    }

    @Override
    public final void onResponse(JSONObject response) throws JSONException {
        // The test matches "status" anywhere in the serialized JSON, values included. The
        // "message" branch runs only when that text is absent.
        if (response.toString().contains("status")) {
            this.parsedStatus = new DeviceStatusResult(response, roomManager.thermostats);
            // The network warning appears only for rooms with at most one device that has
            // failures. A room with more devices, whose status was asked for together, is
            // synced.
            if (roomManager.thermostats.size() <= 1 && parsedStatus.failedDevices.size() > 0) {
                AlertDialogs.showStatusMessage(this, this.getResources().getString(R.string.schlechte_netzwerkqualitaet), this.getResources().getString(R.string.netzwerk_pruefen), null);
            } else if (roomManager.thermostats.size() > 1) {
                roomManager.syncDevices();
            }
            ArrayList<Device> urlaube = parsedStatus.urlaube;
            // clear() empties the old list object before the field is pointed at the parsed list.
            roomManager.holidays.clear();
            roomManager.holidays = urlaube;
            if (urlaube.size() > 0) {
                // Only the first holiday device gets an AF publish. Its payload is HexUtils.padHex
                // applied to "b", the hex of 11, followed by six zeros, all upper-cased.
                roomManager.mqttManager.publish("AF", roomManager.holidays.get(0).deviceId,
                        (HexUtils.padHex(Integer.toHexString(11)) + "000000").toUpperCase());
            }
        } else if (response.toString().contains("message")) {
            AppHelper.getMessageCode(response.getString("message"));
        }
    }
    @Override
    public final void onConfirm() {
        this.finish();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.urlaubsprofil_entfernen, menu);
        urlaubMenuItem = menu.findItem(R.id.urlaubsprofil_entfernen_menu_item);
        // The item starts hidden and is shown only when the holiday tab is selected.
        setUrlaubMenuItemVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both the listener and the UI callback on the shared MqttManager are cleared. onResume
        // had set only the UI callback.
        MqttManager.getInstance().setListener(null);
        MqttManager.getInstance().setUiCallback(null);
    }
    @Override
    public final void onConnectionUnavailable() {

    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
        // Uses the same icon choice as onResume.
        if (isConnected) {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        } else {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }
    }

}
