/*
 * Works the room's holiday tab. The first test fills start, end and temperature through the shared
 * pickers, checks both validation toasts and the sent A7 value, then removes the profile through
 * the menu. The second test removes it for a room whose cloud lacks the A7 entry. Both find the
 * fragment by its tag after selecting the bottom navigation item, and every outcome is polled
 * against the fake thermostat and cloud.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.navigation.NavigationBarView;

import app.ui.HolidayProfileFragment;

import host.AppDriver;
import host.Harness;

import java.util.Arrays;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Set and remove a room's holiday profile. */
@RunWith(RobolectricTestRunner.class)
public class HolidayTest
{
  @Test
  public void sendAndRemoveTheHolidayProfile()
  {
    final Rooms rooms = new Rooms("holiday@mail.example", "A1B2C3D4E540");
    final RoomSettingsActivity room = rooms.open();
    ((NavigationBarView) room.findViewById(R.id.raum_bearbeiten_bottom_navigation)).setSelectedItemId(R.id.urlaub_bottom_navigation);
    // The fragment is found by tag rather than by container id, so the wait ends as soon as
    // urlaubsprofilFragment has been added.
    Harness.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("urlaubsprofilFragment") != null, 2000);
    final HolidayProfileFragment holiday = (HolidayProfileFragment) room.getSupportFragmentManager().findFragmentByTag("urlaubsprofilFragment");

    holiday.startDateView.performClick();
    // pickDate counts the month from 0, so 6 shows as 07 in the texts checked below.
    Rooms.pickDate(holiday, 2030, 6, 10);
    holiday.startTimeView.performClick();
    Rooms.pickTime(holiday, 8, 0);
    holiday.endDateView.performClick();
    Rooms.pickDate(holiday, 2030, 6, 10);
    holiday.endTimeView.performClick();
    Rooms.pickTime(holiday, 18, 0);
    holiday.temperatureView.performClick();
    // 34 half degrees is arc progress 19 and reads as 17.0 °C below.
    Rooms.pickTemperature(34);
    final android.view.View send = room.findViewById(R.id.sende_urlaubsprofil_relative_layout);
    send.performClick();
    // Equal start and end dates are refused with start_enddatum_identisch even though the times
    // differ, and nothing is sent.
    assertEquals(room.getString(R.string.start_enddatum_identisch), ShadowToast.getTextOfLatestToast());
    holiday.endDateView.performClick();
    Rooms.pickDate(holiday, 2030, 6, 5);
    send.performClick();
    // An end day before the start day is refused with urlaub_valide_toast.
    assertEquals(room.getString(R.string.urlaub_valide_toast), ShadowToast.getTextOfLatestToast());
    holiday.endDateView.performClick();
    Rooms.pickDate(holiday, 2030, 6, 20);
    // The first five texts read start date, start time, end date, end time, then temperature.
    assertEquals(Arrays.asList("10.07.2030", "08:00", "20.07.2030", "18:00", "17.0 °C"), AppDriver.texts(holiday.getView()).subList(0, 5));
    send.performClick();
    // The same A7 value must reach both the thermostat and the cloud, and the dialog must be gone.
    assertTrue(Harness.waitFor(() -> "0A071E0814071E1222".equals(rooms.thermostats[0].values.get("A7"))
      && "0A071E0814071E1222".equals(rooms.cloudValue("A7")) && AppDriver.dialog() == null, 5000));

    // Removal needs the menu item and then the confirmation. Afterwards the thermostat holds all
    // F, the cloud holds #, and the start date view is back to its placeholder.
    shadowOf(room).clickMenuItem(R.id.urlaubsprofil_entfernen_menu_item);
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
    assertTrue(Harness.waitFor(() -> "FFFFFFFFFFFFFFFFFF".equals(rooms.thermostats[0].values.get("A7")) && "#".equals(rooms.cloudValue("A7")), 5000));
    assertEquals("--.--.----", holiday.startDateView.getText().toString());
  }

  @Test
  public void aRoomWithoutAHolidayEntryStillRemovesTheThermostatsHoliday()
  {
    final Rooms rooms = new Rooms("holiday-none@mail.example", "A1B2C3D4E541");
    // With A7 dropped from the cloud, only the thermostat's A7 is awaited, since the cloud has no
    // entry left to change.
    rooms.dropFromCloud("A7");
    final RoomSettingsActivity room = rooms.open();
    ((NavigationBarView) room.findViewById(R.id.raum_bearbeiten_bottom_navigation)).setSelectedItemId(R.id.urlaub_bottom_navigation);
    Harness.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("urlaubsprofilFragment") != null, 2000);
    shadowOf(room).clickMenuItem(R.id.urlaubsprofil_entfernen_menu_item);
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
    assertTrue(Harness.waitFor(() -> "FFFFFFFFFFFFFFFFFF".equals(rooms.thermostats[0].values.get("A7")), 5000));
  }
}
