/*
 * Handles taps from two lists, with the adapter cast according to type. Type 0 copies the chosen
 * icon's file name into the profile held by ProfileSelector and marks it as loaded. The chooser
 * sheet is closed only when it is dirty. Any other type opens the software update screen for the
 * tapped device, together with the adapter's software info.
 */
package app.room.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageChooserSheetForContext;
import app.settings.ProfileSelector;

import org.fenbevio.wifiSmartLiving.SWUpdateActivity;

@SuppressWarnings({"unchecked", "rawtypes", "UnknownNullness"})
public final
class SwUpdateClickListener implements View.OnClickListener {

    // 0: room icon file list, otherwise: updatable devices list
    public final int type;
    // Downcast in onClick according to type; a mismatch throws ClassCastException.
    public final RecyclerView.Adapter<?> adapter;
    public final int position;

    @Override
    public final void onClick(View view) {

        switch (type) {

            case 0:
            {
                RoomIconFileAdapter adapter = (RoomIconFileAdapter) this.adapter;

                // The profile is changed in place on the singleton; only the file name is copied,
                // not the path.
                ProfileSelector.getInstance().profile.iconName = adapter.items.get(position).fileName;
                ProfileSelector.getInstance().loaded = true;

                final ImageChooserSheetForContext dialog = adapter.dialog;

                // dirty is cleared before the callback runs, so a second tap during updateIcon
                // does not trigger it again.
                if (dialog.dirty) {
                    dialog.dirty = false;
                    dialog.callback.updateIcon();
                    dialog.dismiss();
                }

                break;
            }

            default:
            {
                UpdatableDevicesAdapter adapter = (UpdatableDevicesAdapter) this.adapter;

                final Intent intent = new Intent(adapter.context, SWUpdateActivity.class);
                // The device extra key is spelled "updatetableDeviceIntent"; the receiving
                // activity must read the same key.
                intent.putExtra("updatetableDeviceIntent", adapter.devices.get(position));
                intent.putExtra("swModelIntent", adapter.softwareInfo);
                adapter.context.startActivity(intent);

                break;
            }
        }
    }

    public SwUpdateClickListener(RecyclerView.Adapter<?> adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }
}
