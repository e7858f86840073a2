/*
 * Shows the pairing screen with an animated Wi-Fi icon and a five-second progress animation, then
 * one second later starts pairing on the main-thread handler. In Wi-Fi setup mode it uses
 * PairingRunnable mode 0. Otherwise it uses account-based pairing when a stored user passes
 * HexUtils.hasValidAddress, and shows an error dialog when none does. onCreate must fill
 * pairingActivity, pairingClient and deviceData before onCreateView reads them, which the fragment
 * lifecycle ensures. The client is given this fragment as its listener, and every dialog callback
 * here ends by finishing the host activity.
 */
package app.thermostat.setup;

import app.account.ProgressAnimation;
import app.account.ThermostatClient;
import app.dialog.AlertDialogs;
import app.settings.AppDataStore;
import app.settings.AppState;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import tasks.IndexedRunnable;

import app.context.WifiConnectionInfo;

import app.callback.ConfirmCallback;
import app.callback.PairingResultListener;

import app.model.UserAccount;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

import app.util.HexUtils;

public class PairingFragment extends Fragment implements PairingResultListener, ConfirmCallback {
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * type throws ClassCastException there.
     */
    public NeuesThermostatEinlernenActivity pairingActivity;
    /**
     * Built with this fragment as its result listener, so pairing outcomes come back to the
     * methods of this class.
     */
    public ThermostatClient pairingClient;
    public ProgressBar progressBar;
    public LinearLayout setupDoneLayout;
    /**
     * Shared singleton; PairingRunnable reads the SSID and password from it when the delayed task
     * runs, not when it is posted.
     */
    public AppState deviceData;
    /** Holds the delayed start of pairing, so that leaving the screen can drop it. */
    public final Handler handler = new Handler();
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thermostat_einrichten, container, false);

        ImageView wifiImage;

        progressBar = rootView.findViewById(R.id.vortschritt_eins_progress_bar);
        setupDoneLayout = rootView.findViewById(R.id.thermostat_eingerichtet_linear_layout);

        wifiImage = rootView.findViewById(R.id.pairing_thermostat_image_view);
        // The background must be the animation drawable before the next line casts it to
        // AnimationDrawable and starts it.
        wifiImage.setBackgroundResource(R.drawable.animation_funksymbol);
        ((AnimationDrawable) wifiImage.getBackground()).start();
        // Set by the host activity; true means pairing over the stored Wi-Fi credentials instead
        // of the user account.
        if(pairingActivity.wifiSetupMode) {
            ProgressAnimation progressAnimation = new ProgressAnimation(progressBar);
            progressAnimation.setDuration(5000);
            progressBar.startAnimation(progressAnimation);
            // The one-second delay lets the screen and animation appear before pairing begins;
            // onDestroy drops the task if the user leaves first.
            handler.postDelayed(new PairingRunnable(this, 0), 1000);
        } else {
            AppDataStore dbHelper = AppDataStore.getInstance();
            UserAccount userSettings = dbHelper.getCurrentUserOrDefault();

            // A missing user or one whose mail field fails the check goes to the error dialog, and
            // no progress animation starts.
            if (userSettings != null && HexUtils.hasValidAddress(userSettings.mail)) {
                ProgressAnimation animationProgress = new ProgressAnimation(progressBar);
                animationProgress.setDuration(5000);
                progressBar.startAnimation(animationProgress);
                // The user is read a second time; a null here falls back to PairingRunnable mode
                // 1, which calls sendLoginPairing.
                UserAccount account = dbHelper.getCurrentUserOrDefault();
                if (account != null) {
                    Runnable pairingAction = new IndexedRunnable(1, this, account);

                    handler.postDelayed(pairingAction, 1000);
                } else {
                    handler.postDelayed(new PairingRunnable(this, 1), 1000);
                }
            } else {
                // The dialog gets this fragment as callback, so confirming or cancelling it
                // finishes the setup activity.
                Context ctx = getContext();
                String message = "Es ist ein Fehler aufgetreten. Starten Sie die App erneut.";
                String title = getResources().getString(R.string.hinweis);

                AlertDialogs.showStatusMessage(ctx, title, message, PairingFragment.this);
            }
        }
        return rootView;
    }

    public void onConnectionEstablished() {
        // Move to final view in here
        int MAX_PROGRESS = 100;

        // Clearing the animation before setting the progress keeps a running animation from
        // overwriting the full value of 100.
        setupDoneLayout.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        progressBar.animate().cancel();
        progressBar.setProgress(MAX_PROGRESS);

        Resources res = getActivity().getResources();
        String buttonText = res.getString(R.string.weiter);
        // The host activity's next button now reads the "weiter" string, letting the user go on.
        pairingActivity.setNextButtonText(buttonText);
    }

    /**
     * Stops the progress animation without filling the bar, then reports the unsupported device in
     * a dialog whose callbacks finish the activity.
     */
    public void showUnsupportedDevice() {
        /*  Show error message as the device isn't supported */
        progressBar.clearAnimation();
        progressBar.animate().cancel();

        Context ctx = getContext();
        String title = getResources().getString(R.string.hinweis);
        String message = getResources().getString(R.string.device_not_supported);

        AlertDialogs.showStatusMessage(ctx, title, message, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceData = AppState.getInstance();
        // requireContext is safe here because onCreate runs after the fragment is attached.
        this.pairingClient = new ThermostatClient(new WifiConnectionInfo(requireContext()), this);
        this.pairingActivity = (NeuesThermostatEinlernenActivity) this.getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, so no pairing task fires after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCancel() {
        // Cancelling either notice dialog ends the setup just as confirming does.
        pairingActivity.finish();
    }

    /**
     * Both notices shown here end the setup: the error asks for a restart, and an unsupported
     * device cannot be paired.
     */
    @Override
    public void onConfirm() {
        pairingActivity.finish();
    }
}
