// Test setup of the room jobs: a fresh account with one seeded room whose thermostats are plugged in,
// the app started logged in and the room tapped on the overview.
package jobs.room;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.account.TemperatureDialog;
import app.mqtt.MqttManager;

import com.triggertrap.seekarc.SeekArc;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import host.AppDriver;
import host.CloudServer;
import host.Harness;
import host.Thermostats;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.json.JSONArray;

/**
 * One instance per test. The constructor seeds the account and room and plugs in the thermostats,
 * then open drives the app to that room's settings screen. The static helpers work the pickers and
 * dialogs that the room screens show.
 */
final class Rooms
{
  /**
   * Field initializers run before the constructor body, so Harness.start has returned this server
   * before the account and room are added to it.
   */
  final CloudServer              cloud = Harness.start();
  final CloudServer.Account      account;
  final String                   groupId;
  /**
   * Kept in the same order as pMacs, so thermostats[0] is the first MAC given.
   */
  final Thermostats.Thermostat[] thermostats;
  final AppDriver                driver = new AppDriver();
  /**
   * Set by open and null until then.
   */
  RoomOverviewActivity           overview;

  /** pMacs: the room's thermostats (12 hex digits each), none for an empty room. */
  Rooms(final String pMail, final String... pMacs)
  {
    // the app session of a test before this one ends before this room's thermostats plug in
    AppDriver.newProcess();
    account = cloud.addAccount(pMail, "Secret123");
    // The returned group id keys every later cloudValue and dropFromCloud lookup.
    groupId = cloud.seedRoom(account, "Bad", "et_000", pMacs);
    thermostats = new Thermostats.Thermostat[pMacs.length];
    for (int i = 0; i < pMacs.length; i++)
    {
      thermostats[i] = Harness.thermostats().plugIn(pMacs[i], account.mqttUsername);
    }
  }

  /** Starts the app logged in, waits for MQTT, taps the room. */
  RoomSettingsActivity open()
  {
    overview = driver.startLoggedIn(account);
    // The room is tapped only after MqttManager reports a connection or 10000 ms have passed; the
    // wait's result is not checked.
    Harness.waitFor(() -> MqttManager.getInstance().isConnected(), 10000);
    final RecyclerView grid = overview.findViewById(R.id.room_overview_recycler_view);
    // Position 0 is tapped because the fresh account holds only the seeded room. The tile is
    // waited for since the grid binds after the overview starts.
    Harness.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null, 5000);
    final View tile = grid.findViewHolderForAdapterPosition(0).itemView;
    tile.findViewById(R.id.raum_ansicht_relative_layout).performClick();
    // Returns the next RoomSettingsActivity started within 5000 ms.
    return driver.nextOf(RoomSettingsActivity.class, 5000);
  }

  /** The user moves the arc to pProgress and lets go. */
  static void release(final SeekArc pArc, final int pProgress)
  {
    pArc.setProgress(pProgress);
    // An ACTION_UP at 0,0 follows the new progress so that the arc sees the gesture end.
    pArc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  /** The user picks pHour:pMinute in the time picker pHost shows and confirms it. */
  static void pickTime(final Fragment pHost, final int pHour, final int pMinute)
  {
    // The picker fragment and its dialog are created after the caller's click, so each is waited
    // for in turn. The last wait makes sure the picker under timePicker is gone, so the next
    // pickTime on the same host cannot find this one.
    Harness.waitFor(() -> pHost.getChildFragmentManager().findFragmentByTag("timePicker") != null, 2000);
    final TimePickerDialog picker = (TimePickerDialog) pHost.getChildFragmentManager().findFragmentByTag("timePicker");
    Harness.waitFor(() -> picker.getDialog() != null, 2000);
    ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
      .setTime(new Timepoint(pHour, pMinute));
    picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    Harness.waitFor(() -> pHost.getChildFragmentManager().findFragmentByTag("timePicker") == null, 2000);
  }

  /** The user taps the day (pMonth from 0) in the date picker pHost shows and confirms it. */
  static void pickDate(final Fragment pHost, final int pYear, final int pMonth, final int pDay)
  {
    Harness.waitFor(() -> pHost.getChildFragmentManager().findFragmentByTag("datePicker") != null, 2000);
    final DatePickerDialog picker = (DatePickerDialog) pHost.getChildFragmentManager().findFragmentByTag("datePicker");
    Harness.waitFor(() -> picker.getDialog() != null, 2000);
    // Calls the day-selection handler directly instead of tapping a day cell, then confirms with
    // the OK view. The closing wait on datePicker keeps a later pickDate from finding this picker.
    picker.onDayOfMonthSelected(pYear, pMonth, pDay);
    picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    Harness.waitFor(() -> pHost.getChildFragmentManager().findFragmentByTag("datePicker") == null, 2000);
  }

  /** The user sets pHalfDegrees on the temperature dialog on top and saves it. */
  static void pickTemperature(final int pHalfDegrees)
  {
    final TemperatureDialog dialog = (TemperatureDialog) AppDriver.dialog();
    // Arc progress is the half-degree count less 15, so 42 becomes 27 and 15 would be progress 0.
    release(dialog.seekArc, pHalfDegrees - 15);
    dialog.findViewById(R.id.speichern_alert_text_view).performClick();
  }

  /** The cloud no longer holds the room's data point pCode. */
  void dropFromCloud(final String pCode)
  {
    // Entries are compared by identity with the object roomProfile returns, so only that very
    // entry is removed, even if another has equal content.
    final JSONArray profiles = account.lists.get("room_profiles");
    final Object entry = CloudServer.roomProfile(account, groupId, pCode);
    for (int i = 0; i < profiles.length(); i++)
    {
      if (profiles.opt(i) == entry)
      {
        profiles.remove(i);
      }
    }
  }

  /** The room's data point pCode as the cloud holds it. */
  String cloudValue(final String pCode)
  {
    // Looks the entry up through roomProfile on each call, so polling loops see values the server
    // stores later.
    return CloudServer.roomProfile(account, groupId, pCode).optString("profile_value");
  }
}
