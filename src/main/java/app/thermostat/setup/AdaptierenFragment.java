/*
 * Shows a fixed adaptation screen while hooking itself into the shared MqttManager. During
 * creation it takes the singleton manager and registers itself as that manager's listener and its
 * UI callback. It then applies the configuration returned by getCurrentUserOrDefault, after the
 * registrations are in place. The view comes from a fixed layout, and the message and connection
 * callbacks have empty bodies, so events from the manager change nothing on this screen.
 */
package app.thermostat.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;
import app.mqtt.MqttManager;
import app.settings.AppDataStore;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

public class AdaptierenFragment extends Fragment implements ConnectionListener, ConnectionStateListener {
    /**
     * Holds the singleton fetched in onCreate and is null until then.
     */
    public MqttManager manager;

    public AdaptierenFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("anzuzeigendes Init Layout");
        }

        NeuesThermostatEinlernenActivity neuesThermostatEinlernenActivity = (NeuesThermostatEinlernenActivity)getActivity();

        manager = MqttManager.getInstance();
        manager.setListener(this);
        manager.setUiCallback(this);
        manager.applyConfig(AppDataStore.getInstance().getCurrentUserOrDefault());
    }

    @Override
    @SuppressLint("InflateParams")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_adaptieren, null);
    }

    @Override
    public final void onMessage(String topic, String data) {

    }

    @Override
    public final void onConnectionUnavailable() {

    }

    @Override
    public final void onConnectionChanged(boolean enabled) {

    }
}
