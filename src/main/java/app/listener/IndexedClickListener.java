/*
 * A second shared OnClickListener, built like ClickListener: kind selects a branch and target is
 * the object it acts on. The branches handle account activation and deletion and leave an
 * activity, with an explicit cancel result or without one. Others start room creation, the support
 * mail, the update overview or the pairing of a first thermostat. The rest dismiss a dialog, check
 * a six-character PIN or add a switch-time row. Kinds 4 and 5 have no branch and do nothing.
 */
package app.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import app.callback.DialogListener;
import app.cloud.AccountsApi;
import app.dialog.AlertDialogs;
import app.dialog.PinEntryDialog;
import app.room.ui.RoomOverviewAdapter;
import app.schedule.SwitchTime;
import app.ui.SwitchTimesFragment;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.AccountFreischaltenActivity;
import org.fenbevio.wifiSmartLiving.activities.AccountManagerActivity;
import org.fenbevio.wifiSmartLiving.activities.EditRoomActivity;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SupportActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second click handler of many screens; kind picks the action and the type target is cast to, so a
 * kind given the wrong target throws ClassCastException on click.
 */
public final class IndexedClickListener implements View.OnClickListener
{
  public final int kind;
  public final Object target;

  public IndexedClickListener(final int pKind, final Object pTarget)
  {
    this.kind = pKind;
    this.target = pTarget;
  }

  @Override
  public final void onClick(final View pView)
  {
    switch (this.kind)
    {
      case 1:
      {
        // Sends the activation code; the reply with code 11 logs the new account in.
        final AccountFreischaltenActivity activity = (AccountFreischaltenActivity) this.target;
        // getText may be null, which the check below treats like an empty code.
        final Editable code = activity.codeEditText.getText();
        // The cloud refuses a wrong code with an error status: the same error on the code field.
        final DialogListener wrongCode = () ->
        {
          activity.codeInputLayout.setError(activity.getResources().getString(R.string.code_ungueltig));
          activity.codeInputLayout.setErrorEnabled(true);
        };
        // Trimming means a code of only spaces also counts as empty.
        if (code == null || TextUtils.isEmpty(code.toString().trim()))
        {
          // The same hook that marks a refused code marks the field here, so an empty code looks
          // like a wrong one and no request is sent.
          wrongCode.onLoginRequired();
          break;
        }
        final JSONObject body = new JSONObject();
        // A JSONException here is only printed; the request still goes out with whatever fields
        // were put.
        try
        {
          body.put("mail", activity.accessData.mail);
          body.put("code", code.toString().trim());
        }
        catch (final JSONException pE)
        {
          pE.printStackTrace();
        }
        // The request carries the trimmed code, the same value checked above.
        new AccountsApi(activity, wrongCode).postResource("https://accounts-v5.cloud.example/activate_user", body);
        break;
      }

      case 2:
      {
        // The confirmation then deletes the account instead of saving a password.
        final AccountManagerActivity activity = (AccountManagerActivity) this.target;
        // Set before the dialog opens, so the choice is already made when the user confirms.
        activity.deleteRequested = true;
        AlertDialogs.showDeleteConfirm(activity, activity.getResources().getString(R.string.account_loeschen), activity);
        break;
      }

      case 3:
      {
        final Activity activity = (EditRoomActivity) this.target;
        // This is the code an activity returns by default, set here explicitly before finishing.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        break;
      }

      case 6:
      {
        // A room needs a name before the Wi-Fi check and the setup start.
        final RaumErstellenActivity activity = (RaumErstellenActivity) this.target;
        // roomName is checked as stored, not trimmed; TextUtils.isEmpty rejects only null or
        // length 0.
        if (TextUtils.isEmpty(activity.roomData.roomName))
        {
          activity.raumNameInputLayout.setError(activity.getResources().getString(R.string.raum_benennen));
          activity.raumNameInputLayout.setErrorEnabled(true);
          break;
        }
        // Cleared first, so an earlier missing-name error doesn't stay on screen.
        activity.raumNameInputLayout.setErrorEnabled(false);
        activity.checkWifiConnection();
        break;
      }

      case 7:
      {
        // The overview's "create room" button opens the room setup.
        final Activity activity = (RoomOverviewActivity) this.target;
        activity.startActivity(new Intent(activity, RaumErstellenActivity.class));
        break;
      }

      case 8:
      {
        final Activity activity = (SupportActivity) this.target;
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail; the address comes
        // from resources.
        final Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getResources().getString(R.string.support_email)));
        // A null chooser title leaves the system's default.
        activity.startActivity(Intent.createChooser(mail, null));
        break;
      }

      case 9:
      {
        ((Activity) this.target).finish();
        break;
      }

      case 10:
      {
        final Activity activity = (Activity) this.target;
        activity.startActivity(new Intent(activity, SoftwareUpdateOverviewActivity.class));
        break;
      }

      case 11:
      {
        // The placeholder tile of an empty overview starts the pairing of a first thermostat.
        final Activity activity = ((RoomOverviewAdapter) this.target).activity;
        // The adapter is the target, and its activity starts the screen.
        activity.startActivity(new Intent(activity, NeuesThermostatEinlernenActivity.class));
        break;
      }

      case 12:
      {
        ((Dialog) this.target).dismiss();
        break;
      }

      case 13:
      {
        final PinEntryDialog dialog = (PinEntryDialog) this.target;
        final Editable pin = dialog.pinField.getText();
        // Exactly six characters are required, of any kind; for example "12345" shows the error
        // and keeps the dialog open.
        if (pin != null && pin.length() == 6)
        {
          // The listener gets the PIN before the dialog closes.
          dialog.listener.onPinEntered(pin.toString());
          dialog.dismiss();
          break;
        }
        dialog.pinLayout.setError(dialog.context.getResources().getString(R.string.code_ungueltig));
        dialog.pinLayout.setErrorEnabled(true);
        break;
      }

      case 14:
      {
        // A new row starts unset (time and temperature 255) and is filled in from the row itself.
        final SwitchTimesFragment fragment = (SwitchTimesFragment) this.target;
        // The row is appended to the adapter's own list, which is then handed whole to
        // timeSettings for this profile.
        final ArrayList<SwitchTime> times = fragment.adapter.heatingTimes;
        times.add(new SwitchTime());
        fragment.manager.timeSettings.setTimes(times, fragment.profileId);
        fragment.updateList();
        // Runs after the list has grown, so the button sees the new row count.
        fragment.updateAddButtonVisibility();
        break;
      }
    }
  }
}
