/*
 * Works the room's temperature tab and checks that arc and switch changes reach every plugged-in
 * thermostat and the cloud. It also checks that values the thermostats report on their own reach
 * the screen and the cloud. The second test leaves the tab before a mode report arrives and checks
 * that nothing was logged under BrokerClient.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.triggertrap.seekarc.SeekArc;

import host.Harness;
import host.Thermostats;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's target temperature and auto/manual mode. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest
{
  @Test
  public void arcSetsTheTargetOfEveryThermostatAndTheSwitchTheMode()
  {
    final Rooms rooms = new Rooms("temperature@mail.example", "A1B2C3D4E520", "A1B2C3D4E521");
    final RoomSettingsActivity room = rooms.open();
    final TextView target = room.findViewById(R.id.haupttemperatur_text_view);
    final TextView measured = room.findViewById(R.id.ist_temperatur_anzeige_text_view);

    // the top of the arc, halfway between 7.5 and 28.5 °C: 36 half degrees = 18.0 °C
    final SeekArc arc = room.findViewById(R.id.temperatur_einstellung_seek_arc);
    // A touch down and up at the middle of the top edge taps the arc's top. The target text
    // updates at once, before anything is sent.
    arc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 0, 0));
    arc.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 0, 0));
    assertEquals("18.0 °C", target.getText().toString());
    // The one arc change must reach both thermostats and the cloud as the same A0 value.
    assertTrue(Harness.waitFor(() -> "24".equals(rooms.thermostats[0].values.get("A0"))
      && "24".equals(rooms.thermostats[1].values.get("A0")) && "24".equals(rooms.cloudValue("A0")), 5000));

    // values the thermostats report on their own
    rooms.thermostats[1].report("A0", "2C");
    // Thermostat 1 reports only a target and thermostat 0 only a measured value, yet the screen
    // shows both. Following the 28 = 20.0 °C rule, 2C is 44 half degrees (22.0 °C) and 2B is 43
    // (21.5 °C).
    rooms.thermostats[0].report("A1", "2B");
    assertTrue(Harness.waitFor(() -> "22.0 °C".equals(target.getText().toString()) && "21.5 °C".equals(measured.getText().toString())
      && "2C".equals(rooms.cloudValue("A0")), 5000));

    final SwitchCompat auto = room.findViewById(R.id.auto_manu_switch);
    // The room starts with the switch checked. One click must change A3 to a value starting with
    // 21 on every thermostat and to 2100 in the cloud.
    assertTrue(auto.isChecked());
    auto.performClick();
    assertTrue(Harness.waitFor(() -> {
      for (final Thermostats.Thermostat thermostat : rooms.thermostats)
      {
        if (!thermostat.values.get("A3").startsWith("21"))
        {
          return false;
        }
      }
      return "2100".equals(rooms.cloudValue("A3"));
    }, 5000));
    assertFalse(auto.isChecked());
    // the user's next tap comes after the thermostats' answers have reached the app
    Harness.waitFor(() -> false, 500);
    auto.performClick();
    // The second click switches back, which thermostat 0 sees as 0100.
    assertTrue(Harness.waitFor(() -> "0100".equals(rooms.thermostats[0].values.get("A3")), 5000));
  }

  @Test
  public void aModeReportedAfterLeavingTheTemperatureTabReachesNoClosedScreen()
  {
    final Rooms rooms = new Rooms("temperature-left@mail.example", "A1B2C3D4E522");
    // The report arrives while the profile tab is shown.
    HeatingProfileTest.heatingTab(rooms.open());
    rooms.thermostats[0].report("A3", "2100");
    // A condition that is never true turns waitFor into a plain 1000 ms pause, after which the
    // BrokerClient log tag must hold no entries.
    Harness.waitFor(() -> false, 1000);
    assertEquals("[]", org.robolectric.shadows.ShadowLog.getLogsForTag("BrokerClient").toString());
  }
}
