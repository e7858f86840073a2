/*
 * Opens a seeded room from the overview and checks the room screen's title, temperatures, tab
 * switching and back behaviour. It also checks the two hint dialogs: one for an offline thermostat
 * and one for a room without a thermostat. Each test builds its own room through Rooms, whose
 * constructor plugs in the given thermostats, and finds the hints through AppDriver.dialog after
 * polling for them.
 */
package jobs.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationBarView;

import app.ui.HeatingProfileFragment;
import app.ui.TemperatureSettingsFragment;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open a room from the overview. */
@RunWith(RobolectricTestRunner.class)
public class OpenRoomTest
{
  @Test
  public void openRoomLoadsItAsksTheThermostatAndSwitchesTabs() throws Exception
  {
    final Rooms rooms = new Rooms("open-room@mail.example", "A1B2C3D4E510");
    // the room is on holiday: its status makes the app ask the thermostat for its values (AF)
    CloudServer.roomProfile(rooms.account, rooms.groupId, "A7").put("profile_value", "0A0B180C0F0B180C20");
    final RoomSettingsActivity room = rooms.open();
    assertEquals("Bad", room.toolbar.getTitle().toString());
    assertEquals("Temperatur", room.toolbar.getSubtitle().toString());
    final TextView target = room.findViewById(R.id.haupttemperatur_text_view);
    final TextView measured = room.findViewById(R.id.ist_temperatur_anzeige_text_view);
    // the target the thermostat keeps on the broker (28 = 20.0 °C), not the room's 16.0 °C
    assertEquals("20.0 °C", target.getText().toString());
    // The target is already shown when open returns, while the measured value arrives later and is
    // polled for up to 5000 ms.
    assertTrue(Harness.waitFor(() -> "22.0 °C".equals(measured.getText().toString()), 5000));
    // The manager holds the single plugged-in thermostat.
    assertEquals(1, room.roomManager.thermostats.size());
    assertEquals(13, room.roomManager.rooms.size());

    final NavigationBarView navigation = room.findViewById(R.id.raum_bearbeiten_bottom_navigation);
    // Each tab switch is confirmed by waiting for the matching fragment in frameLayout, and the
    // toolbar subtitle follows the selected tab.
    navigation.setSelectedItemId(R.id.heizprofil_bottom_navigation);
    Harness.waitFor(() -> room.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HeatingProfileFragment, 2000);
    assertEquals("Heizprofil", room.toolbar.getSubtitle().toString());
    navigation.setSelectedItemId(R.id.temperatur_bottom_navigation);
    Harness.waitFor(() -> room.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof TemperatureSettingsFragment, 2000);

    room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Back finishes only the room screen; the overview it was opened from keeps running.
    assertTrue(room.isFinishing());
    assertFalse(rooms.overview.isFinishing());
  }

  @Test
  public void offlineThermostatShowsTheNetworkHint()
  {
    final Rooms rooms = new Rooms("open-room-offline@mail.example", "A1B2C3D4E511");
    // Disconnecting before open leaves the app unable to reach the thermostat, so the
    // netzwerk_pruefen hint must appear within 5000 ms.
    rooms.thermostats[0].disconnect();
    final RoomSettingsActivity room = rooms.open();
    assertTrue(Harness.waitFor(() -> AppDriver.dialog() != null
      && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains(room.getString(R.string.netzwerk_pruefen)), 5000));
  }

  @Test
  public void roomWithoutThermostatShowsTheHintAndClosesOnConfirm()
  {
    // No MACs are given, so the room has no thermostat. The kein_geraet_im_raum_vorhanden hint
    // must appear, and confirming it finishes the room screen.
    final RoomSettingsActivity room = new Rooms("open-room-empty@mail.example").open();
    assertTrue(Harness.waitFor(() -> AppDriver.dialog() != null, 2000));
    final android.view.View hint = AppDriver.dialog().getWindow().getDecorView();
    assertTrue(AppDriver.texts(hint).contains(room.getString(R.string.kein_geraet_im_raum_vorhanden)));
    hint.findViewById(R.id.alert_confirm_text_view).performClick();
    assertTrue(room.isFinishing());
  }
}
