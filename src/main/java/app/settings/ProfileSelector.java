package app.settings;

import android.text.TextUtils;

import app.model.Device;
import app.model.DeviceLink;
import app.model.GroupEntry;

import java.util.ArrayList;

public  final class ProfileSelector {
    public static ProfileSelector instance = null;

    public AppDataStore store;

    public String serial;
    public boolean loaded = false;
    public GroupEntry profile;

    /**
     * Returns the store profiles whose deviceId matches some link in store.items with groupId equal
     * to the current profile's groupId. Results follow link order and each deviceId appears once.
     * store and profile must be set before calling.
     */
    public final ArrayList<Device> findProfiles() {

        String groupId = this.profile.groupId;

        // links of the store that belong to the current profile
        ArrayList<DeviceLink> groupLinks = new ArrayList<DeviceLink>();
        for (int i = 0; i < this.store.items.size(); i++) {
            if (TextUtils.equals(groupId, this.store.items.get(i).groupId)) {
                groupLinks.add(this.store.items.get(i));
            }
        }

        /**
            flattened list of the referenced profiles without duplicates
         */
        ArrayList<Device> selectableList =  new ArrayList<Device>();
        for( int i=0; i < groupLinks.size(); i++){

            DeviceLink item = groupLinks.get(i);

            for(int n=0; n < this.store.thermostats.size(); n++){

                Device profile = this.store.thermostats.get(n);
                /**
                    find the provided ids in the references
                 */
                if(TextUtils.equals(item.deviceId ,profile.deviceId)){


                    // check if list conrains alread profle
                    boolean added = false;
                    // The duplicate check is a linear scan, so the cost grows with links times
                    // profiles times the result size.
                    for(int j=0; j < selectableList.size();j++){
                        Device selected = selectableList.get(j);

                        if(TextUtils.equals(selected.deviceId ,profile.deviceId)){
                            added = true;
                            break;
                        }
                    }
                    if(added == false){
                        selectableList.add(profile);
                    }

                }
            }
        }
        return selectableList;
    }

    public static ProfileSelector getInstance() {
        if( instance == null) {
            synchronized (ProfileSelector.class) {

                instance = new ProfileSelector();

            }
        }
        return instance;
    }

}
