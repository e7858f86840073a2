/*
 * Long-click handler that opens the room editing activity for the room at a fixed position of a
 * RoomOverviewAdapter, passing its name as "secretGroupId".
 */
package app.room.ui;

import android.content.Intent;
import android.view.View;

/** Öffnet bei langem Klick die Bearbeitung des Raums. */
public final class RoomLongClickListener implements View.OnLongClickListener {

    public final RoomOverviewAdapter adapter;

    public final int position;

    public RoomLongClickListener(final RoomOverviewAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(final View view) {

        final Intent intent = new Intent(this.adapter.activity, org.fenbevio.wifiSmartLiving.activities.EditRoomActivity.class);

        intent.putExtra("secretGroupId", this.adapter.rooms.get(this.position).name);

        this.adapter.activity.startActivity(intent);

        // Returning true consumes the long press, so no ordinary click is performed after it.
        return true;
    }
}
