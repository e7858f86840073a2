/*
 * Holds shared room-settings state, namely thermostats, device profiles, room profiles and current
 * setting values, and pushes changes to devices over MQTT and to the accounts service over HTTP. A
 * command prefix selects which value is encoded as hex. For every prefix but A0, sendCommand first
 * stores that hex in the matching room's profileData and uploads it through updateRoomProfile,
 * then broadcastValue publishes it to each thermostat. syncDevices aligns the B0 value across
 * device profiles, and updatePendingProfiles publishes the weekly day profiles. The fields are
 * public and filled by callers, so the lists and setting objects a method reads must be assigned
 * before it runs.
 */
package app.settings;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.account.RoomSettingValues;
import app.callback.ProfileListener;
import app.cloud.AccountsApi;
import app.model.Device;
import app.model.RoomProfile;
import app.model.DeviceProfile;
import app.mqtt.MqttManager;
import app.ui.HeatingProfileFragment;
import app.util.HexUtils;

import java.util.ArrayList;
import java.util.List;

public final class RoomSettingsManager {

    /**
     * Per-device records whose value field holds the B0 setting; syncDevices reads and rewrites
     * these.
     */
    public  ArrayList<DeviceProfile> deviceProfiles;
    /**
     * Every broadcast targets these devices, and syncDevices takes element 0 as the source serial.
     */
    public  ArrayList<Device> thermostats;
    public static RoomSettingsManager instance = null;
    /**
     * Consulted only by updatePendingProfiles, which closes a dialog when this is a
     * HeatingProfileFragment.
     */
    public ProfileListener profileListener;
    public SwitchTimeList timeSettings;
    public ArrayList<Device> holidays;
    /**
     * Room profiles keyed by profileId, which equals a command prefix such as A0 or B0;
     * profileData keeps the last stored hex for that prefix.
     */
    public ArrayList<RoomProfile> rooms;
    public HeatingSettings holiday;
    public OperatingSettings status;
    /**
     * Starts null, so A0, A2 and A5 commands need it assigned first.
     */
    public RoomSettingValues thermostatValues = null;

    public final AccountsApi httpClient;
    public final MqttManager mqttManager;

    /**
     * Returns each profile's deviceId in list order.
     */
    public final ArrayList<String> getDeviceIds() {
        ArrayList ids= new ArrayList();
        for(Device item: this.thermostats){
            ids.add(item.deviceId);
        }
        return ids;
    }
    /**
     * Prefixes other than A0, A2, A3, A5 and A7 do nothing.
     */
    public final void sendCommand(String prefix) {
        String hex = "";
        if (TextUtils.equals(prefix, "A0")) {
            // Integer.toHexString gives bare digits, for example 21 becomes "15", before padHex is
            // applied.
            hex = HexUtils.padHex(Integer.toHexString(this.thermostatValues.setTemperature));
            this.broadcastValue(prefix, hex);
        } else if (TextUtils.equals(prefix, "A7")) {
            updateRoomProfile(prefix);
            hex = this.holiday.encode();
            this.broadcastValue(prefix, hex);
        } else if (TextUtils.equals(prefix, "A5")) {
            updateRoomProfile(prefix);
            hex = this.thermostatValues.pairHex();
            this.broadcastValue(prefix, hex);
        }
        else if (TextUtils.equals(prefix, "A3")) {
            this.updateRoomProfile(prefix);

            OperatingSettings settings = this.status;
            // updateRoomProfile has already OR-ed the flag bits into a. The payload is byte a,
            // byte b and six zero digits, and a and b are cleared only after it is built. The room
            // profile stores bytes a and c, while this broadcast carries a and b.
            String payload = HexUtils.toHexByte(settings.a) + HexUtils.toHexByte(settings.b) + "000000";
            settings.a = 0;
            settings.b = 0;
            this.broadcastValue(prefix, payload);
        } else if (TextUtils.equals(prefix, "A2")) {
            this.updateRoomProfile(prefix);
            // For example, hour 10 gives "a" from toHexString, which is then padded and
            // upper-cased.
            hex = HexUtils.padHex(Integer.toHexString(this.thermostatValues.hour)).toUpperCase();
            this.broadcastValue(prefix, hex);
        }

    }

