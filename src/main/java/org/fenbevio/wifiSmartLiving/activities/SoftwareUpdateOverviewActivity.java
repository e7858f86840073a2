/*
 * Lists the "0012"-type devices whose firmware on either data point differs from the latest known
 * versions, and rebuilds that list on every resume. onCreate sets up the toolbar, the connection
 * icon and an UpdatableDevicesAdapter inside the RecyclerView. onResume registers this screen as
 * the MqttManager UI callback and sets the icon. It then pairs each device's B2 and B1 profiles
 * from getProfiles and compares each against softwareInfo through isVersionCurrent. The screen
 * ends in one of three states: the filled list, an info text saying everything is current, or an
 * info text saying no device exists. onConnectionChanged keeps the icon in step afterwards.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.room.ui.UpdatableDevicesAdapter;

import base.BaseActivity;

import app.callback.ConnectionStateListener;

import app.settings.AppDataStore;

import app.model.Device;
import app.model.DeviceProfile;
import app.model.UpdateItem;
import app.model.UserAccount;

import app.mqtt.MqttManager;

import java.util.ArrayList;

import org.fenbevio.cometwifidatabase.R;

import app.listener.ClickListener;

public class SoftwareUpdateOverviewActivity extends BaseActivity implements ConnectionStateListener {
    /**
     * Set in onCreate, which the activity lifecycle runs before onResume, so onResume and
     * getProfiles can read thermostats and deviceProfiles from it.
     */
    public AppDataStore dataStore = null;
    public AppCompatImageView connectionStateImage;
    /**
     * Holds the latest versions from the data store, or an empty UserAccount when none are stored
     * yet; it is refreshed on each resume and handed to the adapter.
     */
    public UserAccount softwareInfo;
    public UpdatableDevicesAdapter adapter;
    public RecyclerView recyclerView;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final void onResume() {
        super.onResume();
        MqttManager.getInstance().setUiCallback(this);
        // Reads the current state on every resume so the icon is right when the screen returns;
        // later changes arrive through onConnectionChanged.
        if (MqttManager.getInstance().isConnected())
        {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        }
        else
        {
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
        }

        UserAccount latestVersions = AppDataStore.getInstance().latestVersions;
        // Falling back to an empty account keeps isVersionCurrent from dereferencing null.
        softwareInfo = latestVersions == null ? new UserAccount() : latestVersions;
        ArrayList<Device> devices = dataStore.thermostats;

        if (devices != null && devices.size() > 0)
        {
            ArrayList<UpdateItem> updateItems = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++)
            {
                // Only devices with type code "0012" are checked; no other device ever appears in
                // the list.
                if (TextUtils.equals(devices.get(i).typeCode, "0012"))
                {
                    String deviceUuid = devices.get(i).deviceId;
                    DeviceProfile[] deviceProfiles = getProfiles(deviceUuid);
                    // A device without both profiles can be neither compared nor updated.
                    if (deviceProfiles[0] == null || deviceProfiles[1] == null)
                        continue;
                    // Example: B2 "1.4" against server "1.4" gives true and B1 "2.0" against
                    // server "2.1" gives false, so the device is listed.
                    boolean isDa16200Current = isVersionCurrent("B2", deviceProfiles[0].getValue());
                    boolean isStm8Current = isVersionCurrent("B1", deviceProfiles[1].getValue());
                    // A device is listed when at least one of its two versions differs. UpdateItem
                    // takes the B1 profile (index 1) before the B2 profile (index 0).
                    if (!isDa16200Current || !isStm8Current)
                        updateItems.add(new UpdateItem(devices.get(i).name,
                                devices.get(i).deviceId, isDa16200Current, isStm8Current,
                                deviceProfiles[1], deviceProfiles[0]));
                }
            }
            if (updateItems.size() != 0)
            {
                // Empties the adapter's previous list, then replaces it with the freshly built
                // one.
                adapter.devices.clear();
                adapter.devices = updateItems;
                adapter.notifyDataSetChanged();
                // Assigned after notifyDataSetChanged, but rows are rebound on a later layout
                // pass, so they still see the new value.
                adapter.softwareInfo = softwareInfo;
                // An earlier resume may have hidden the list behind the info text.
                findViewById(R.id.info_text_view).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                return;
            }
            // Reached when devices exist but none needs an update, none has type "0012", or none
            // has both profiles.
            String text = getResources().getString(R.string.aktuelle_software);
            TextView infoText = findViewById(R.id.info_text_view);
            infoText.setText(text);
            infoText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Reached when the thermostat list is null or empty.
        String text = getResources().getString(R.string.kein_geraet_hinzugefuegt);
        TextView infoText = findViewById(R.id.info_text_view);
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Maps "B1" to stm8Version and "B2" to da16200Version, and treats any other data point as not
     * current. The comparison is exact text, so "1.2" and "1.2.0" differ, and TextUtils.equals
     * counts two nulls as equal.
     */
    public final boolean isVersionCurrent(String dataPoint, String deviceVersion)
    {
        String serverVersion = "";
        if (TextUtils.equals("B1", dataPoint))
        {
            serverVersion = softwareInfo.stm8Version;
        } else if (TextUtils.equals("B2", dataPoint))
        {
            serverVersion = softwareInfo.da16200Version;
        } else return false;

        return TextUtils.equals(deviceVersion, serverVersion);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_update_overview);

        dataStore = AppDataStore.getInstance();

        Toolbar toolbar = findViewById(R.id.software_overview_toolbar);
        toolbar.setTitle(getResources().getString(R.string.software_management));
        toolbar.setSubtitle(R.string.updatebare_geraete);
        setSupportActionBar(toolbar);
        // Navigation taps go to ClickListener with index 6 and this activity.
        toolbar.setNavigationOnClickListener(
                new ClickListener(6, this));
        connectionStateImage = findViewById(R.id.connection_state_image);
        adapter = new UpdatableDevicesAdapter(this);
        recyclerView = findViewById(R.id.updatebare_geraete_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        DividerItemDecoration separator = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(separator);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Collects the B2 (index 0) and B1 (index 1) profiles of the given device.
     */
    private DeviceProfile[] getProfiles(String uuid)
    {
        // A slot stays null when the device has no profile with that code. If several profiles
        // match, the last one in the list wins.
        DeviceProfile[] result = new DeviceProfile[2];
        ArrayList<DeviceProfile> profiles = dataStore.deviceProfiles;
        for (int i = 0; i < profiles.size(); i++)
        {
            DeviceProfile deviceProfile = profiles.get(i);
            if (TextUtils.equals(uuid, deviceProfile.deviceId))
            {
                if (TextUtils.equals(deviceProfile.code, "B2"))
                {
                    result[0] = deviceProfile;
                } else if (TextUtils.equals(deviceProfile.code, "B1"))
                {
                    result[1] = deviceProfile;
                }
            }
        }
        return result;
    }

    /**
     * No action here; the icon changes only in onConnectionChanged and onResume.
     */
    @Override
    public final void onConnectionUnavailable() {

    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        if (connected)
        {
            connectionStateImage.setImageResource(R.drawable.wifi_connected);
        }
        else
            connectionStateImage.setImageResource(R.drawable.wifi_disconnected);
    }
}
