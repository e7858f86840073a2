/*
 * Edits one room, chosen by the name in the "secretGroupId" extra, through two tabs in a bottom
 * navigation bar. onCreate loads the room into the shared ProfileSelector, keeps the entry name in
 * serial and resets loaded. allowCancel later compares against these to decide whether saving
 * needs a server request. Saving sends the room as JSON and closes on reply code 14 or 29.
 * Deleting asks for confirmation; onConfirm then sends a command to each device of the room,
 * requests deletion on the server and removes the room from the local store. onDestroy clears
 * AppState.current.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;

import app.cloud.AccountsApi;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import app.dialog.AlertDialogs;

import app.listener.IndexedClickListener;

import app.model.Device;

import app.mqtt.MqttManager;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.image.RoomImageFragment;
import roomedit.ThermostatFragment;

import app.settings.AppDataStore;
import app.settings.AppState;
import app.settings.ProfileSelector;

import app.util.HexUtils;

import app.util.AppHelper;

public class EditRoomActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, ApiCallback, ConfirmCallback {

    /**
     * ProfileSelector singleton whose fields onCreate resets for the room being edited.
     */
    public ProfileSelector roomState;

    public AccountsApi requestSender;

    /**
     * Tab 0 shows RoomImageFragment; any other value shows ThermostatFragment.
     */
    public static final int DEFAULT_TAB = 0;

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.raum_bearbeiten_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_room);

        Intent intent = getIntent();

        String roomName = intent.getStringExtra("secretGroupId");
        roomState = ProfileSelector.getInstance();
        // The room is looked up by name in the shared AppDataStore, which is also kept in
        // roomState.store.
        roomState.profile = (roomState.store = AppDataStore.getInstance()).findRoomByName(roomName);
        // serial keeps the name as it was on entry, so allowCancel can tell whether the room was
        // renamed.
        roomState.serial = roomName;
        roomState.loaded = false;

        final Toolbar toolbar = findViewById(R.id.raum_bearbeiten_toolbar);
        toolbar.setTitle(R.string.raum_bearbeiten);
        toolbar.setSubtitle(roomName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new IndexedClickListener(3, this));

        AppCompatImageView connectionStateImage = findViewById(R.id.connection_state_image);
        connectionStateImage.setImageDrawable(null);

        BottomNavigationView bottomNavigationView = findViewById(R.id.raum_bearbeiten_bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(this);

        bottomNavigationView.setItemTextColor(buildTextColors());
        bottomNavigationView.setItemIconTintList(buildTextColors());

        showTab(DEFAULT_TAB);

        requestSender = new AccountsApi(this, null);
    }

    public void showTab(int tabNumber) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment is in frameLayout. Each call builds a fresh
        // fragment, so switching tabs never reuses the previous one.
        transaction.replace(R.id.frameLayout, tabNumber == DEFAULT_TAB ? new RoomImageFragment() : new ThermostatFragment(), null);
        transaction.commit();
    }

    public ColorStateList buildTextColors() {
        int normalTextColor = getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        int selectedTextColor = getResources().getColor(R.color.tuerkies, null);
        int disabledTextColor = getResources().getColor(R.color.hintergrund_hell_comet_wifi, null);

        // ColorStateList uses the colour of the first state set that matches, so the order
        // matters. A checked item gets the selected colour even when disabled, and an unchecked
        // disabled item gets the disabled colour. An unchecked enabled item reaches the third row
        // and gets the normal colour.
        int[] colors = {selectedTextColor, disabledTextColor, normalTextColor, normalTextColor};

        int[][] states = {
                {android.R.attr.state_checked},
                {-android.R.attr.state_enabled},
                {-android.R.attr.state_checked},
                {android.R.attr.state_enabled},
        };

        return new ColorStateList(states, colors);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.getInstance();
        // Clears the shared current state when this editor goes away.
        AppState.current = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.raum_einstellungen_bottom_item) {
            showTab(DEFAULT_TAB);
        } else if (item.getItemId() == R.id.thermostate_bottom_item) {
            // Any value other than DEFAULT_TAB opens the thermostat tab.
            showTab(1);
        }
        // Returning true shows the tapped item as selected.
        return true;
    }

    @Override
    public void onConfirm() {
        MqttManager manager = MqttManager.getInstance();
        // findProfiles() is called again on each pass, and every device it returns gets the same
        // A3 command.
        for (int i = 0; i < roomState.findProfiles().size(); i++) {
            Device device = roomState.findProfiles().get(i);
            manager.publish("A3", device.deviceId, "0000100000");
        }

        // Delete room from server
        requestSender.deleteResource("https://accounts-v5.cloud.example/delete_room", roomState.profile.id);

        // Delete room from store
        AppDataStore store = AppDataStore.getInstance();
        // Stays -1 when no room matches, and then nothing is removed; otherwise only the first
        // match is removed. The local entry goes right after the request is issued, without
        // waiting for onResponse.
        int index = -1;

        for (int i = 0; i < store.rooms.size(); i++) {
            if (TextUtils.equals(store.rooms.get(i).id, roomState.profile.id)) {
                index = i;
                break;
            }
        }

        if (index != -1 && index < store.rooms.size()) {
            store.rooms.remove(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.speicher_raum_einstellungen_menu_item) {
            // Unchanged rooms close with RESULT_CANCELED and no request. Otherwise the screen
            // stays open until onResponse sees code 14 or 29.
            if (allowCancel()) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // The whole room is sent as JSON built by HexUtils.toJson, addressed by its id.
                requestSender.putResource("https://accounts-v5.cloud.example/update_group_management", roomState.profile.id, HexUtils.toJson(roomState.profile));
            }

        } else if (item.getItemId() == R.id.entferne_raum_einstellungen_menu_item) {
            AlertDialogs.showDeleteConfirm(EditRoomActivity.this, getResources().getString(R.string.raum_loeschen), EditRoomActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {

        // This is a substring test on the serialized reply; getString throws if "message" appears
        // only inside a value.
        if (response.toString().contains("message")) {

            AppHelper helper = new AppHelper();
            int messageCode = helper.getMessageCode(response.getString("message"));

            // Codes 14 and 29 both close with RESULT_OK; other codes leave the screen open.
            if (14 == messageCode) {
                setResult(RESULT_OK);
                finish();
            } else if (29 == messageCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Returns true if no changes were made.
     *
     * @return true if no changes were made.
     */
    private boolean allowCancel() {
        // Both must hold: the name equals the one kept on entry, and loaded is still false as set
        // in onCreate.
        return TextUtils.equals(roomState.serial, roomState.profile.name)
                && !roomState.loaded;
    }
}
