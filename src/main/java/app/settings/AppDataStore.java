package app.settings;

import android.text.TextUtils;

import app.cloud.AuthToken;
import app.model.Device;
import app.model.RoomProfile;
import app.model.DeviceLink;
import app.model.DeviceProfile;
import app.model.Group;
import app.model.GroupEntry;
import app.model.UserAccount;

import java.util.ArrayList;

public final class AppDataStore {

    public ArrayList<Group> groups;
    public ArrayList<Device> thermostats;
    public ArrayList<DeviceProfile> deviceProfiles;
    public ArrayList<GroupEntry> rooms;
    public UserAccount latestVersions;
    public UserAccount currentUser = null;
    public AuthToken authToken;
    public static AppDataStore instance = null;
    public ArrayList<DeviceLink> items = new ArrayList<DeviceLink>();

    public ArrayList<RoomProfile> schedules;

    /**
     * Keeps only rooms whose role is exactly "10"; the result is an untyped list of GroupEntry.
     */
    public final ArrayList getRoomsWithMode(){

        ArrayList matches = new ArrayList();
        for (int i=0; i < this.rooms.size(); i++ ){
            GroupEntry room = this.rooms.get(i);
            String role = room.role;

            if( TextUtils.equals("10", role)){
                matches.add(room);
            }
        }
        return matches;
    }

    /**
     * Returns the first room whose name equals name, or null if there is none. TextUtils.equals
     * treats two nulls as equal, so a null name matches a room with a null name.
     */
    public final GroupEntry findRoomByName(String name) {
        GroupEntry room = null;

        for (int i = 0; i < this.rooms.size(); ++i) {
            room = this.rooms.get(i);
            if (TextUtils.equals(room.name, name)) {
                return room;
            }
        }

        return null;
    }

    /**
     * A device matching both ids takes firstProfile's value. The lock only excludes other synchronized
     * methods on this store.
     */
    public final synchronized void updateDeviceValues(DeviceProfile firstProfile, DeviceProfile secondProfile) {
        for(int i = 0; i < this.deviceProfiles.size(); ++i) {
            if (TextUtils.equals(this.deviceProfiles.get(i).id, firstProfile.id)) {
                (this.deviceProfiles.get(i)).value = firstProfile.getValue();
            } else if (TextUtils.equals(this.deviceProfiles.get(i).id, secondProfile.id)) {
                (this.deviceProfiles.get(i)).value = secondProfile.getValue();
            }
        }
    }



    public AppDataStore() {
        this.groups = new ArrayList<Group>();
        this.thermostats = new ArrayList<Device>();
        this.deviceProfiles = new ArrayList<DeviceProfile>();
        this.rooms = new ArrayList<GroupEntry>();
        this.schedules = new ArrayList<RoomProfile>();
    }

    public static AppDataStore getInstance() {
        if( instance == null) {
            synchronized (AppDataStore.class) {
                // The second check stops two threads that both saw null from each creating a
                // store.
                if (instance == null) {
                    instance = new AppDataStore();
                }
            }
        }
        return instance;
    }

    /**
     * When nothing is set this returns a new UserAccount on each call, so changes to it are not
     * kept.
     */
    public final UserAccount getCurrentUserOrDefault() {
        return this.currentUser != null ? this.currentUser : new UserAccount();
    }

    /**
     * As above, a fresh AuthToken is returned each time authToken is unset.
     */
    public final AuthToken getAuthTokenOrDefault() {
        return this.authToken != null ? this.authToken : new AuthToken("");
    }
}