    /**
     * Sends one publish per thermostat, addressed by its deviceId; with no thermostats nothing is sent.
     */
    public final void broadcastValue(String prefix, String hex){
        //noinspection ForLoopReplaceableByForEach
        for(int i=0;i < this.thermostats.size(); i++){

            // The same prefix and payload go to each thermostat; only the deviceId changes.
            mqttManager.publish(prefix, this.thermostats.get(i).deviceId, hex);
        }
    }
    /**
     * Finds the room with profileId equal to the prefix and sets its profileData. If no room
     * matches, it returns without uploading.
     */
    public final void updateRoomProfile(String prefix) {
        // Each branch that fails to find a room returns early, so room and hex are always assigned
        // when the upload below runs.
        int index;
        RoomProfile room;
        String hex;
        if (TextUtils.equals(prefix, "A0")) {
            index = this.indexOfRoom(prefix);
            // indexOfRoom returns -1 for a missing prefix, which this range check rejects.
            if (index >= 0 && index < this.rooms.size()) {
                room = this.rooms.get(index);
                // sendCommand does not route A0 here; this branch stores setTemperature as one
                // upper-cased hex byte.
                hex = HexUtils.toHexByte(this.thermostatValues.setTemperature);
                room.profileData = hex.toUpperCase();
            } else {
                return;
            }
        } else if (TextUtils.equals(prefix, "A3")) {
            index = this.indexOfRoom(prefix);
            if (index >= 0 && index < this.rooms.size()) {
                room = this.rooms.get(index);
                OperatingSettings set = this.status;

                // Bits are only ever set here, never cleared. A flag switched off therefore stays
                // in a until sendCommand resets a to 0 after broadcasting.
                StringBuilder builder = new StringBuilder();
                // flags are added to the bits already set
                if(set.daylightSaving) { set.a |= OperatingSettings.DAYLIGHT_SAVING; }
                if(set.manual) { set.a |= OperatingSettings.MANUAL; }
                if(set.displayRotated) { set.a |= OperatingSettings.ROTATE;}
                if(set.keyLock) { set.a |= OperatingSettings.LOCK;}

                builder.append(HexUtils.toHexByte(set.a)).append(HexUtils.toHexByte(set.c));
                hex = builder.toString();
                room.profileData = hex.toUpperCase();
            } else {
                return;
            }
        } else if (TextUtils.equals(prefix, "A7")) {
            index = this.indexOfRoom(prefix);
            if (index >= 0 && index < this.rooms.size()) {
                room = this.rooms.get(index);
                hex = this.holiday.encode();
                room.profileData = hex.toUpperCase();
            } else {
                return;
            }
        } else if (!TextUtils.equals(prefix, "A5")) {
            if (TextUtils.equals(prefix, "A2")) {
                index = this.indexOfRoom(prefix);
                if (index >= 0 && index < this.rooms.size()) {
                    room = this.rooms.get(index);
                    room.profileData = HexUtils.padHex(Integer.toHexString(this.thermostatValues.hour)).toUpperCase();
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            index = this.indexOfRoom(prefix);
            if (index >= 0 && index < this.rooms.size()) {
                room = this.rooms.get(index);
                hex = this.thermostatValues.pairHex();
                room.profileData = hex.toUpperCase();
            } else {
                return;
            }
        }
        // Reached only when a branch updated a room; room.deviceId selects the resource to
        // update.
        this.httpClient.putResource("https://accounts-v5.vendor.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
        return;
    }


    /**
     * Returns the index of the first room whose profileId matches, or -1.
     */
    public final int indexOfRoom(String prefix) {
        int notFound = -1;

        for(int i = 0; i < this.rooms.size(); ++i) {
            if (TextUtils.equals(prefix, this.rooms.get(i).profileId)) {
                return i;
            }
        }
        return notFound;
    }

    public final String getValueFor(String prefix) {
        int index = this.indexOfRoom(prefix);
        // If no room has this profileId the result is "FF".
        return index != -1 ? (this.rooms.get(index)).profileData : "FF";
    }

    /**
     * Does nothing unless there are at least two thermostats. If the B0 value is "#", the first
     * profile's deviceId is the new value for every device and the B0 room. Otherwise the stored
     * value is pushed to every device whose value differs.
     */
    public final void syncDevices() {
        if (this.thermostats.size() > 1) {
            Device firstProfile = this.thermostats.get(0);

            // With no B0 room, value is "FF", so the else branch sends "SFF" to every device
            // profile whose value is not "FF".
            String value = this.getValueFor("B0");
            if (TextUtils.equals(value, "#")) {
                String sn = firstProfile.deviceId;
                String payload  = "";

                // This branch publishes to every device profile, whatever its current value. The
                // thermostats list only gates entry and supplies the serial.
                for(int i=0; i < this.deviceProfiles.size(); i++){

                    DeviceProfile item = this.deviceProfiles.get(i);

                    String serial = item.deviceId;
                    payload = "S" + sn;
                    mqttManager.publish("B0", serial, payload);
                    // The value is set before the upload so the request body carries the new
                    // serial.
                    item.value = sn;


                    String resource = item.id;
                    httpClient.putResource("https://accounts-v5.vendor.example/update_device_profile", resource, HexUtils.buildDeviceBody(item.deviceId, item));

                }
                // value can be "#" only when getValueFor found a B0 room, so this index is not -1.
                RoomProfile b0Room = this.rooms.get(this.indexOfRoom("B0"));

                b0Room.profileData = sn.toUpperCase();
                httpClient.putResource("https://accounts-v5.vendor.example/update_room_profile", b0Room.id, HexUtils.roomProfileToJson(b0Room));


            } else {
                int j = 0;
                for(int size = this.deviceProfiles.size(); j < size; ++j) {
                    DeviceProfile item = this.deviceProfiles.get(j);
                    if (!TextUtils.equals(item.getValue(), value)) {
                        String sn =   (this.deviceProfiles.get(j)).deviceId;
                        // For example, a stored value "12" is sent as "S12" on B0 to each device
                        // that differs.
                        String payload = "S"+value;
                        this.mqttManager.publish("B0",sn,payload);
                        (this.deviceProfiles.get(j)).value = value;
                        // The upload follows the local update, so the body holds the newly pushed
                        // value.
                        httpClient.putResource("https://accounts-v5.vendor.example/update_device_profile", item.id, HexUtils.buildDeviceBody(item.deviceId, item));
                    }
                }

            }

        }

    }

    /**
     * Publishes the seven encoded day profiles, day 0 as A8 through day 6 as AE, to every thermostat.
     * It runs off the main thread; once all are sent, the registered heating profile page closes
     * its loading dialog through the main-thread handler.
     */
    public final void updatePendingProfiles(List<String> dayProfiles, Handler handler) {
        String[] codes = {"A8", "A9", "AA", "AB", "AC", "AD", "AE"};
        // Stops at the shorter of the seven codes and the list: extra entries are ignored, and
        // with fewer entries the later days are not sent.
        for (int i = 0; i < codes.length && i < dayProfiles.size(); i++) {
            this.broadcastValue(codes[i], dayProfiles.get(i));
        }

        // Captured before posting, so the runnable uses the listener registered at this moment.
        final ProfileListener listener = this.profileListener;
        // Posted only after every publish call has returned; the dismissal runs on the handler's
        // thread.
        handler.post(() -> {
            if (listener instanceof HeatingProfileFragment) {
                ((HeatingProfileFragment) listener).notifier.dismissSafely();
            }
        });
    }

    /**
     * Creates the instance on the first call and logs at error level whenever it does.
     */
    public static RoomSettingsManager getInstance() {

        if( instance == null) {

            Log.e("RoomSettingsSingelton", "yy getInstance()");

            instance = new RoomSettingsManager();

        }
        return instance;
    }

    /**
     * The mqttManager field holds MqttManager's shared instance, which is used for all publishes.
     */
    public RoomSettingsManager() {
        this.httpClient = new AccountsApi(null, null);
        this.mqttManager = MqttManager.getInstance();
    }
}
