/*
 * Collects the thermostat name and room, then on save runs one server request at a time. Each
 * reply arrives in onResponse, which advances the shared setupStep and calls sendSetupRequest to
 * send the next request. A background status checker is started when Wi-Fi is connected. An error
 * dialog's confirm opens the system Wi-Fi settings, and onResume restarts setup on return. onRetry
 * also restarts it after dismissing the loading dialog. Finishing the activity waits for two
 * independent flags.
 */
package app.thermostat.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoadingDialog;
import app.cloud.AccountsApi;
import app.dialog.AlertDialogs;
import app.dialog.DialogDismissListener;
import app.room.ui.RoomAssignAdapter;
import app.settings.AppDataStore;
import app.settings.AppState;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ErrorListener;

import com.google.android.material.textfield.TextInputLayout;

import app.util.AppHelper;

import app.model.DeviceProfile;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import sync.DeviceSyncHandler;
import app.callback.RetryListener;

import app.util.HexUtils;

/**
 * Drives device setup as a chain of requests: register (REGISTER_DEVICE_STEP), optionally delete and
 * re-register (DELETE_DEVICE_STEP), assign to a group (ASSIGN_GROUP_STEP), then push profiles
 * (SEND_PROFILES_STEP). The activity closes only once deviceAdded and profilesCreated are
 * both true.
 */
public class RoomAssignmentFragment extends Fragment implements ApiCallback, ConfirmCallback, ErrorListener, RetryListener {
    static final int DELETE_DEVICE_STEP = 0;
    static final int REGISTER_DEVICE_STEP = 1;
    static final int ASSIGN_GROUP_STEP = 2;
    static final int SEND_PROFILES_STEP = 3;
    /**
     * Never the first step actually sent, because the delayed runnable in beginSetup always sets
     * REGISTER_DEVICE_STEP before the first request.
     */
    public static final int DEFAULT_STEP = DELETE_DEVICE_STEP;

    public AppState deviceData;
    public AccountsApi apiClient;
    public LoadingDialog loadingDialog;
    public TextInputLayout nameInputLayout;
    public DeviceSyncHandler statusChecker;
    public AppCompatEditText nameEditText;
    /**
     * Read by onResponse to tell which request a reply belongs to, since replies carry no step of
     * their own.
     */
    public int setupStep = DEFAULT_STEP;
    /**
     * Set just before the Wi-Fi settings screen opens so that onResume can restart setup once when
     * the user comes back.
     */
    public boolean returningFromWifiSettings = false;
    /**
     * Set when there is no Wi-Fi connection in beginSetup, or in onDialogClosed; finishIfReady needs both
     * this and profilesCreated.
     */
    public boolean deviceAdded = false;
    /**
     * Set once all profile posts are issued, without waiting for their replies; finishIfReady also
     * needs deviceAdded.
     */
    public boolean profilesCreated = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceData = AppState.getInstance();
        loadingDialog = new LoadingDialog(getActivity());
        // This fragment is the ApiCallback, so every reply from postResource and deleteResource
        // lands in onResponse.
        apiClient = new AccountsApi(this,null);

