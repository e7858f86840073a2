/*
 * Checks which Wi-Fi network the phone is on and moves the host setup activity forward once a
 * device network is reached. On each resume it compares the current SSID with two fixed names. A
 * match calls connectWifi; otherwise a WifiConnectionHelper receiver is registered for
 * signal-strength broadcasts. connectWifi detaches that receiver and checks the phone's IP against
 * WirelessIpAddresseAuswerten.GUELTIGE_ADRESSEN. It then either stores the device MAC and calls
 * showNextStep, or shows a hint whose confirmation opens the system Wi-Fi settings.
 */
package app.thermostat.setup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import app.account.ThermostatClient;
import app.account.WifiPreferences;
import app.address.WirelessIpAddresseAuswerten;
import app.context.WifiConnectionInfo;
import app.dialog.AlertDialogs;
import app.listener.BackPressedListener;
import app.callback.ConfirmCallback;
import app.callback.SettingsHost;
import app.room.ui.ActionClickListener;
import app.room.ui.SettingsClickListener;
import app.settings.AppState;
import app.listener.ClickListener;
import app.wifi.WifiConnectionHelper;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

/**
 * Dieses Fragment zeigt die WLAN-Verbindung mit einem Gerät an
 */
public class DeviceConnectionFragment extends Fragment implements ConfirmCallback, BackPressedListener, SettingsHost {
    /**
     * Created in onCreate and used for the SSID, the IP address and the WifiManager handed to the
     * receiver.
     */
    public WifiConnectionInfo wifiHelper;
    /**
     * Bound in onCreateView; onResume hides this and orTextView when the host activity has
     * hideVendorDevice set.
     */
    public LinearLayoutCompat deviceLayout;
    public AppCompatTextView orTextView;
    /**
     * Host activity captured in onCreate; onResume and connectWifi write vendorNetwork and
     * deviceMac on it and call showNextStep.
     */
    public NeuesThermostatEinlernenActivity activity;
    public WifiPreferences deviceHelper;
    /**
     * Stays null while the phone is already on one of the two named networks, because it is
     * created only in the fallback branch of onResume; registered records whether it is attached
     * to the context.
     */
    public WifiConnectionHelper wifiReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (NeuesThermostatEinlernenActivity) getActivity();

        wifiHelper = new WifiConnectionInfo(requireContext());
        deviceHelper = new WifiPreferences(requireContext());

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            arguments.getBoolean("upgradeWurdeDurchgefuehrt", false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        String currentWifiNetworkName = wifiHelper.getCurrentSsid();
        // Example: SSID "Comet WiFi" goes straight to connectWifi(false); "Acme" first marks the
        // activity as on the vendor network and then calls connectWifi(true); any other name,
        // including a null SSID, falls to the receiver branch.
        if(TextUtils.equals("Comet WiFi", currentWifiNetworkName)) {
            connectWifi(false);
        } else if(TextUtils.equals("Acme", currentWifiNetworkName)) {
            activity.vendorNetwork = true;
            connectWifi(true);
        } else {
            wifiReceiver = new WifiConnectionHelper(wifiHelper.wifiManager, this);
            Context context = requireContext();
            try {
                // The flag check keeps the same receiver from being registered twice.
                if (!wifiReceiver.registered) {
                    // auf Änderungen der WLAN-Signalstärke hören
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    context.registerReceiver(wifiReceiver, filter);
                }
            } finally {
                wifiReceiver.registered = true;
            }
        }
        // Runs after every branch, so the device layout and the "or" label are hidden whichever
        // network was found.
        if (activity.hideVendorDevice) {
            deviceLayout.setVisibility(View.GONE);
            orTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(wifiReceiver != null) {
            Context context = requireContext();
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the flag guards the call and is cleared afterwards.
            if (wifiReceiver.registered) {
                context.unregisterReceiver(wifiReceiver);
                wifiReceiver.registered = false;
            }
        }
    }

    public final void connectWifi(boolean vendorNetwork) {
        // A receiver left over from an earlier resume is detached first, so signal-strength
        // broadcasts stop reaching it once a device network has been found.
        if(wifiReceiver != null) {
            Context context = getContext();
            if (wifiReceiver.registered) {
                context.unregisterReceiver(wifiReceiver);
                wifiReceiver.registered = false;
            }
        }
        String wlanAdresse = wifiHelper.getIpAddress();
        if(!TextUtils.equals(wlanAdresse, "0.0.0.0")) {
            boolean gueltigeAdresse = false;
            // Linear scan for an exact string match; an address missing from GUELTIGE_ADRESSEN
            // leaves gueltigeAdresse false and leads to the hint dialog.
            for (String adresse : WirelessIpAddresseAuswerten.GUELTIGE_ADRESSEN) {
                if (TextUtils.equals(adresse, wlanAdresse)) {
                    gueltigeAdresse = true;
                    break;
                }
            }
            if(gueltigeAdresse) {

                // The MAC goes to the activity on the vendor network and to the AppState singleton
                // otherwise, so later steps find it in different places depending on which SSID
                // matched.
                if (vendorNetwork) {
                    ThermostatClient client = new ThermostatClient(wifiHelper, null);
                    activity.deviceMac = client.getDeviceMac();
                } else {
                    ThermostatClient client = new ThermostatClient(wifiHelper, null);
                    AppState.getInstance().macAddress = client.getDeviceMac();
                }
                activity.showNextStep(true);
            } else {
                // This fragment is passed as the ConfirmCallback for the dialog.
                AlertDialogs.showStatusMessage(getContext(),
                        getResources().getString(R.string.hinweis),
                        getResources().getString(R.string.mobile_daten_deaktivieren),
                        this);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_geraet_verbindung, container, false);
        deviceLayout = rootView.findViewById(R.id.fenbevio_device_linear_layout);
        orTextView = rootView.findViewById(R.id.oder_text_view);

        AppCompatTextView cometnewpassword = rootView.findViewById(R.id.passwort_thermostat);
        // Each link gets a listener built with an integer code and this fragment as host; the
        // codes are passed on unchanged.
        cometnewpassword.setOnClickListener(new SettingsClickListener(4, this, cometnewpassword));

        AppCompatTextView eurotronicnewpassword = rootView.findViewById(R.id.passwort_thermostat_fenbevio);
        eurotronicnewpassword.setOnClickListener(new ActionClickListener(5, this, eurotronicnewpassword));

        View wifiSettingsView = rootView.findViewById(R.id.wlan_einstellungen_text_view);
        wifiSettingsView.setOnClickListener(new ClickListener(13, this));
        return rootView;
    }

    @Override
    public final void onBackPressed() {
        // Back finishes the whole host activity instead of returning to an earlier step.
        requireActivity().finish();
    }

    /**
     * OK on the mobile-data hint opens the Wi-Fi settings; onResume checks the network again when
     * the user comes back.
     */
    @Override
    public final void onConfirm() {
        requireActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
