package app.thermostat.setup;

import android.annotation.SuppressLint;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n;

import app.listener.ConnectionListener;
import app.listener.ConnectionStateListener;
import app.mqtt.MqttManager;
import app.settings.AppDataStore;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

public class AdaptierenFragment extends n implements ConnectionListener, ConnectionStateListener {
    public MqttManager manager;

    public AdaptierenFragment() {
        // Required empty public constructor
    }

    @Override
    public final void H(Bundle savedInstanceState) {
        super.H(savedInstanceState);

        BaseBundle arguments = this.j;
        if (arguments != null) {
            arguments.getInt("anzuzeigendes Init Layout");
        }

        NeuesThermostatEinlernenActivity neuesThermostatEinlernenActivity = (NeuesThermostatEinlernenActivity)p();

        manager = MqttManager.getInstance();
        // This fragment registers itself both as listener and as UI callback on the shared
        // MqttManager instance.
        manager.setListener(this);
        manager.setUiCallback(this);
        // Both callbacks are set before the config is applied, so any callback applyConfig
        // triggers already reaches this fragment.
        manager.applyConfig(AppDataStore.getInstance().getSettingsOrDefault());
    }

    @Override
    @SuppressLint("InflateParams")
    public final View J(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the layout params of the XML root are ignored; the lint
        // suppression covers this.
        return inflater.inflate(R.layout.fragment_adaptieren, null);
    }

    /**
     * This is left empty on purpose; it exists only because the manager needs this fragment as its
     * listener.
     */
    @Override
    public final void onDataReceived(String topic, String data) {

    }

    @Override
    public final void onUpdate() {

    }

    @Override
    public final void onStateChanged(boolean enabled) {

    }
}
