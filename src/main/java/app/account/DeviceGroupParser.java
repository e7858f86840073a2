/*
 * Turns server JSON responses into model lists and swaps them into the shared AppDataStore
 * singleton. Each method reads one named array and builds a fresh list. It then clears the store's
 * old list and assigns the new one. parseDeviceManagements drops repeated device ids, and
 * parseGroupManagements keeps only entries with role "10". A JSONException on the outer array
 * skips the swap, so the store keeps its previous list.
 */
package app.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Device;
import app.model.DeviceLink;
import app.model.GroupEntry;
import app.model.Group;
import app.settings.AppDataStore;
import app.util.AppHelper;

public final class DeviceGroupParser {
    /**
     * The AppDataStore singleton fetched once at construction; all four parsers write their
     * results into its lists.
     */
    public final AppDataStore cache;

    public DeviceGroupParser() {
        AppDataStore appDataStore = AppDataStore.getInstance();
        this.cache = appDataStore;
    }

    public final boolean parseDeviceGroups(JSONObject response) {
        try {
            ArrayList<DeviceLink> items = new ArrayList<>();
            JSONArray deviceGroups = response.getJSONArray("device_groups");
            for(int i = 0, size = deviceGroups.length();
                i < size; i++) {
                JSONObject entry = deviceGroups.getJSONObject(i);

                DeviceLink deviceLink = new DeviceLink();
                try {
                    // The value is discarded, but a missing dg_public_id throws here, so mac and
                    // group_id are never read and the link is added with both fields unset.
                    entry.getString("dg_public_id");

                    deviceLink.deviceId = entry.getString("mac");
                    deviceLink.groupId = entry.getString("group_id");
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // Entries whose fields failed to parse are still added, so the list length always
                // equals the array length.
                items.add(deviceLink);
            }

            AppDataStore cache = this.cache;

            // Clearing the old list empties it for any other holder of that same list object, not
            // only for the store.
            cache.items.clear();
            cache.items = items;

            // Returns true even for an empty array, unlike parseGroups and parseGroupManagements.
            return true;
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public final boolean parseGroups(JSONObject response) {
        ArrayList<Group> groups = new ArrayList<>();
        try {
            JSONArray entries = response.getJSONArray("groups");
            // An empty groups array returns false and leaves cache.groups untouched.
            if(entries.length() > 0) {
                for(int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);

                    Group group = new Group();

                    try {
                        // A missing value leaves it and the values after it
                        // unset.
                        group.groupPublicId = entry.getString("group_public_id");
                        group.userPublicId = entry.getString("user_public_id");
                        group.ownGroup = entry.getString("own_group");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    groups.add(group);
                }

                AppDataStore cache = this.cache;

                cache.groups.clear();
                cache.groups = groups;

                return true;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void parseDeviceManagements(JSONObject response) {
        Objects.toString(response);

        try {
            JSONArray managements = response.getJSONArray("device_managements");

            ArrayList<Device> devices = new ArrayList<>();
            for(int i = 0, size = managements.length(); i < size; i++) {
                Device device = AppHelper.parseDeviceInfo(managements.getJSONObject(i));

                boolean contains = false;
                // Linear scan of the devices kept so far, so the first occurrence of an id wins;
                // ids A, B, A yield [A, B]. TextUtils.equals treats two null ids as equal, so only
                // one device with a null id survives.
                for(int j = 0, size2 = devices.size(); j < size2; j++) {
                    if(TextUtils.equals(devices.get(j).deviceId, device.deviceId)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    devices.add(device);
                }
            }

            AppDataStore cache = this.cache;
            cache.thermostats.clear();
            // Runs only after every entry parsed, so a JSONException partway through leaves
            // cache.thermostats as it was; there is no return value to signal that.
            cache.thermostats = devices;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean parseGroupManagements(JSONObject response) {
        ArrayList<GroupEntry> rooms = new ArrayList<>();
        try {
            JSONArray managements = response.getJSONArray("group_managements");
            // An empty array returns false and leaves cache.rooms untouched.
            if(managements.length() > 0) {
                for(int i = 0; i < managements.length(); i++) {
                    JSONObject entry =
                            managements.getJSONObject(i);
                    GroupEntry room = AppHelper.parseGroupInfo(entry);
                    // Only an exact "10" role is kept; if no entry matches, the store still
                    // receives an empty list and the method returns true.
                    if(TextUtils.equals(room.role, "10")) {
                        rooms.add(room);
                    }
                }

                AppDataStore cache = this.cache;

                cache.rooms.clear();
                cache.rooms = rooms;

                return true;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
