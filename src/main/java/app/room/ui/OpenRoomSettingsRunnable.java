/*
 * Runnable that starts the room settings activity for the room at a fixed position of a
 * RoomOverviewAdapter, passing that room's name as the "secretGroupId" extra.
 */
package app.room.ui;

import android.content.Intent;

/** Öffnet die Einstellungen des Raums. */
public final class OpenRoomSettingsRunnable implements Runnable {

    public final RoomOverviewAdapter adapter;

    public final int position;

    public OpenRoomSettingsRunnable(final RoomOverviewAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {

        final Intent intent = new Intent(this.adapter.activity, org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity.class);

        // The index is read only when run executes, so the list must still hold a room there.
        intent.putExtra("secretGroupId", this.adapter.rooms.get(this.position).name);

        this.adapter.activity.startActivity(intent);
    }
}
