/*
 * Drives the room's heating-profile tab through the UI and checks what reaches the fake cloud and
 * thermostat. Each test builds its own account and room through Rooms and opens the room screen.
 * It then switches to the profile tab with heatingTab and edits switch-time pages through setRow
 * and row, which wait on the RecyclerView because rows bind after the click. A send is judged by
 * polling Harness.waitFor until the per-day data points, indexed in DAYS order, match on both
 * sides and no dialog is left showing.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;

import app.ui.HeatingProfileFragment;
import app.ui.SwitchTimesFragment;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import java.util.Arrays;
import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The weekly heating profile. */
@RunWith(RobolectricTestRunner.class)
public class HeatingProfileTest
{
  /**
   * Day codes by position 0 to 6. The cloud and thermostat expectation lists in the first test use
   * the same index, so all three lists must stay aligned.
   */
  private static final List<String> DAYS = Arrays.asList("A8", "A9", "AA", "AB", "AC", "AD", "AE");

  @Test
  public void editAndSendTheWeekdayAndWeekendProfile()
  {
    final Rooms rooms = new Rooms("heating@mail.example", "A1B2C3D4E530");
    final RoomSettingsActivity room = rooms.open();
    final HeatingProfileFragment profile = heatingTab(room);
    // The page count follows the mode: one page at first, seven after indi_button and two after
    // wochenende_button, where dayAdapter item 0 is the weekday page and item 1 the weekend page.
    assertEquals(1, profile.viewPager.getAdapter().getCount());
    room.findViewById(R.id.indi_button).performClick();
    assertEquals(7, profile.viewPager.getAdapter().getCount());
    room.findViewById(R.id.wochenende_button).performClick();
    assertEquals(2, profile.viewPager.getAdapter().getCount());
    final SwitchTimesFragment weekdays = (SwitchTimesFragment) profile.dayAdapter.getItem(0);
    final SwitchTimesFragment weekend = (SwitchTimesFragment) profile.dayAdapter.getItem(1);

    // Row 0 of the weekday page gets 06:30 and 42 half degrees, which pickTemperature turns into
    // arc progress 42 - 15 = 27.
    setRow(weekdays, 0, 6, 30, 42);
    // up to nine switch times
    for (int i = 4; i < 9; i++)
    {
      // Five clicks (i runs from 4 to 8) reach the nine-row limit from four rows, after which the
      // add button must be GONE.
      weekend.addButton.performClick();
    }
    assertEquals(View.GONE, weekend.addButton.getVisibility());
    setRow(weekend, 0, 8, 0, 40);
    // Picking 08:00 for row 1 while row 0 already holds 08:00 must raise the doppelte_uhrzeit
    // toast.
    row(weekend, 1).findViewById(R.id.heizzeit_text_view).performClick();
    Rooms.pickTime(weekend, 8, 0);
    assertEquals(room.getString(R.string.doppelte_uhrzeit), ShadowToast.getTextOfLatestToast());
    setRow(weekend, 1, 6, 30, 42);
    // Once row 1 is set to 06:30 it is listed first, so the rows are kept sorted by time: 06:30 at
    // 21.0 °C (42 half degrees) comes before 08:00 at 20.0 °C (40).
    assertTrue(Harness.waitFor(() -> AppDriver.texts(weekend.getView()).subList(0, 4).equals(Arrays.asList("06:30", "21.0 °C", "08:00", "20.0 °C")), 2000));
    // a set switch time goes only after the question
    row(weekend, 0).findViewById(R.id.entferne_heizzeit_image_view).performClick();
    // After sorting, position 0 is the 06:30 row, so confirming the question leaves 08:00 as the
    // first text pair.
    AppDriver.dialog().findViewById(R.id.entfernen_alert_text_view).performClick();
    assertTrue(Harness.waitFor(() -> AppDriver.texts(weekend.getView()).subList(0, 2).equals(Arrays.asList("08:00", "20.0 °C")), 2000));

    room.findViewById(R.id.sende_heizprofil_relative_layout).performClick();
    // With two pages, days 0 to 4 share one value and days 5 and 6 another. The thermostat gets
    // the weekday value on all five weekdays, while the cloud holds it only on day 0 and # on days
    // 1 to 4.
    final List<String> cloud = Arrays.asList("272A", "#", "#", "#", "#", "3028", "3028");
    final List<String> thermostat = Arrays.asList("272A", "272A", "272A", "272A", "272A", "3028", "3028");
    assertTrue(Harness.waitFor(() -> {
      for (int day = 0; day < 7; day++)
      {
        // Both sources must match for all seven days in the same poll. Any mismatch returns false,
        // so waitFor retries until its 5000 ms limit.
        if (!cloud.get(day).equals(rooms.cloudValue(DAYS.get(day))) || !thermostat.get(day).equals(rooms.thermostats[0].values.get(DAYS.get(day))))
        {
          return false;
        }
      }
      // The send only counts as finished once no dialog is showing any more.
      return AppDriver.dialog() == null;
    }, 5000));
  }

