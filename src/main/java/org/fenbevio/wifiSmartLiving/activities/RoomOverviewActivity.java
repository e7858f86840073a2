/*
 * Shows the user's rooms, an indicator for the MQTT connection and a navigation drawer, and keeps
 * the local data store in step with the cloud account through a chain of requests. sendRequest
 * picks an endpoint from requestStep; AccountsApi passes each answer to onResponse, which chooses
 * a branch by the response's first JSON key, parses the data into the store, sets the next step
 * and calls sendRequest again. Step 10 logs in with the stored credentials, and the token answer
 * leads to step 11, which fetches the user; the "user" answer restarts synchronisation and
 * connects MQTT. onResume creates the API and MQTT objects when they are missing and starts a
 * synchronisation, while logout and onDestroy release the MQTT and data store singletons.
 */
package org.fenbevio.wifiSmartLiving.activities;

import app.account.DeviceGroupParser;
import app.account.LoadingDialog;
import app.callback.ActivityHost;
import app.callback.ApiCallback;
import app.callback.ConnectionStateListener;
import app.callback.DialogListener;
import app.callback.DialogCallback;
import app.cloud.AccountsApi;
import app.cloud.AuthToken;
import app.dialog.AlertDialogs;
import app.listener.IndexedClickListener;
import app.model.DeviceProfile;
import app.model.RoomProfile;
import app.model.UserAccount;
import app.mqtt.DeviceSession;
import app.mqtt.MqttManager;
import app.security.CryptoException;
import app.security.SecureStorage;
import app.settings.AppDataStore;
import app.upgrade.SoftwareRequests;
import app.util.HexUtils;
import app.room.ui.ActionClickListener;
import app.room.ui.RoomOverviewAdapter;
import app.room.ui.SettingsClickListener;
import app.util.AppHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes callbacks from several sources: AccountsApi answers arrive through onResponse and
 * onLoginRequired, and MqttManager reports through onConnectionChanged and onConnectionUnavailable
 * once onResume registers this activity with setUiCallback.
 */
public class RoomOverviewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ApiCallback, ConnectionStateListener, DialogCallback, DialogListener, ActivityHost {

    /**
     * The value 0 matches no branch in sendRequest, so a step of 0 sends nothing; requestStep
     * starts at this value.
     */
    public static final int STEP_NONE = 0;

    /**
     * Null until onResume gets the singleton, and set back to null by releaseMqtt.
     */
    public MqttManager mqttManager = null;
    public AppDataStore dataStore = null;
    public AccountsApi accountsApi = null;
    public DrawerLayout drawerLayout;
    public RoomOverviewAdapter roomAdapter = null;
    public SharedPreferences preferences = null;
    public LoadingDialog loadingDialog;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
     * against it.
     */
    public long lastBackPressTime = 0;
    // Current step of the database synchronisation request chain
    public int requestStep = 0;
    public AppCompatImageView connectionStateImage;

    public final void connectMqtt() {
        // Connects only when online and not already connected. A user without a hex username first
        // fetches the account via step 11; that response calls connectMqtt again.
        if (HexUtils.isNetworkAvailable() && !mqttManager.isConnected()) {
            UserAccount myUser = dataStore.getCurrentUserOrDefault();
            if (myUser != null && HexUtils.isHex(myUser.username)) {
                mqttManager.applyConfig(myUser);
            } else {
                requestStep = 11;
                sendRequest();
            }
        }
    }

    /**
     * The null check lets repeated calls do nothing: logout calls this and then finish, and the
     * onDestroy that follows calls it again, finds mqttManager null and skips the block.
     */
    public final void releaseMqtt() {
        if (mqttManager != null) {
            // Clearing both singleton references makes the next getInstance calls build new
            // objects, so a later session starts without the previous account's data.
            AppDataStore.instance = null;
            MqttManager manager = mqttManager;
            // Disconnects while holding the manager's lock, the same lock logout takes for its
            // unsubscribe, so the two cannot interleave.
            synchronized (manager) {
                manager.session.disconnect();
            }
            MqttManager.instance = null;
            mqttManager = null;
        }
    }

