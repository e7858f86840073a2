/*
 * Drives a five-step device firmware upgrade over MQTT. It fetches firmware versions on creation;
 * on the start button it publishes one command per step and waits for the device's answer.
 * onMessage filters these answers and calls advanceUpgradeStep, which increments stepIndex,
 * publishes, schedules a 2-second resend through DelayedActionTask or RadioCommandTask, and
 * restarts the BackgroundWorker countdown. stepIndex, Trigger, timedOut and basisPhase are shared
 * with those tasks and callbacks. firmwareInfo must be filled by onResponse before the button is
 * used, since every step reads it.
 */
package app.upgrade;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.account.DelayedTask;
import app.account.LoadingDialog;
import app.cloud.AccountsApi;
import app.dialog.AlertDialogs;
import app.mqtt.LegacyBrokerClient;
import app.settings.AppDataStore;
import app.util.AppHelper;

import app.callback.ApiCallback;
import app.callback.ConnectionListener;

import mqttservice.BrokerClient;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import app.model.UserAccount;

import app.account.BackgroundWorker;
import app.callback.WorkerCallback;

import app.util.HexUtils;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;
import org.json.JSONObject;

public class SoftwareUpgradeFragment extends Fragment implements View.OnClickListener, WorkerCallback, ConnectionListener, ApiCallback {
    /**
     * Stays 0 before start. advanceUpgradeStep increments it before branching, so values 1 to 4
     * publish and 5 or more finish. RadioCommandTask code 0 reads it to see whether step 3 is
     * still pending.
     */
    public int stepIndex = 0;
    /**
     * Set when step 4 begins and never reset in this class, so a restart from the button resumes
     * at the base firmware step.
     */
    public boolean basisPhase = false;
    /**
     * When true, advanceUpgradeStep returns at once. It is set by onTimeout or by an error answer
     * and cleared by the start button.
     */
    public boolean timedOut = false;
    /**
     * The last topic segment an answer must carry to advance: B8 during the radio steps, B9 during
     * the base step.
     */
    public String Trigger = "";
    public AppCompatImageView Laden;
    public ProgressBar progress_bar;
    public AppCompatTextView progress_status_text_view;
    public AppCompatTextView starte_sw_update;
    public LoadingDialog loadingDialog;

    public LegacyBrokerClient radioClient;
    /**
     * The current countdown. It is replaced at each of steps 2 to 4 and shut down when the upgrade
     * finishes, on an error answer and in onDestroy.
     */
    public BackgroundWorker timeoutTimer;
    public NeuesThermostatEinlernenActivity activity;

