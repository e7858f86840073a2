/*
 * Works the thermostat options tab and checks which data points reach the plugged-in thermostat
 * and the cloud, and when. The A3 flags go out on each switch change, the offset goes out as A2
 * once its dialog is saved, and A5 goes out only when the tab is left. Reopening the tab then
 * shows what the thermostat reported. The second test puts A3 first in the cloud's room profiles
 * and checks that a flag change is still stored there.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.android.material.navigation.NavigationBarView;
import com.warkiz.widget.IndicatorSeekBar;

import app.account.OffsetDialog;
import app.ui.ThermostatSettingsFragment;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thermostat options of a room. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatOptionsTest
{
  @Test
  public void switchesWindowDetectionAndOffsetReachTheThermostat()
  {
    final Rooms rooms = new Rooms("options@mail.example", "A1B2C3D4E550");
    final RoomSettingsActivity room = rooms.open();
    final NavigationBarView navigation = room.findViewById(R.id.raum_bearbeiten_bottom_navigation);
    final ThermostatSettingsFragment options = optionsTab(room, navigation);
    // the room's stored flags: daylight saving only
    assertTrue(options.dstSwitch.isChecked());
    assertFalse(options.lockSwitch.isChecked());

    // Each switch change sends the whole A3 value, so after both the dst and the rotate clicks
    // only the combined result 0600 is awaited, not the step in between.
    options.lockSwitch.performClick();
    assertTrue(Harness.waitFor(() -> "0500".equals(rooms.thermostats[0].values.get("A3")) && "0500".equals(rooms.cloudValue("A3")), 5000));
    options.dstSwitch.performClick();
    options.rotateSwitch.performClick();
    assertTrue(Harness.waitFor(() -> "0600".equals(rooms.thermostats[0].values.get("A3")) && "0600".equals(rooms.cloudValue("A3")), 5000));

    // window open: both bars slid to their ends (high sensitivity, 60 minutes); sent when the tab is left
    slideToEnd(options.sensitivitySeekBar);
    slideToEnd(options.durationSeekBar);
    options.offsetTextView.performClick();
    final OffsetDialog offset = (OffsetDialog) AppDriver.dialog();
    // Arc progress 8 on the offset dialog reads as 1.0 °C and arrives as A2 02.
    Rooms.release(offset.seekArc, 8);
    offset.findViewById(R.id.speichern_alert_text_view).performClick();
    assertEquals("1.0 °C", options.offsetTextView.getText().toString());
    assertTrue(Harness.waitFor(() -> "02".equals(rooms.thermostats[0].values.get("A2")) && "02".equals(rooms.cloudValue("A2")), 5000));
    // Checked after A2 has arrived, A5 still holds 800A because the bar changes have not been sent
    // yet.
    assertEquals("800A", rooms.thermostats[0].values.get("A5"));

    // the thermostat reports its flags: lock and daylight saving (0x05)
    rooms.thermostats[0].report("A3", "0500");
    // Waits until the report has cleared displayRotated in the manager's status before leaving, so
    // the reopened tab reads the reported flags rather than the local ones.
    Harness.waitFor(() -> !options.manager.status.displayRotated, 5000);
    navigation.setSelectedItemId(R.id.temperatur_bottom_navigation);
    // Leaving for the temperature tab sends A5 with both bars at their ends.
    assertTrue(Harness.waitFor(() -> "043C".equals(rooms.thermostats[0].values.get("A5")) && "043C".equals(rooms.cloudValue("A5")), 5000));
    final ThermostatSettingsFragment again = optionsTab(room, navigation);
    assertTrue(again.lockSwitch.isChecked());
    assertTrue(again.dstSwitch.isChecked());
    assertFalse(again.rotateSwitch.isChecked());
    // 3 and 6 are the positions slideToEnd reached, read back after reopening.
    assertEquals(3, again.sensitivitySeekBar.getProgress());
    assertEquals(6, again.durationSeekBar.getProgress());
  }

  @Test
  public void flagsReachTheCloudWhenTheyAreTheRoomsFirstDataPoint()
  {
    final Rooms rooms = new Rooms("options-first@mail.example", "A1B2C3D4E552");
    // the cloud lists the room's flags (A3) before its other data points
    final JSONObject flags = CloudServer.roomProfile(rooms.account, rooms.groupId, "A3");
    // Builds a new array with the A3 entry first and the rest in their old order, comparing by
    // identity so only that object moves, then stores it back under room_profiles.
    final JSONArray stored = rooms.account.lists.get("room_profiles");
    final JSONArray reordered = new JSONArray().put(flags);
    for (int i = 0; i < stored.length(); i++)
    {
      if (stored.opt(i) != flags)
      {
        reordered.put(stored.opt(i));
      }
    }
    rooms.account.lists.put("room_profiles", reordered);
    final RoomSettingsActivity room = rooms.open();
    optionsTab(room, room.findViewById(R.id.raum_bearbeiten_bottom_navigation)).lockSwitch.performClick();
    assertTrue(Harness.waitFor(() -> "0500".equals(rooms.cloudValue("A3")), 5000));
  }

  /**
   * Selects the settings item and waits up to 2000 ms for frameLayout to hold a
   * ThermostatSettingsFragment before the cast.
   */
  private static ThermostatSettingsFragment optionsTab(final RoomSettingsActivity pRoom, final NavigationBarView pNavigation)
  {
    pNavigation.setSelectedItemId(R.id.einstellungen_bottom_navigation);
    Harness.waitFor(() -> pRoom.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ThermostatSettingsFragment, 2000);
    return (ThermostatSettingsFragment) pRoom.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  private static void slideToEnd(final IndicatorSeekBar pBar)
  {
    // A touch down and up at the bar's full width, y 10, puts the thumb on the last tick.
    pBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pBar.getWidth(), 10, 0));
    pBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pBar.getWidth(), 10, 0));
  }
}