        // The checker is created once with the MAC address known at this point and is reused
        // across setup runs.
        statusChecker = new DeviceSyncHandler(this, deviceData.macAddress);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_raum_zuweisung, container, false);

        RoomAssignAdapter roomAdapter;
        TextView okButton;
        RecyclerView recyclerView;

        nameEditText = rootView.findViewById(R.id.thermostat_name_edit_text);
        nameInputLayout = rootView.findViewById(R.id.thermostat_name_edit_text_input_layout);

        // Keeps deviceData.deviceName in step with the field, so the register request sends
        // whatever the field held last.
        nameEditText.addTextChangedListener(new RoomNameWatcher());
        rootView.findViewById(R.id.raum_speichern_relative_layout).setOnClickListener(v -> {
            beginSetup();
        });

        Context context = getContext();
        roomAdapter = new RoomAssignAdapter(context);

        recyclerView = rootView.findViewById(R.id.raum_auswahl_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(roomAdapter);

        // The counter shows the length against 15 but does not itself block longer input.
        nameInputLayout.setCounterEnabled(true);
        nameInputLayout.setCounterMaxLength(15);
        // An empty field at creation shows the naming hint as an error right away.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            showNameError(getResources().getString(R.string.thermostat_benennen), true);
        }
        AlertDialog.Builder rootDialog = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gruppen_zuweisung, null, false);
        okButton = dialogView.findViewById(R.id.verstanden_text_view);
        rootDialog.setView(dialogView);
        AlertDialog infoDialog = rootDialog.create();
        okButton.setOnClickListener(new DialogDismissListener(infoDialog, 1));
        infoDialog.setCancelable(true);
        // The group-assignment info dialog is shown each time the view is created, before the user
        // can save.
        infoDialog.show();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returningFromWifiSettings) {
            returningFromWifiSettings = false;
            // The flag is cleared first, so later resumes do not start setup again.
            beginSetup();
        }
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // Parse the response and call the API in the next step if needed

        if (DELETE_DEVICE_STEP == setupStep) {
            // getString throws JSONException when the reply has no "message" key, and onResponse
            // passes it on to the caller.
            String serverReply = response.getString("message");

            if (!TextUtils.isEmpty(serverReply)) {
                AppHelper helper = new AppHelper();
                int statusCode = helper.getMessageCode(serverReply);

                // Only code 29 counts as a successful delete. For example, a reply whose message
                // maps to 29 sets REGISTER_DEVICE_STEP, and the device is registered again.
                if (29 == statusCode) {
                    // Start registering device to the user's account
                    setupStep = REGISTER_DEVICE_STEP;
                } else {
                    Context ctx = requireContext();
                    String title = getResources().getString(R.string.hinweis);
                    String message = getResources().getString(R.string.registriertes_geraet_error);
                    // Any other code stops the chain with an error dialog; confirming it leads to
                    // onConfirm and the Wi-Fi settings.
                    AlertDialogs.showStatusMessage(ctx, title, message, RoomAssignmentFragment.this);
                    return;
                }
            } else {
                // Nothing to do if the response is empty
                return;
            }
        } else
            if (REGISTER_DEVICE_STEP == setupStep) {
            // This matches "message" anywhere in the serialized reply, including inside values,
            // not only as a key.
            if (response.toString().contains("message")) {
                String serverMessage = response.getString("message");
                AppHelper helper = new AppHelper();
                int statusCode = helper.getMessageCode(serverMessage);
                // Status 114 starts over by deleting the device
                setupStep = 114 == statusCode ? DELETE_DEVICE_STEP : ASSIGN_GROUP_STEP;
            } else {
                // A reply without any message text is treated as a successful registration.
                setupStep = ASSIGN_GROUP_STEP;
            }
        } else if (ASSIGN_GROUP_STEP == setupStep) {
            // Group assigned, push the profiles next
            setupStep = SEND_PROFILES_STEP;
        } else {
            // No further request after the last step
            return;
        }

        // Sends the request for the step just chosen. For example, register with code 114 leads to
        // delete; a delete reply with code 29 leads to register again; a register reply without a
        // message leads to assign, and then to profiles.
        sendSetupRequest();
    }

    public void finishIfReady() {
        if (deviceAdded && profilesCreated) {
            // Clears the shared AppState.current only when both flags are true, right before
            // reporting RESULT_OK and closing.
            AppState.current = null;
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        }
    }

    public void sendSetupRequest() {
        if (REGISTER_DEVICE_STEP == setupStep) {
            // Register the device
            String macAddress = deviceData.macAddress;
            String deviceName = deviceData.deviceName;
            String wifiAdapterSSID = deviceData.ssidName;
            String addDeviceUrl = "https://accounts-v5.cloud.example/create_device_management";

            // If a put throws, sendData stays null and postResource is still called with null.
            JSONObject sendData = null;
            String thermostatProductId = "0012";
            // Build the request data
            JSONObject requestPayload = new JSONObject();

            try {
                requestPayload.put("mac", macAddress);
                requestPayload.put("device_name", deviceName);
                requestPayload.put("device_type_id", thermostatProductId);
                requestPayload.put("ssid_name", wifiAdapterSSID);
                sendData = requestPayload;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            // The reply is handled by onResponse while setupStep is still REGISTER_DEVICE_STEP.
            apiClient.postResource(addDeviceUrl, sendData);
        } else if (ASSIGN_GROUP_STEP == setupStep) {
            // Assign the device to the group of the chosen room
            String groupName = deviceData.roomName;
            AppDataStore dbHelper = AppDataStore.getInstance();
            // The room chosen by name supplies the group id sent with the MAC address.
            String groupId = dbHelper.findRoomByName(groupName).groupId;

            String createGroupURL = "https://accounts-v5.cloud.example/create_device_group";
            String macAddress = deviceData.macAddress;
            JSONObject sendData = null;
            // Build the create group request
            JSONObject requestPayload = new JSONObject();

            try {
                requestPayload.put("group_id", groupId);
                requestPayload.put("mac", macAddress);
                sendData = requestPayload;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            apiClient.postResource(createGroupURL, sendData);
        } else if (DELETE_DEVICE_STEP == setupStep) {
            // Delete the device
            String deviceEndpoint = "https://accounts-v5.cloud.example/delete_device";
            String macAddress = deviceData.macAddress;

            // The delete request identifies the device only by its MAC address.
            apiClient.deleteResource(deviceEndpoint, macAddress);
        } else {
            // Stage 3: push all profiles to the device via the api after creating it
            String macAddress = deviceData.macAddress;
            // Handles SEND_PROFILES_STEP and any other step value; each profile stored for this
            // MAC address is posted separately, and an empty list posts nothing.
            ArrayList<DeviceProfile> commandPayloads = HexUtils.getProfilesForMac(macAddress);
            for (int payloadIndex = 0; payloadIndex < commandPayloads.size(); payloadIndex++) {
                DeviceProfile payload = commandPayloads.get(payloadIndex);
                JSONObject requestBody = HexUtils.buildDeviceBody(macAddress, payload);
                // Replies to these posts reach onResponse while the step is SEND_PROFILES_STEP,
                // which sends nothing further.
                apiClient.postResource("https://accounts-v5.cloud.example/create_device_profile", requestBody);
            }
            profilesCreated = true;
            // Closes the activity only if deviceAdded is also already set; otherwise
            // onDialogClosed finishes later.
            finishIfReady();
        }
    }

    public void beginSetup() {
        // Without Wi-Fi, no status check runs, so the device counts as added at once and only the
        // profiles remain.
        if (deviceData.wifiConnected) {
            // The running check keeps repeated saves or retries from starting a second status
            // checker.
            if (!statusChecker.running) {
                // AsyncTask.execute runs the checker on a background executor, off the main
                // thread.
                AsyncTask.execute(statusChecker);
            }
        } else {
            deviceAdded = true;
        }
        Context ctx = requireContext();

        String message = ctx.getResources().getString(R.string.raum_wird_eingerichtet);
        loadingDialog.showLoading(message);

        // The Handler is bound to the main looper, so after 500 ms the first request is sent on
        // the UI thread while the loading dialog shows.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Each run restarts at REGISTER_DEVICE_STEP, whatever step an earlier run reached.
                        setupStep = REGISTER_DEVICE_STEP;
                        sendSetupRequest();
                    }
                }, 500
        );
    }

    @Override
    public void onConfirm() {
        // The flag must be set before leaving, so that onResume knows to call beginSetup when the
        // user returns.
        returningFromWifiSettings = true;
        requireActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    public void onCancel() {
        // Cancelling the error dialog abandons setup and closes the activity without a result.
        requireActivity().finish();
    }

    public final class RoomNameWatcher implements TextWatcher {

        public void afterTextChanged(Editable editable) {
            // An empty name is stored as an empty string, so a register request sent then carries
            // an empty device name.
            if (TextUtils.isEmpty(editable.toString())) {
                String text = getString(R.string.thermostat_benennen);

                deviceData.deviceName = "";
                showNameError(text, true);
            } else {
                showNameError("", false);
                deviceData.deviceName =  editable.toString();
            }
        }
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * With show false the error is hidden and message is ignored.
     */
    public void showNameError(String message, boolean show) {
        if (show) {
            nameInputLayout.setErrorEnabled(true);
            nameInputLayout.setError(message);
        } else {
            nameInputLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void onDialogClosed() {
        // Marks the device as added; the activity closes here only if profiles were already
        // posted.
        deviceAdded = true;
        finishIfReady();
    }

    @Override
    public void onRetry() {
        // The loading dialog is dismissed first because beginSetup shows a new one.
        loadingDialog.dismissSafely();
        beginSetup();
    }
}