    public static final int defaultStep = 0;
    public AppHelper appHelper;
    /**
     * Null until onResponse parses the version list; every publishing step dereferences it.
     */
    public UserAccount firmwareInfo = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the firmware list with the stored auth token; the result arrives in onResponse,
        // and the loading dialog stays up until then.
        new AccountsApi(this, null).enqueueRequest(
                0,
                SoftwareRequests.listUrl("https://accounts-v5.example/get_sw_all", "0011"),
                SoftwareRequests.authorizationHeaders(AppDataStore.getInstance().getAuthTokenOrDefault().getToken()),
                null
        );
        loadingDialog = new LoadingDialog(requireActivity());
        loadingDialog.showLoading("");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_software_upgrade, container, false);
        starte_sw_update = rootView.findViewById(R.id.starte_sw_update);
        starte_sw_update.setOnClickListener(this);
        Laden = rootView.findViewById(R.id.ladeanimation_image_view);

        progress_bar = rootView.findViewById(R.id.software_update_progress_bar);
        progress_status_text_view = rootView.findViewById(R.id.progress_status_text_view);

        // The cast ties this fragment to NeuesThermostatEinlernenActivity, whose deviceSerial and
        // nextButton are used later.
        activity = (NeuesThermostatEinlernenActivity) getActivity();

        radioClient = new LegacyBrokerClient(activity);
        radioClient.listener = this;
        // A connection is built only when the client is not already connected. The callbacks list
        // is cleared first so a single LegacyCallback is registered, and a LegacyActionListener is
        // attached to the connect token.
        if (!radioClient.isConnected()) {
            // The broker host comes from the legacy.broker.host system property, with a fixed
            // default.
            radioClient.client = new BrokerClient(activity, "tcp://" + System.getProperty("legacy.broker.host", "203.0.113.10") + ":1883", radioClient.clientId);
            LegacyBrokerClient.LegacyCallback callback = radioClient.new LegacyCallback();
            radioClient.client.callbacks.clear();
            radioClient.client.callbacks.add(callback);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("defaultUserName");
            options.setPassword("MQTT_PASSWORD_PLACEHOLDER".toCharArray());
            options.setCleanSession(true);
            IMqttToken token = radioClient.client.connect(options, null, null);
            LegacyBrokerClient.LegacyActionListener actionListener = radioClient.new LegacyActionListener();
            token.setActionCallback(actionListener);
        }

        appHelper = new AppHelper(0);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTimeout is not triggered for a fragment that is gone.
        if (timeoutTimer != null) {
            timeoutTimer.executor.shutdownNow();
        }
        LegacyBrokerClient client = radioClient;
        // Built the same way as in onClick, so the unsubscribe matches the subscription.
        String subTopic = "01/" + activity.deviceSerial + "/V/#".toUpperCase();
        if (client.client != null && client.isConnected()) {
            client.client.unsubscribe(subTopic);
        }
        if (radioClient.client != null && radioClient.isConnected()) {
            radioClient.client.disconnect();
            radioClient.client = null;
        }
    }

    @Override
    public final void onTimeout() {
        // Freezes stepping and swaps the animation for the start button so the user can retry.
        // showStatus leaves the bar at the current stepIndex.
        timedOut = true;
        Laden.setVisibility(View.GONE);
        starte_sw_update.setVisibility(View.VISIBLE);
        showStatus("Etwas ist schief gelaufen. Starten Sie das Update nochmal.");
        AlertDialogs.showStatusMessage(requireContext(), getResources().getString(R.string.hinweis),
                getResources().getString(R.string.timer_abgelaufen), null);
    }

    @Override
    public final void onResponse(JSONObject json) {
        // Stores the parsed versions for the steps, then closes the loading dialog 200 ms later
        // through DelayedActionTask code 0.
        firmwareInfo = AppHelper.parseSwVersions(json);
        new Handler().postDelayed(new DelayedActionTask(this, 0), 200);
    }

    @Override
    public final void onMessage(String topic, String payload) {
        // Accepts only four-segment topics whose third segment is V; for example, 01/SERIAL/V/B8
        // splits into 01, SERIAL, V and B8.
        boolean isV = false;
        String[] split = topic.split("/");
        if (split.length == 4) {
            if (TextUtils.equals(topic.split("/")[2], "V")) {
                isV = true;
            }
        }
        if (!isV) {
            return;
        }

        // Only answers ending in B8 or B9 matter; any other last segment is ignored.
        split = topic.split("/");
        if (!TextUtils.equals(split[split.length - 1], "B8")
                && !TextUtils.equals(split[split.length - 1], "B9")) {
            return;
        }

        // The payload is converted with AppHelper.hexToString, and the text after the last colon
        // is taken as the result; text without a colon yields the whole string.
        String decodedPayload = AppHelper.hexToString(payload);

        split = decodedPayload.split(":");
        String result = split[split.length - 1];

        // Any result other than 0x00 aborts, except the exact text +NWOTAFINAL:0x01. Aborting
        // freezes stepping, stops and clears the countdown, and shows an alert.
        if (!TextUtils.equals(result, "0x00")) {
            String decoded = AppHelper.hexToString(payload);

            if (!TextUtils.equals(decoded, "+NWOTAFINAL:0x01")) {
                this.timedOut = true;
                this.Laden.setVisibility(View.GONE);
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.executor.shutdownNow();
                    this.timeoutTimer = null;
                }
                AlertDialogs.showStatusMessage(requireContext(),
                        getResources().getString(R.string.hinweis),
                        getResources().getString(R.string.timer_abgelaufen),
                        null);
                return;
            }
        }

        String expectedCode = this.Trigger;
        String[] topicParts = topic.split("/");

        // An accepted answer advances only when its last segment equals Trigger, so a B9 answer
        // during the radio steps is ignored; each accepted answer moves exactly one step.
        if (TextUtils.equals(expectedCode, topicParts[topicParts.length - 1])) {
            advanceUpgradeStep();
        }
    }

    // Steps: radio firmware part 1, radio firmware part 2, radio install, basis firmware, done.
    public final void advanceUpgradeStep() {
        // After a timeout or error answer this returns at once, which also stops the delayed
        // RadioCommandTask fallback from stepping.
        if (this.timedOut) {
            return;
        }

        // The increment comes before branching: from 0 the first call runs step 1, and from 3 (a
        // restart with basisPhase) it runs step 4.
        stepIndex += 1;

        if (stepIndex == 1) {
            showStatus(getResources().getString(R.string.funk_software_wird_heruntergeladen));

            Trigger = "B8";
            this.radioClient.publish(AppHelper.buildCommandTopic(this.activity.deviceSerial, "B8"),
                    AppHelper.withHashPrefix(SoftwareRequests.rtosDownload(this.firmwareInfo.radioFirmwarePart1)));
            // DelayedActionTask code 2 resends this command once after 2 s. Step 1 keeps the
            // countdown the start button began instead of restarting it.
            new Handler().postDelayed(new DelayedActionTask(this, 2), 2000);
        } else if (stepIndex == 2) {
            showStatus(getResources().getString(R.string.funk_software_wird_heruntergeladen));

            Trigger = "B8";

            // The previous countdown is stopped before a new one starts, so each of steps 2 to 4
            // gets its own timeout.
            if (this.timeoutTimer != null) {
                this.timeoutTimer.executor.shutdownNow();
                this.timeoutTimer = null;
            }

            this.timeoutTimer = new BackgroundWorker(this);
            this.timeoutTimer.executor.execute(new DelayedTask(this.timeoutTimer, 300, 1));

            this.radioClient.publish(AppHelper.buildCommandTopic(this.activity.deviceSerial, "B8"),
                    AppHelper.withHashPrefix(SoftwareRequests.slibDownload(this.firmwareInfo.radioFirmwarePart2)));

            // RadioCommandTask code 1 repeats this publish after 2 s.
            new Handler().postDelayed(new RadioCommandTask(this, 1), 2000); // B8
        } else if (stepIndex == 3) {
            showStatus(getResources().getString(R.string.funk_software_wird_installiert));

            Trigger = "B8";

            if (this.timeoutTimer != null) {
                this.timeoutTimer.executor.shutdownNow();
                this.timeoutTimer = null;
            }

            this.timeoutTimer = new BackgroundWorker(this);
            this.timeoutTimer.executor.execute(new DelayedTask(this.timeoutTimer, 300, 1));

            this.radioClient.publish(AppHelper.buildCommandTopic(this.activity.deviceSerial, "B8"),
                    AppHelper.withHashPrefix(AppHelper.stringToHex("AT+NWOTARENEW")));
            // Code 2 repeats the install command after 2 s. Code 0 advances after 25 s, but only
            // if stepIndex is still 3 and stepping is not frozen.
            new Handler().postDelayed(new RadioCommandTask(this, 2), 2000); // B8

            new Handler().postDelayed(new RadioCommandTask(this, 0), 25000);
        } else if (stepIndex == 4) {
            this.basisPhase = true;
            showStatus(getResources().getString(R.string.basis_software_wird_heruntergeladen));

            Trigger = "B9";

            if (this.timeoutTimer != null) {
                this.timeoutTimer.executor.shutdownNow();
                this.timeoutTimer = null;
            }

            this.timeoutTimer = new BackgroundWorker(this);
            this.timeoutTimer.executor.execute(new DelayedTask(this.timeoutTimer, 300, 1));

            this.radioClient.publish(AppHelper.buildCommandTopic(this.activity.deviceSerial, "B9"),
                    AppHelper.withHashPrefix(SoftwareRequests.baseFirmwareDownload(this.firmwareInfo.basisFirmware)));

            // DelayedActionTask code 1 repeats the base download after 2 s.
            new Handler().postDelayed(new DelayedActionTask(this, 1), 2000); // B9
        } else {
            // Step 5 or beyond means the upgrade is complete: the countdown stops and the
            // activity's next button is shown with the weiter text.
            this.Laden.setVisibility(View.GONE);

            if (this.timeoutTimer != null) {
                this.timeoutTimer.executor.shutdownNow();
                this.timeoutTimer = null;
            }
            showStatus(getResources().getString(R.string.software_update_erfolgreich));

            String text = this.activity.getResources().getString(R.string.weiter);
            this.activity.nextButton.setText(text);
            this.activity.nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.starte_sw_update) {
            LegacyBrokerClient client = this.radioClient;
            // Subscribes to every V answer of the device, which is the topic onMessage filters and
            // onDestroy unsubscribes.
            String topic = "01/" + this.activity.deviceSerial + "/V/#".toUpperCase();

            Log.e("OldBroker", "yy subscribeTopic() param_topic: " + topic);

            if (client.client != null && client.isConnected()) {
                client.client.subscribe(topic);
            }

            // Setting stepIndex to 3 makes the next advance run step 4, so after basisPhase only
            // the base download is retried; otherwise stepping starts over at step 1.
            if (this.basisPhase) {
                this.stepIndex = 3;
            } else {
                this.stepIndex = 0;
            }
            this.timedOut = false;
            this.Laden.setVisibility(View.VISIBLE);

            // The background must be set before getBackground is cast to AnimationDrawable and
            // started.
            this.Laden.setBackgroundResource(R.drawable.animation_laden);
            AnimationDrawable animation = (AnimationDrawable) this.Laden.getBackground();
            animation.start();

            this.starte_sw_update.setVisibility(View.GONE);

            // The countdown started here covers step 1, which does not start its own.
            this.timeoutTimer = new BackgroundWorker(this);
            this.timeoutTimer.executor.execute(new DelayedTask(this.timeoutTimer, 300, 1));

            // start
            advanceUpgradeStep();
        }
    }

    /**
     * Updates the status text and sets the bar from stepIndex out of 5 through HexUtils.toPercent.
     * Calls in advanceUpgradeStep come after the increment, so the bar shows the new step.
     */
    public final void showStatus(String text) {
        this.progress_status_text_view.setText(text);
        this.progress_bar.setProgress(HexUtils.toPercent(this.stepIndex, 5));
    }

}