  @Test
  public void savedWeekendProfileComesBackOnReopening() throws Exception
  {
    final Rooms rooms = new Rooms("heating-saved@mail.example", "A1B2C3D4E531");
    for (final String day : new String[] { "A8", "AD", "AE" })
    {
      // Only A8, AD and AE get values before opening, so the fragment starts with two pages, the
      // same layout the first test sends.
      CloudServer.roomProfile(rooms.account, rooms.groupId, day).put("profile_value", "A8".equals(day) ? "272A" : "3028");
    }
    final HeatingProfileFragment profile = heatingTab(rooms.open());
    assertEquals(2, profile.viewPager.getAdapter().getCount());
    final SwitchTimesFragment weekend = (SwitchTimesFragment) profile.dayAdapter.getItem(1);
    // Called only for its wait, so that the texts read next come from bound rows.
    row(weekend, 0);
    // The stored weekend value comes back as one row at 08:00 and 20.0 °C, followed by an unset
    // --:-- row.
    assertEquals(Arrays.asList("08:00", "20.0 °C", "--:--"), AppDriver.texts(weekend.getView()).subList(0, 3));
  }

  @Test
  public void aRoomWithoutSomeDayEntriesSendsItsProfileInEveryMode()
  {
    final Rooms rooms = new Rooms("heating-few@mail.example", "A1B2C3D4E532");
    // The room opens with the AA entry missing from the cloud's room profiles.
    rooms.dropFromCloud("AA");
    final RoomSettingsActivity room = rooms.open();
    heatingTab(room);
    for (final int mode : new int[] { R.id.wochenende_button, R.id.indi_button })
    {
      room.findViewById(mode).performClick();
      // Removing AE from the thermostat before each send makes the poll pass only once this send
      // has written AE again.
      rooms.thermostats[0].values.remove("AE");
      room.findViewById(R.id.sende_heizprofil_relative_layout).performClick();
      assertTrue(Harness.waitFor(() -> rooms.thermostats[0].values.containsKey("AE") && AppDriver.dialog() == null, 5000));
    }
  }

  /**
   * Selects the profile item on the bottom navigation and waits up to 2000 ms for frameLayout to
   * hold a HeatingProfileFragment. The wait's result is ignored, so a slow switch shows up as a
   * failed cast or a null. TemperatureTest reuses this method.
   */
  static HeatingProfileFragment heatingTab(final RoomSettingsActivity pRoom)
  {
    ((NavigationBarView) pRoom.findViewById(R.id.raum_bearbeiten_bottom_navigation)).setSelectedItemId(R.id.heizprofil_bottom_navigation);
    Harness.waitFor(() -> pRoom.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HeatingProfileFragment, 2000);
    return (HeatingProfileFragment) pRoom.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  /** Sets row pRow of pPage to pHour:pMinute (time picker) and pHalfDegrees (the dialog that follows). */
  private static void setRow(final SwitchTimesFragment pPage, final int pRow, final int pHour, final int pMinute, final int pHalfDegrees)
  {
    row(pPage, pRow).findViewById(R.id.heizzeit_text_view).performClick();
    Rooms.pickTime(pPage, pHour, pMinute);
    Rooms.pickTemperature(pHalfDegrees);
  }

  /** Row pRow of pPage once the list shows it. */
  private static View row(final SwitchTimesFragment pPage, final int pRow)
  {
    // A one-element array lets the lambda hand the found view out, because captured locals must be
    // effectively final.
    final View[] row = new View[1];
    Harness.waitFor(() -> {
      // The holder stays null until the fragment has a view and the adapter position is laid out,
      // so the poll keeps going until then.
      final RecyclerView.ViewHolder holder = pPage.getView() == null ? null
        : ((RecyclerView) pPage.getView().findViewById(R.id.schaltzeiten_recycler_view)).findViewHolderForAdapterPosition(pRow);
      row[0] = holder == null ? null : holder.itemView;
      return row[0] != null;
    }, 2000);
    // If the row never binds within 2000 ms this returns null, and the caller's findViewById then
    // throws a NullPointerException.
    return row[0];
  }
}
