/*
 * Polls one device's status, counting attempts in polls. Both request callbacks lead to pollAgain,
 * which schedules the next request on the main looper or, once the limit is reached, stops and
 * builds the dialog on the listener's context. Each round must begin with run(), which resets the
 * counter.
 */
package sync;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.ApiCallback;
import app.callback.DialogListener;
import app.callback.ErrorListener;
import app.callback.RetryListener;
import app.cloud.AccountsApi;
import app.room.ui.ActionClickListener;
import app.util.AppHelper;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;

/**
 * The device part of setting up a new thermostat: after pairing, the thermostat joins the home
 * Wi-Fi and the broker on its own, and this handler waits until the cloud reports it online.
 * run() asks for the device status; each reply other than "online", and each failed request, asks
 * again after POLL_INTERVAL_MS, up to MAX_POLLS times. Online ends the wait through
 * listener.onDialogClosed(). Still offline, a dialog offers to try again (RetryListener.onRetry)
 * or to go on without the thermostat (ActionClickListener kind 4, which also ends in
 * onDialogClosed).
 */
public final class DeviceSyncHandler implements Runnable, ApiCallback, DialogListener
{
  /**
   * Twelve polls at 5000 ms give about a minute: one immediate request and at most eleven delayed
   * ones before the dialog.
   */
  public static final int MAX_POLLS = 12;
  public static final long POLL_INTERVAL_MS = 5000L;

  /** A RoomAssignmentFragment or RaumErstellenActivity; both are RetryListeners as well. */
  public final ErrorListener listener;
  public final String macAddress;
  public final AccountsApi apiClient;
  public final Handler handler;
  /** True from run() until the thermostat is online or the offline dialog shows. */
  public volatile boolean running = false;
  public int polls = 0;

  public DeviceSyncHandler(final ErrorListener pListener, final String pMacAddress)
  {
    listener = pListener;
    macAddress = pMacAddress;
    apiClient = new AccountsApi(this, this);
    // Delayed requests are queued on the main looper, so each retry starts on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final void run()
  {
    running = true;
    // Resetting the counter gives a retry from the dialog the full MAX_POLLS budget again.
    polls = 0;
    apiClient.getDeviceStatus(macAddress);
  }

  @Override
  public final void onResponse(final JSONObject pResponse)
  {
    // The raw JSON text must contain "status" before it is parsed; any other reply, or a status
    // other than "online", counts as one more poll.
    if (pResponse.toString().contains("status") && TextUtils.equals(AppHelper.parseDeviceStatus(pResponse).status, "online"))
    {
      running = false;
      listener.onDialogClosed();
      return;
    }
    pollAgain();
  }

  /**
   * The error path of the status request: the thermostat is not reachable yet, or the request
   * failed; both count as one more poll.
   */
  @Override
  public final void onLoginRequired()
  {
    pollAgain();
  }

  final void pollAgain()
  {
    polls++;
    // Example: after the twelfth failed answer polls becomes 12, so the dialog shows instead of a
    // thirteenth request.
    if (polls < MAX_POLLS)
    {
      handler.postDelayed(() -> apiClient.getDeviceStatus(macAddress), POLL_INTERVAL_MS);
    }
    else
    {
      running = false;
      showOfflineDialog();
    }
  }

  final void showOfflineDialog()
  {
    // For this cast the listener must be a Fragment, whose context is null once it is detached, or
    // itself a Context.
    final Context context = listener instanceof Fragment ? ((Fragment) listener).getContext() : (Context) listener;
    if (context == null)
    {
      // The screen is gone; nothing is left to wait for.
      return;
    }
    final View view = LayoutInflater.from(context).inflate(R.layout.alert_yes_no_message, null, false);
    ((TextView) view.findViewById(R.id.title_text_view)).setText(R.string.hinweis);
    ((TextView) view.findViewById(R.id.alert_message_text_view)).setText(R.string.einlernen_thermostat_nicht_online);
    final TextView retryView = view.findViewById(R.id.alert_confirm_text_view);
    retryView.setText(R.string.einlernen_erneut_versuchen);
    final TextView skipView = view.findViewById(R.id.alert_abourt_text_view);
    skipView.setText(R.string.einlernen_ueberspringen);
    // The dialog can't be cancelled, so back or an outside tap won't dismiss it; the user must
    // pick retry or skip.
    final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    // Retry dismisses the dialog before calling onRetry; the listener must also be a
    // RetryListener.
    retryView.setOnClickListener(v -> {
      dialog.dismiss();
      ((RetryListener) listener).onRetry();
    });
    skipView.setOnClickListener(new ActionClickListener(4, dialog, listener));
    dialog.show();
  }
}
