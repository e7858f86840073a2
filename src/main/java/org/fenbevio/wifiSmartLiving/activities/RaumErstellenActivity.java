/*
 * Names a new room, lets the user pick its icon, and registers the room with a cloud account
 * service through a chain of HTTP requests. checkWifiConnection leads to startSetup, which
 * refreshes the login if needed, and then to startRoomUpdate, which shows a loading dialog and
 * starts the chain. The state field selects the step: createDatabaseEntries sends that step's
 * request, and onResponse reads the reply and picks the next state, so each request goes out only
 * after the previous reply. Setup data such as MAC address, room name and icon is shared through
 * the AppState singleton. The screen closes only after both the request chain and the device
 * update report that they are done.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.cloud.AccountsApi;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.DialogListener;
import app.callback.ErrorListener;

import app.listener.IndexedClickListener;

import com.google.android.material.textfield.TextInputLayout;

import app.context.WifiConnectionInfo;

import app.settings.AppDataStore;
import app.settings.AppState;

import app.dialog.AlertDialogs;
import app.dialog.ImageChooserSheet;
import app.dialog.WifiDialogHelper;

import app.room.model.RoomImageInfo;

import java.util.ArrayList;
import java.util.Objects;

import app.util.HexUtils;

import app.listener.RoomCreateClickListener;

import app.account.LoadingDialog;

import app.model.DeviceLink;
import app.model.DeviceProfile;
import app.model.GroupEntry;
import app.model.RoomProfile;
import app.model.UserAccount;

import app.mqtt.MqttManager;

import network.NetworkSetupHelper;
import app.callback.NetworkSetupListener;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import sync.DeviceSyncHandler;
import app.callback.RetryListener;

import app.util.AppHelper;

import app.wifi.WifiConnectionHelper;

public class RaumErstellenActivity extends BaseActivity implements ApiCallback, ConfirmCallback, DialogListener, ErrorListener, RetryListener, NetworkSetupListener {
    /**
     * Current step of the request chain: 1 registers the device, 2 creates the group, 3 the group
     * management entry, 4 the room profiles, 5 the device-group link, 6 the device profiles, and
     * 10 deletes the device. Any other value, 7 in practice, ends the chain.
     */
    public int state = 0;
    /**
     * Taken from the state 2 reply and put into every later group, profile and link request.
     */
    public String groupId = "";
    /**
     * Position in profileEntries during state 4 or in deviceEntries during state 6. It is reset to
     * 0 before each list and advanced once per reply.
     */
    public int entryIndex = 0;
    /**
     * Counts registration replies carrying message code 114. It decides between one
     * delete-and-retry and the error notice.
     */
    public int registrationAttempts = 0;
    /**
     * Set when the chain reaches its end state. finishIfReady also needs updateFinished.
     */
    public boolean databaseEntryCreated = false;
    /**
     * Lets onResume repeat the WiFi check once after the user returns from the system WiFi
     * settings.
     */
    public boolean wifiSettingsOpened = false;
    /**
     * Set at once by startRoomUpdate when no thermostat has just joined the Wi-Fi. Otherwise only
     * onDialogClosed sets it.
     */
    public boolean updateFinished = false;
    public AppCompatImageView raumIconImageView;
    public ImageChooserSheet imageChooser;
    public LoadingDialog progressDialog;
    public AccountsApi webRequestSender;
    /**
     * Process-wide singleton that supplies the MAC, device name, SSID and icon, and receives the
     * room name typed here.
     */
    public AppState roomData;
    public TextInputLayout raumNameInputLayout;
    public DeviceSyncHandler deviceSyncHandler;
    /**
     * Device profile entries for the MAC, loaded after the state 5 reply and posted one by one in
     * state 6.
     */
    public ArrayList<DeviceProfile> deviceEntries;
    /**
     * Thirteen default room profile entries, built after the state 3 reply and posted one by one
     * in state 4.
     */
    public ArrayList<RoomProfile> profileEntries;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raum_erstellen);
        // Connects MQTT with the current account's settings only when no connection exists yet.
        if (!MqttManager.getInstance().isConnected()) {
            MqttManager.getInstance().applyConfig(AppDataStore.getInstance().getCurrentUserOrDefault());
        }
        roomData = AppState.getInstance();
        // Clears a name left over from an earlier run, so an untouched field sends an empty room
        // name.
        roomData.roomName = "";
        progressDialog = new LoadingDialog(this);
        webRequestSender = new AccountsApi(this, this);
        final Toolbar toolbar = findViewById(R.id.raum_erstellen_toolbar);
        toolbar.setSubtitle(R.string.raum_erstellen_text);
        setToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new RoomCreateClickListener(this, 0));
        final AppCompatImageView connectionStateImageView = findViewById(R.id.connection_state_image);
        connectionStateImageView.setImageDrawable(null);
        // Bound to the MAC known at creation time; startRoomUpdate runs it on a background thread.
        deviceSyncHandler = new DeviceSyncHandler(this, roomData.macAddress);
        raumIconImageView = findViewById(R.id.raum_icon_circle_image_view);
        this.findViewById(R.id.speicher_raum_relative_layout).setOnClickListener(new IndexedClickListener(6, this));
        findViewById(R.id.bild_bearbeiten_text_view).setOnClickListener(new RoomCreateClickListener(this, 1));
        raumNameInputLayout = findViewById(R.id.raum_name_edit_text_input_layout);
      // The counter shows 12 as the limit. TextInputLayout's counter by itself does not truncate
      // longer input.
      raumNameInputLayout.setCounterMaxLength(12);
        raumNameInputLayout.setCounterEnabled(true);
      ((AppCompatEditText)findViewById(R.id.raum_name_edit_text)).addTextChangedListener(new RoomNameWatcher());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After the image chooser has stored a new icon, the icon is refreshed and the sheet is
        // closed once; clearing dirty keeps later resumes from doing this again.
        if (imageChooser != null && imageChooser.dirty) {
            imageChooser.owner.updateRoomIcon();
            imageChooser.dirty = false;
            imageChooser.dismiss();

          }
        updateRoomIcon();
        // The check is repeated only if the name field shows no error, and the flag is cleared
        // first so it runs once per visit to the settings.
        if (wifiSettingsOpened && !raumNameInputLayout.isErrorEnabled()) {
            wifiSettingsOpened = false;
            checkWifiConnection();
        }
    }

   public final void updateRoomIcon() {
        RoomImageInfo roomInfo;
        // roomInfo is read while holding the roomData monitor, so each read sees one consistent
        // reference.
        synchronized(roomData){
            roomInfo = roomData.roomInfo;
          }
        if (roomInfo != null) {
                RoomImageInfo iconInfo;
                synchronized(roomData){
                    iconInfo = roomData.roomInfo;
                }
               Bitmap bitmap;
                // An empty path means a built-in icon: its file name is resolved to a drawable
                // resource id and decoded from the app resources.
                if (TextUtils.isEmpty(iconInfo.path)) {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), AppHelper.getResourceIdByName(this,iconInfo.fileName));
              } else {
                        RoomImageInfo customIconInfo;
                        synchronized(roomData){
                            customIconInfo = roomData.roomInfo;
                        }
                    Objects.requireNonNull(customIconInfo);
                    bitmap = null;
                  }
              raumIconImageView.setImageBitmap(bitmap);
                } else {
              // With no icon chosen, the image view keeps what it had and only a log line is
              // written.
              Log.e("RaumErstellenActivity", "yy aktualisiereRaumIcon() imageHandler == null");
              }
      }

    @Override
    public final void onBackPressed() {
        // finish follows the default back handling so the screen is closed even if the default
        // handling does not close it.
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Reports RESULT_OK to the caller whenever the screen is destroyed, whatever the outcome
        // of the setup.
        setResult(RESULT_OK);
    }

    public final void checkWifiConnection() {
        final WifiConnectionInfo wifiInfo = new WifiConnectionInfo(this);
        new WifiConnectionHelper(wifiInfo.wifiManager, this);
        // Device hotspot or no network: ask the user to switch to the home WiFi first
        if (TextUtils.isEmpty(wifiInfo.getCurrentSsid()) || TextUtils.equals(wifiInfo.getCurrentSsid(), "ExampleBrand") || TextUtils.equals(wifiInfo.getCurrentSsid(), "Comet WiFi")) {
            WifiDialogHelper.show(this, this);
          } else {
            // On any other network the setup starts at once.
            startSetup();
        }
    }

    @Override
    public final void onClose() {
        this.finish();
    }

    @Override
    public final void onOpenWifiSettings() {
        // The flag is read by onResume after the system WiFi settings close.
        wifiSettingsOpened = true;
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

   /**
    * Every state change goes through here, so the request for the new state is sent at once.
    */
   public final void setStateAndRun(int newState) {
        state = newState;
        createDatabaseEntries();
    }

    // Sends the request belonging to the current setup step
    public final void createDatabaseEntries() {
        AccountsApi api;
        JSONObject body = null;
        String url = null;
        if (1 == state) {
            api = this.webRequestSender;
            final String macAddress = roomData.macAddress;
            final String deviceName = roomData.deviceName;
            final String ssidName = roomData.ssidName;
            final JSONObject json = new JSONObject();
            try {
                json.put("mac", macAddress);
                json.put("device_name", deviceName);
                // Fixed device type id, sent as given.
                json.put("device_type_id", "0012");
                json.put("ssid_name", ssidName);
                body = json;
                url = "https://accounts-v5.vendor.example/create_device_management";
              } catch (JSONException ex) {
                ex.printStackTrace();
                url = "https://accounts-v5.vendor.example/create_device_management";
              }
          } else if (2 == state) {
            api = this.webRequestSender;
            final JSONObject json = new JSONObject();
            try {
                final UserAccount account = AppDataStore.getInstance().getCurrentUserOrDefault();
                String userPublicId;
                // Without a stored account the group is requested with an empty user id.
                if (account != null) {
                    userPublicId = account.userPublicId;
                  } else {
                    userPublicId = "";
                  }
                json.put("user_public_id", userPublicId);
                json.put("own_group", true);
                body = json;
                url = "https://accounts-v5.vendor.example/create_group";
              } catch (JSONException ex) {
                ex.printStackTrace();
                url = "https://accounts-v5.vendor.example/create_group";
              }
          } else if (3 == state) {
            api = this.webRequestSender;
            // roomInfo is read here without the lock used in updateRoomIcon.
            final RoomImageInfo roomInfo = roomData.roomInfo;
            GroupEntry group;
                // The group entry carries the name and, for a chosen built-in icon, its name. With a
                // custom icon path, null is passed on.
                if (roomInfo == null || TextUtils.isEmpty(roomInfo.path)) {
                    group = new GroupEntry(groupId, roomData.roomName, roomInfo == null ? null : roomInfo.fileName);
              }
            else
              {
                group = null;
              }
            // The group entry is turned into the JSON request body; a custom icon path gives a
            // null group.
            body = HexUtils.toJson(group);
            url = "https://accounts-v5.vendor.example/create_group_management";
          } else if (4 == state) {
            api = this.webRequestSender;
            // Posts only the entry at entryIndex; onResponse advances the index and calls back
            // here for the next one.
            body = HexUtils.roomProfileToJson(this.profileEntries.get(this.entryIndex));
            url = "https://accounts-v5.vendor.example/create_room_profile";
          } else if (5 == state) {
            api = this.webRequestSender;
            final String macAddress = roomData.macAddress;
            final JSONObject json = new JSONObject();
            try {
                json.put("group_id", groupId);
                json.put("mac", macAddress);
                body = json;
                url = "https://accounts-v5.vendor.example/create_device_group";
              } catch (JSONException ex) {
                ex.printStackTrace();
                url = "https://accounts-v5.vendor.example/create_device_group";
              }
          } else if (6 == state) {
            api = this.webRequestSender;
            // Same pattern as state 4, over deviceEntries, with the MAC added to each body.
            body = HexUtils.buildDeviceBody(roomData.macAddress, this.deviceEntries.get(this.entryIndex));
            url = "https://accounts-v5.vendor.example/create_device_profile";
          } else if (10 == state) {
            api = this.webRequestSender;
            final String macAddress = this.roomData.macAddress;
            // Deletion uses its own call and returns early, skipping the shared post below; its
            // reply arrives in onResponse under state 10.
            api.deleteResource("https://accounts-v5.vendor.example/delete_device", macAddress);
            return;
          } else {
            Log.e("RaumErstellenActivity", "yy createDatabaseEntries() FINISH_STATE:");
            this.databaseEntryCreated = true;
            // Marks the chain done and closes the screen if the device update has finished too.
            this.finishIfReady();
            return;
          }
        // States 1 to 6 all end here with one POST; the reply comes back through onResponse.
        api.postResource(url, body);

    }

    @Override
    public final void onRetry() {
        // Closes the loading dialog before startSetup shows a new one, then runs the whole setup
        // again from the token check.
        progressDialog.dismissSafely();
        startSetup();
    }

    public final void startSetup() {
        // With enough token lifetime left, the setup starts directly. Otherwise a login is made
        // with the stored account first.
        if (AppDataStore.getInstance().getAuthTokenOrDefault().hasEnoughTimeLeft()) {
            startRoomUpdate();
          } else {
            final NetworkSetupHelper networkSetupHelper = new NetworkSetupHelper(this);
              // Logs in with the user name and password from the stored account; what follows
              // depends on the helper's listener callbacks.
              networkSetupHelper.connector.login(networkSetupHelper.settingsStore.getAccount().userName, networkSetupHelper.settingsStore.getAccount().password);
          }
    }

    public final void startRoomUpdate() {
        // The device sync starts only if the new thermostat has just joined the Wi-Fi and no sync
        // is running. Otherwise the update counts as finished at once.
        if (roomData.wifiConnected) {
            final DeviceSyncHandler deviceSyncHandler = this.deviceSyncHandler;
            // A sync that is still running is not started a second time.
            if (!deviceSyncHandler.running) {
                AsyncTask.execute(deviceSyncHandler);
              }
          }
        else {
            updateFinished = true;
          }
        // The dialog stays up until finishIfReady, onConfirm or onRetry dismisses it.
        progressDialog.showLoading(this.getResources().getString(R.string.raum_wird_eingerichtet));
        roomData.roomUpdating = true;
      // The request chain starts at device registration (at the group without a paired thermostat),
      // after the loading dialog is shown and roomUpdating is set.
      setStateAndRun(TextUtils.isEmpty(roomData.macAddress) ? 2 : 1);
    }

    @Override
    public final void onDialogClosed() {
        // Signals that the device update is done; the screen closes only if the request chain has
        // already ended.
        updateFinished = true;
      finishIfReady();
    }

    public final void finishIfReady() {
        Log.e("RaumErstellenActivity", "yy saveIndividualImageEntry() datenbankEintragErzeugt: " + this.databaseEntryCreated + " updateFinished: " + this.updateFinished);
        // Both flags are needed. Example: if the chain reaches state 7 first, databaseEntryCreated
        // is true but the screen waits until onDialogClosed sets updateFinished.
        if (this.databaseEntryCreated && this.updateFinished) {
            roomData.roomUpdating = false;
            progressDialog.dismissSafely();
            // The result must be set before finish, which delivers it.
            setResult(RESULT_OK);
            finish();
          }
    }

    @Override
    public final void onConfirm() {
        // The registration error notice ends the setup: its OK closes the loading dialog and the
        // screen.
        progressDialog.dismissSafely();
        finish();
    }

    @Override
    public final void onLoginRequired() {
        // Only logs; the setup does not go on from here.
        Log.e("RaumErstellenActivity", "yy errorMessage() konnte wiederholt nicht erstellt werden.");
    }

    @Override
    public final void onResponse(final JSONObject jsonObject) throws JSONException {
        Log.e("RaumErstellenActivity", "yy empfangenesJson() param_response :" + jsonObject);
        if (1 == state) {
            // The test runs on the whole serialized reply, so the text "message" anywhere in it
            // counts as an error reply.
            if (jsonObject.toString().contains("message")) {
                final int messageCode = AppHelper.getMessageCode(jsonObject.getString("message"));
                // Any message code other than 114 stops the chain here without a notice, leaving
                // the loading dialog open.
                if (messageCode != 114) {
                    return;
                }
                else {
                    // Count the entries already stored for this device
                    final String macAddress = this.roomData.macAddress;
                    final AppDataStore store = AppDataStore.getInstance();
                    final ArrayList<DeviceLink> items = store.items;
                    final ArrayList<DeviceProfile> devices = store.deviceProfiles;
                    int n = 0;
                    // Counts this MAC's entries in both stored lists together.
                    for (int i = 0; i < devices.size(); ++i) {
                        if (TextUtils.equals(macAddress, devices.get(i).deviceId)) {
                            ++n;
                        }
                    }
                    for (int j = 0; j < items.size(); ++j) {
                        if (TextUtils.equals(macAddress, items.get(j).deviceId)) {
                            ++n;
                        }
                    }
                    ++this.registrationAttempts;
                    // Example: on the first 114 reply with n = 2, the device is deleted (state
                    // 10), and a reply with code 29 registers it again. A second 114 reply then
                    // shows the notice. With n of 4 or more, the first 114 reply shows the notice
                    // at once.
                    if (registrationAttempts == 1) {
                        if (n < 4) {
                            this.setStateAndRun(10);
                            return;
                        }
                    }
                    else if (registrationAttempts != 2) {
                        // From the third 114 reply on, nothing happens.
                        return;
                    }
                    // The notice's OK comes back through onConfirm, which ends the screen.
                    AlertDialogs.showStatusMessage(this, this.getResources().getString(R.string.hinweis), this.getResources().getString(R.string.registriertes_geraet_error), this);
                }
            }
            else {
                // The value is not kept; getString throws a JSONException if the key is missing,
                // so the chain does not move on.
                jsonObject.getString("dm_public_id");
              this.setStateAndRun(2);
            }
        }
        else if (2 == state) {
            // Without group_id in the reply, the chain stops in state 2.
            if (jsonObject.toString().contains("group_id")) {
                this.groupId = jsonObject.getString("group_id");
                Log.e("RaumErstellenActivity", "yy empfangenesJson() SET_USER_GROUP_ENTRY groupId:" + this.groupId);
                this.setStateAndRun(3);
            }
        }
        else if (3 == state) {
            Log.e("RaumErstellenActivity", "yy empfangenesJson() SET_GROUP_MANAGEMENT_ENTRY: ");
            if (!jsonObject.toString().contains("gm_public_id")) {
                return;
            }
            // Only checks that the key is there; getString throws if it is missing.
            jsonObject.getString("gm_public_id");
              // Default room profile entries for the new group
              final ArrayList<RoomProfile> list = new ArrayList<>();
              // Keys and values are sent as given; each entry becomes one state 4 request.
              list.add(new RoomProfile(groupId, "A0", "20"));
              list.add(new RoomProfile(groupId, "A2", "00"));
              list.add(new RoomProfile(groupId, "A3", "0100"));
              list.add(new RoomProfile(groupId, "A5", "800A"));
              list.add(new RoomProfile(groupId, "A7", "#"));
              list.add(new RoomProfile(groupId, "A8", "#"));
              list.add(new RoomProfile(groupId, "A9", "#"));
              list.add(new RoomProfile(groupId, "AA", "#"));
              list.add(new RoomProfile(groupId, "AB", "#"));
              list.add(new RoomProfile(groupId, "AC", "#"));
              list.add(new RoomProfile(groupId, "AD", "#"));
              list.add(new RoomProfile(groupId, "AE", "#"));
              list.add(new RoomProfile(groupId, "B0", "#"));
              this.profileEntries = list;
              // A retried setup posts the profile entries from the first one again.
              this.entryIndex = 0;
              this.setStateAndRun(4);
        }
        else if (4 == state) {
            Log.e("RaumErstellenActivity", "yy empfangenesJson() SET_ROOM_PROFILE_DEFAULT_ENTRIES: ");
            ++this.entryIndex;
            // Example: entries 0 to 12 are posted, and after the 13th reply entryIndex is 13,
            // which equals size, so the chain moves to state 5 (to 7 without a paired thermostat).
            if (this.entryIndex == this.profileEntries.size()) {
                this.setStateAndRun(TextUtils.isEmpty(this.roomData.macAddress) ? 7 : 5);
          } else {
            this.createDatabaseEntries();
          }
        }
        else if (5 == state) {
            Log.e("RaumErstellenActivity", "yy empfangenesJson() SET_DEVICE_GROUP_ENTRY: ");
            // Resets the index before the device profile list is posted from its first entry.
            this.entryIndex = 0;
            // The list depends only on the MAC; each of its entries becomes one state 6 request.
            this.deviceEntries = HexUtils.getProfilesForMac(this.roomData.macAddress);
            this.setStateAndRun(6);
        }
        else if (6 == state) {
            Log.e("RaumErstellenActivity", "yy empfangenesJson() SET_DEVICE_PROFILE_DEFAULT_ENTRIES: ");
            ++this.entryIndex;
            // Once the last device profile reply arrives, state 7 ends the chain.
            if (this.entryIndex == this.deviceEntries.size()) {
                this.setStateAndRun(7);
          } else {
            this.createDatabaseEntries();
          }
        }
        else if (10 == state) {
            Log.e("RaumErstellenActivity", "yy empfangenesJson() STATE_DEVICE_REMOVED: ");
            // getString throws a JSONException if the delete reply has no message key.
            final String message = jsonObject.getString("message");
            Log.e("RaumErstellenActivity", "yy empfangenesJson() STATE_DEVICE_REMOVED: " + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            final int messageCode = AppHelper.getMessageCode(message);
            Log.e("RaumErstellenActivity", "yy empfangenesJson() STATE_DEVICE_REMOVED messageId:  " + messageCode);
            // Code 29 leads to a new registration attempt (state 1); any other code shows the
            // registration error notice.
            if (messageCode == 29) {
                this.setStateAndRun(1);
            } else {
                AlertDialogs.showStatusMessage(this, this.getResources().getString(R.string.hinweis), this.getResources().getString(R.string.registriertes_geraet_error), this);
            }
        }
        else {
            // Replies that arrive after the chain has ended are only logged.
            Log.e("RaumErstellenActivity", "yy empfangenesJson() FINISH_STATE: ");
        }
    }

    /**
     * Keeps roomData.roomName equal to the field text; state 3 reads it for the group entry.
     */
    public final class RoomNameWatcher implements TextWatcher
    {
        @Override
        public final void afterTextChanged(final Editable editable) {
           roomData.roomName = editable.toString();
        }

        @Override
        public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
        }

        @Override
        public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {

        }
    }
}
