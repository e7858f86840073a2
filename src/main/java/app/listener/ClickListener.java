/*
 * A single OnClickListener shared by several screens. The int kind chosen at construction selects
 * one switch branch, and target is the activity, fragment or dialog that branch acts on. The
 * branches open update progress dialogs, close activities with or without a result, ask before
 * deleting a thermostat, dismiss a dialog, open the offset dialog, or open the system Wi-Fi
 * settings, possibly behind a hint. Kinds 3 and 11, and any other value without a case, make a
 * click do nothing.
 */
package app.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.account.OffsetDialog;
import app.dialog.AlertDialogs;
import app.dialog.WifiSettingsListener;
import app.thermostat.setup.DeviceConnectionFragment;
import app.ui.ThermostatSettingsFragment;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.SWUpdateActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateActivity;
import org.fenbevio.wifiSmartLiving.activities.ThermostatEigenschaftenActivity;

/**
 * Click handler of many screens; kind picks the action and the type target is cast to, so a kind
 * given the wrong target throws ClassCastException on click.
 */
public final class ClickListener implements View.OnClickListener
{
  public final int kind;
  public final Object target;

  public ClickListener(final int pKind, final Object pTarget)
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
        // The progress view starts the update through its listener once it is shown.
        ((SWUpdateActivity) this.target).progressView.show();
        break;
      }

      case 4:
      {
        // Same as the back key of the room settings.
        final Activity activity = (RoomSettingsActivity) this.target;
        // RESULT_OK is set before finish so the caller receives it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        break;
      }

      case 5:
      {
        ((SoftwareUpdateActivity) this.target).progressView.show();
        break;
      }

      case 8:
      {
        // Asks first; the activity removes the thermostat in onConfirm.
        final ThermostatEigenschaftenActivity activity = (ThermostatEigenschaftenActivity) this.target;
        // The activity serves both as the dialog's context and as the callback that receives the
        // confirmation.
        AlertDialogs.showDeleteConfirm(activity, activity.getResources().getString(R.string.thermostat_loeschen), activity);
        break;
      }

      case 10:
      {
        ((Dialog) this.target).dismiss();
        break;
      }

      case 12:
      {
        // The dialog starts at the offset the thermostat reported last.
        final ThermostatSettingsFragment fragment = (ThermostatSettingsFragment) this.target;
        // The starting offset is taken from the hour field of the manager's RoomSettingValues.
        new OffsetDialog(fragment.requireContext(), fragment, fragment.manager.thermostatValues.hour).show();
        break;
      }

      case 13:
      {
        final DeviceConnectionFragment fragment = (DeviceConnectionFragment) this.target;
        // Once "don't show again" was ticked, the Wi-Fi settings open without the hint.
        if (fragment.deviceHelper.prefs.contains("keinPopupIdentifier"))
        {
          // Only the key's presence counts, never its stored value; the break skips building the
          // hint.
          fragment.requireActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
          break;
        }
        final View layout = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.alert_wlan_einstellungen, null, false);
        // AlertDialog is cancelable by default, so back or a touch outside closes the hint without
        // opening the settings.
        final AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).setView(layout).create();
        final AppCompatCheckBox checkBox = layout.findViewById(R.id.kein_popup_check_box);
        // The confirm button gets the fragment, the check box and the dialog together; no other
        // button gets a handler here.
        layout.findViewById(R.id.alert_confirm_text_view).setOnClickListener(new WifiSettingsListener(fragment, checkBox, dialog));
        dialog.show();
        break;
      }

      // The toolbar back button of a screen that returns no result.
      case 2:
      case 6:
      case 7:
      case 9:
      {
        ((Activity) this.target).finish();
        break;
      }
    }
  }
}