    /**
     * Needs mqttManager to be set, which onResume does; the lock is taken on it straight away.
     */
    public final void logout() {
        MqttManager manager = mqttManager;
        synchronized (manager) {
            DeviceSession connection = manager.session;
            // The MQTT multi-level wildcard "#" after the prefix covers every topic below it, so
            // one unsubscribe drops all of the account's subscriptions.
            String topic = AppHelper.buildTopicPrefix() + "#";
            // Unsubscribes only when a client exists and is connected; otherwise it goes straight
            // to the release.
            if (connection.client != null && connection.isConnected()) {
                connection.client.unsubscribe(topic);
            }
        }
        releaseMqtt();
        // Removes the stored user name and password entries, so they are no longer there for a
        // later login.
        getApplicationContext().getSharedPreferences("SecurePreferences", MODE_PRIVATE).edit().remove("aliasUserNameCometWifi").apply();
        getApplicationContext().getSharedPreferences("SecurePreferences", MODE_PRIVATE).edit().remove("aliasUserPasswordCometWifi").apply();
        // Finishing after starting LoginActivity keeps the back key from returning to this screen.
        startActivity(new Intent(RoomOverviewActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Picks step 1 when a token exists and has enough time left, and step 10 to log in again
     * otherwise. With no token, the path is step 10, then the token answer, then step 11, then the
     * "user" answer, which calls this again and now gets step 1.
     */
    public final void startSynchronisation() {
        if (HexUtils.isNetworkAvailable()) {
            requestStep = dataStore.getAuthTokenOrDefault() != null && dataStore.getAuthTokenOrDefault().hasEnoughTimeLeft() ? 1 : 10;
            sendRequest();
        } else {
            // Offline: nothing is requested, and only a status dialog tells the user.
            AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.smartphone_not_connected), null);
        }
    }

    /**
     * Steps 1 to 7 form the synchronisation chain, 10 is the login and 11 fetches the user; any
     * other value, such as 0, 8 or 9, sends nothing.
     */
    public final void sendRequest() {
        if (1 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_groups");
        } else if (2 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_group_managements");
        } else if (3 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_room_profiles");
        } else if (4 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_device_groups");
        } else if (5 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_device_managements");
        } else if (6 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_all_device_profiles");
        } else if (7 == requestStep) {
            // The only step sent through enqueueRequest, with headers built from the current
            // token; it needs a token in the data store, which steps 1 to 6 have already used.
            accountsApi.enqueueRequest(0, SoftwareRequests.listUrl("https://accounts-v5.cloud.example/get_sw_all", "0012"),
                    SoftwareRequests.authorizationHeaders(AppDataStore.getInstance().getAuthTokenOrDefault().getToken()), null);
        } else if (10 == requestStep) {
            String logInNameDefaultUser = SecureStorage.getSecureValue(RoomOverviewActivity.this, "aliasUserNameCometWifi");
            String logInPasswordDefaultUser = SecureStorage.getSecureValue(RoomOverviewActivity.this, "aliasUserPasswordCometWifi");
            // If either stored value is empty, nothing is sent and the chain stops at this point.
            if (!TextUtils.isEmpty(logInNameDefaultUser) && !TextUtils.isEmpty(logInPasswordDefaultUser)) {
                accountsApi.login(logInNameDefaultUser, logInPasswordDefaultUser);
            }
        } else if (11 == requestStep) {
            accountsApi.getResource("https://accounts-v5.cloud.example/get_self");
        }
    }

    /**
     * Shows the update dialog only when either reported version differs from the last one saved.
     * With the defaults stored and a reported base version of 5.0, the dialog appears and 5.0 is
     * saved, so a later sync that reports 5.0 again shows nothing.
     */
    public final void showSoftwareUpdateHint(UserAccount versions) {
        String lastBaseVersion = preferences.getString("infoZuNeuemUpdateBasis", "4.9");
        String lastRadioVersion = preferences.getString("infoZuNeuemUpdateFunk", "2.4.0.3");
        // TextUtils.equals treats null as unequal to any stored text, so a null version in the
        // answer also shows the dialog.
        if (!TextUtils.equals(lastBaseVersion, versions.stm8Version)
                || !TextUtils.equals(lastRadioVersion, versions.da16200Version)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(RoomOverviewActivity.this);
            View view = LayoutInflater.from(RoomOverviewActivity.this).inflate(R.layout.alert_sw_update, null, false);
            builder.setView(view);

            AppCompatTextView updateButton = view.findViewById(R.id.software_update_weiter_text_view);
            AppCompatTextView cancelButton = view.findViewById(R.id.software_update_abbrechen_text_view);
            AppCompatTextView moreInfoButton = view.findViewById(R.id.mehr_infos_text_view);
            Dialog dlg = builder.create();
            // Not cancelable and ignores touches outside, so only the three buttons in the layout
            // act on it.
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            updateButton.setOnClickListener(new ActionClickListener(3, RoomOverviewActivity.this, dlg));
            moreInfoButton.setOnClickListener(new SettingsClickListener(2, RoomOverviewActivity.this, dlg));
            cancelButton.setOnClickListener(new IndexedClickListener(12, dlg));
            dlg.show();

            // The versions are saved as soon as the dialog is shown, whichever button the user
            // later presses.
            preferences.edit().putString("infoZuNeuemUpdateBasis", versions.stm8Version).apply();
            preferences.edit().putString("infoZuNeuemUpdateFunk", versions.da16200Version).apply();
        }
    }

    @Override
    public final void onResponse(JSONObject message) {
        // Any answer whose JSON text contains "token" is handled as the login result before the
        // key dispatch; the token is stored and step 11 asks for the own user.
        if (message.toString().contains("token")) {
            String token = AppHelper.parseMessageToken(message).second;
            AuthToken authToken = new AuthToken(token);
            dataStore.authToken = authToken;
            requestStep = 11;
            sendRequest();
            return;
        }
        // Only the first key decides the branch, and requestStep is not read, so the chain keeps
        // going even if connectMqtt sets the step to 11 in between.
        JSONArray names = message.names();
        if (names != null && names.length() > 0) {
            try {
                String key = names.getString(0);
                DeviceGroupParser parser = new DeviceGroupParser();

                if (TextUtils.equals(key, "groups")) {
                    // Success moves on to group managements. On failure the adapter gets all
                    // rooms, and the code falls through to dismiss the loading dialog.
                    if (parser.parseGroups(message)) {
                        requestStep = 2;
                        sendRequest();
                        return;
                    }
                    roomAdapter.setRooms(dataStore.rooms);
                } else if (TextUtils.equals(key, "group_managements")) {
                    if (parser.parseGroupManagements(message)) {
                        // With no room that has a mode, all rooms are shown and the chain ends
                        // here; otherwise only rooms with a mode are shown and room profiles come
                        // next. A failed parse falls through to the dismiss below without updating
                        // the adapter.
                        if (dataStore.getRoomsWithMode().size() <= 0) {
                            roomAdapter.setRooms(dataStore.rooms);
                            loadingDialog.dismissSafely();
                            return;
                        }
                        roomAdapter.setRooms(dataStore.getRoomsWithMode());
                        requestStep = 3;
                        sendRequest();
                        return;
                    }
                } else if (TextUtils.equals(key, "room_profiles")) {
                    boolean parsed = false;
                    try {
                        ArrayList<RoomProfile> roomProfiles = new ArrayList<>();
                        JSONArray jsonArray = message.getJSONArray("room_profiles");
                        // A single bad entry throws and leaves the stored schedules as they were,
                        // and the chain then stops.
                        for (int index = 0; index < jsonArray.length(); index++) {
                            roomProfiles.add(AppHelper.parseRoomProfile(jsonArray.getJSONObject(index)));
                        }
                        AppDataStore store = parser.cache;
                        // Clearing before the new list is assigned also empties the old list
                        // object for any code that still holds it.
                        store.schedules.clear();
                        store.schedules = roomProfiles;
                        parsed = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!parsed) {
                        loadingDialog.dismissSafely();
                        return;
                    }
                    requestStep = 4;
                    sendRequest();
                    return;
                } else if (TextUtils.equals(key, "device_groups")) {
                    // A failed parse ends the chain and closes the loading dialog.
                    if (!parser.parseDeviceGroups(message)) {
                        loadingDialog.dismissSafely();
                        return;
                    }
                    requestStep = 5;
                    sendRequest();
                    return;
                } else if (TextUtils.equals(key, "device_managements")) {
                    // The parse result is ignored, so the chain always goes on to device profiles.
                    parser.parseDeviceManagements(message);
                    requestStep = 6;
                    sendRequest();
                    return;
                } else if (TextUtils.equals(key, "device_profiles")) {
                    // Unlike room profiles, a parse failure here leaves the stored profiles as
                    // they were and still goes on to step 7.
                    try {
                        JSONArray jsonArray = message.getJSONArray("device_profiles");
                        ArrayList<DeviceProfile> deviceProfiles = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            deviceProfiles.add(AppHelper.parseDeviceProfile(jsonArray.getJSONObject(index)));
                        }
                        AppDataStore store = parser.cache;
                        store.deviceProfiles.clear();
                        store.deviceProfiles = deviceProfiles;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestStep = 7;
                    sendRequest();
                    return;
                } else if (TextUtils.equals(key, "sw_versions")) {
                    // Last link of the chain: no new step is set, and the code falls through to
                    // dismiss the loading dialog after the update hint.
                    parser.cache.latestVersions = AppHelper.parseSwVersions(message);
                    UserAccount defaultUser = AppDataStore.getInstance().latestVersions;
                    // Passes an empty UserAccount when the store has no versions, so the hint
                    // method always gets an object.
                    showSoftwareUpdateHint(defaultUser == null ? new UserAccount() : defaultUser);
                } else if (TextUtils.equals(key, "user")) {
                    // The notification token is read before the response is parsed, and the new
                    // account carries it over.
                    String notificationToken = dataStore.getCurrentUserOrDefault().notificationToken;
                    try {
                        JSONObject jsonObject = message.getJSONArray("user").getJSONObject(0);
                        UserAccount account;
                        try {
                            String userPublicId = jsonObject.getString("user_public_id");
                            String mail = jsonObject.getString("mail");
                            String mqttPassword = jsonObject.getString("mqtt_password");
                            String mqttUsername = jsonObject.getString("mqtt_username");
                            jsonObject.getString("notification");
                            // Any missing field throws, and the current user becomes null.
                            account = new UserAccount(userPublicId, mail, mqttPassword, mqttUsername, notificationToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            account = null;
                        }
                        parser.cache.currentUser = account;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // By now the token is stored, so this synchronisation starts at step 1;
                    // connectMqtt then uses the new account or, if it has no hex user name, asks
                    // for the user once more.
                    startSynchronisation();
                    connectMqtt();
                    return;
                } else {
                    // Any other first key is handled as a failed session: the stored credentials
                    // are blanked and the login screen opens, unless encryption fails, in which
                    // case the screen stays.
                    try {
                        SecureStorage.putSecureValue(this, "aliasUserNameCometWifi", "");
                        SecureStorage.putSecureValue(this, "aliasUserPasswordCometWifi", "");
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    } catch (CryptoException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Reached after a failed groups or group managements parse and after the software
                // versions, so the loading dialog opened in onCreate is closed when the chain
                // ends.
                loadingDialog.dismissSafely();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by AccountsApi when it needs a new login; step 10 logs in with the stored
     * credentials.
     */
    @Override
    public final void onLoginRequired() {
        requestStep = 10;
        sendRequest();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_overview);
        Toolbar toolbar;
        ActionBarDrawerToggle toggle;
        RecyclerView recyclerView;

        /* View initialization */
        drawerLayout = findViewById(R.id.raumauswahl_drawer_layout);
        connectionStateImage = findViewById(R.id.connection_state_image);
        recyclerView = findViewById(R.id.room_overview_recycler_view);

        preferences = getSharedPreferences("org.fenbevio.wifiSmartLiving", MODE_PRIVATE);
        loadingDialog = new LoadingDialog(this);
        toolbar = findViewById(R.id.raumauswahl_toolbar);
        toolbar.setTitle(R.string.home_ueberschrift_wort);
        toolbar.setSubtitle(R.string.raum_uebersicht);
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        roomAdapter = new RoomOverviewAdapter(this);
        // A span count of 1 lays the rooms out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(roomAdapter);

        toggle = new ActionBarDrawerToggle(RoomOverviewActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Register the toggle as drawer listener
        drawerLayout.addDrawerListener(toggle);
        // Sync the toggle indicator with the current drawer state
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.room_summary_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu drawerMenu = navigationView.getMenu();

        SpannableString spannableString;
        // Each section title gets a color span over its whole length; the logout item below uses
        // the error color.
        spannableString = new SpannableString(drawerMenu.findItem(R.id.main_menu_title_instruction).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tuerkies, null)), 0, spannableString.length(), 0);
        drawerMenu.findItem(R.id.main_menu_title_instruction).setTitle(spannableString);

        spannableString = new SpannableString(drawerMenu.findItem(R.id.main_menu_title_management).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tuerkies, null)), 0, spannableString.length(), 0);
        drawerMenu.findItem(R.id.main_menu_title_management).setTitle(spannableString);

        spannableString = new SpannableString(drawerMenu.findItem(R.id.main_menu_title_help).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tuerkies, null)), 0, spannableString.length(), 0);
        drawerMenu.findItem(R.id.main_menu_title_help).setTitle(spannableString);

        spannableString = new SpannableString(drawerMenu.findItem(R.id.main_menu_title_account).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tuerkies, null)), 0, spannableString.length(), 0);
        drawerMenu.findItem(R.id.main_menu_title_account).setTitle(spannableString);

        spannableString = new SpannableString(drawerMenu.findItem(R.id.main_menu_item_logout).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_farbe, null)), 0, spannableString.length(), 0);
        drawerMenu.findItem(R.id.main_menu_item_logout).setTitle(spannableString);

        // The same store the rest of the app reaches through getInstance; after releaseMqtt clears
        // the instance, a new activity gets a new store.
        dataStore = AppDataStore.getInstance();

        // Tapping the create room area is handled by IndexedClickListener with this activity.
        findViewById(R.id.erstelle_neuen_raum_relative_layout).setOnClickListener(new IndexedClickListener(7, this));

        /* Permission checking */
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The loading dialog is shown only here, and onResponse closes it when the chain ends
            // or fails.
            loadingDialog.showLoading("Synchronisation mit der Datenbank...");
        } else {
            // Asks for both location permissions under request code 100 when either rationale
            // check returns false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise two presses within 2000 ms finish: a press at 0
     * shows the toast and saves the time, a press at 1500 finishes, and a press at 2500 would show
     * the toast again.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (System.currentTimeMillis() - lastBackPressTime <= 2000L) {
                    finish();
                    return super.onKeyDown(keyCode, keyEvent);
                } else {
                    Toast.makeText(this, R.string.schliesse_app_text, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        }
        // Every other key, and a back press that only shows the toast or closes the drawer,
        // returns false.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both are created only once, so their state carries over from one pause and resume to the
        // next.
        if (accountsApi == null)
            accountsApi = new AccountsApi(this, this);

        if (mqttManager == null)
            mqttManager = MqttManager.getInstance();

        // Sends connection callbacks to this activity so the indicator follows later changes.
        mqttManager.setUiCallback(this);
        if (!mqttManager.isConnected()) {
            connectMqtt();
        }
        // Reflects the state at this moment only. Later changes arrive through
        // onConnectionChanged.
        if (mqttManager.isConnected()) {
            runOnUiThread(() -> connectionStateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_done_white_24dp, getTheme())));
        } else {
            runOnUiThread(() -> connectionStateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_off_white_24dp, getTheme())));
        }

        // Runs on every resume, so the room data is fetched again each time the screen comes back.
        startSynchronisation();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_device_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the connection and both singletons when the activity ends.
        releaseMqtt();
    }

    @Override
    public final void onDialogCancelled() {
    }

    @Override
    public final void onConnectionChanged(boolean isConnected) {
        // The callback can come from any thread, so the image update is posted to the UI thread.
        if (isConnected)
            this.runOnUiThread(() -> connectionStateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_done_white_24dp, getTheme())));
        else
            this.runOnUiThread(() -> connectionStateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_off_white_24dp, getTheme())));
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Request code 200 comes from the account management screen; only RESULT_OK logs out.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                logout();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Opens the device teach-in screen and then still passes the item to the superclass.
        if (item.getItemId() == R.id.add_new_device_menu_item) {
            Intent intent = new Intent(RoomOverviewActivity.this, NeuesThermostatEinlernenActivity.class);
            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Account management reports a deleted account through request code 200, which logs out.
        if (item.getItemId() == R.id.main_menu_item_account) {
            startActivityForResult(new Intent(RoomOverviewActivity.this, AccountManagerActivity.class), 200);
        } else if (item.getItemId() == R.id.main_menu_item_software) {
            startActivity(new Intent(RoomOverviewActivity.this, SoftwareUpdateOverviewActivity.class));
        } else if (item.getItemId() == R.id.main_menu_item_support) {
            startActivity(new Intent(RoomOverviewActivity.this, SupportActivity.class));
        } else if (item.getItemId() == R.id.main_menu_item_new_device) {
            startActivity(new Intent(RoomOverviewActivity.this, NeuesThermostatEinlernenActivity.class));
        } else if (item.getItemId() == R.id.main_menu_item_logout) {
            // Returns before closing the drawer, because logout already finishes the activity.
            logout();
            return true;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public final void onConnectionUnavailable() {
        // No usable MQTT account: the screen shows the offline state.
        runOnUiThread(() -> connectionStateImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_off_white_24dp, getTheme())));
    }
}
