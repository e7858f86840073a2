/*
 * Handles a tap on a row of one of three RecyclerView adapters, chosen by the int type given at
 * construction. The adapter is cast to the class that type implies, and the row's position, fixed
 * when the listener was built, indexes that adapter's list. Type 0 picks a room icon, type 1 opens
 * a thermostat's details screen, and any other value opens room settings when the MQTT connection
 * is up. A type that does not match the adapter's real class throws ClassCastException in onClick.
 */
package app.room.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertDialogs;
import app.dialog.ImageChooserSheet;
import app.settings.AppState;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.ThermostatEigenschaftenActivity;

@SuppressWarnings({"unchecked", "rawtypes", "UnknownNullness"})
public final class AdapterClickListener implements View.OnClickListener {

    // 0: room icon list, 1: thermostat list, otherwise: room overview
    public final int type;
    // Held as a wildcard adapter and downcast in onClick according to type.
    public final RecyclerView.Adapter<?> adapter;
    // Adapter position captured at bind time; it is not looked up again when the tap happens.
    public final int position;

    @Override
    public final void onClick(View v) {
        switch (type) {

            case 0:
            {
                RoomIconResAdapter adapter = (RoomIconResAdapter) this.adapter;

                // The chosen icon is stored in the shared AppState singleton even when the sheet
                // is not dismissed below.
                AppState.getInstance().roomInfo = adapter.items.get(position);

                final ImageChooserSheet dialog = adapter.dialog;

                // The sheet closes only when its dirty flag is set: the owner refreshes its icon,
                // the flag is cleared, and a later tap on the same sheet then only updates
                // AppState.
                if (dialog.dirty) {
                    dialog.owner.updateRoomIcon();
                    dialog.dirty = false;
                    dialog.dismiss();
                }

                break;
            }

            case 1:
            {
                ThermostatAdapter adapter = (ThermostatAdapter) this.adapter;

                final Intent i = new Intent(adapter.context, ThermostatEigenschaftenActivity.class);
                // The Device is handed to the activity as an extra under "modelDevice".
                i.putExtra("modelDevice", adapter.thermostats.get(position));
                adapter.context.startActivity(i);

                break;
            }

            default:
            {

                RoomOverviewAdapter adapter = (RoomOverviewAdapter) this.adapter;

                // With no broker connection the settings are not opened; a status message is shown
                // instead.
                if (adapter.mqttManager.isConnected()) {
                    // A Handler built without arguments uses the current thread's Looper, so the
                    // runnable runs on that thread 100 ms later.
                    new Handler().postDelayed(new OpenRoomSettingsRunnable(adapter, position), 100);
                    break;
                }
                AlertDialogs.showStatusMessage(adapter.activity, adapter.activity.getResources().getString(R.string.hinweis), adapter.activity.getResources().getString(R.string.keine_serververbindung_moeglich), null);
            }
        }
    }

    // Argument order is (adapter, position, type), while the fields are assigned type first.
    public AdapterClickListener(RecyclerView.Adapter<?> adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }
}
