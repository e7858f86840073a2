/*
 * Robolectric tests of the thermostat properties screen: the values it shows on opening, the rows
 * that ask the thermostat again, its silence once destroyed, the offline case, renaming and
 * removal. Each test builds a Paired setup with a thermostat count and an online flag, calls
 * start, opens the screen for thermostat 0, then clicks views and reads them back. Thermostat
 * replies and cloud writes arrive asynchronously, so every such check polls with Harness.waitFor
 * under a time limit instead of asserting at once.
 */
package jobs.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.model.DeviceProfile;
import app.util.AppHelper;
import app.util.HexUtils;

import host.AppDriver;
import host.Harness;
import host.Thermostats;

import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.ThermostatEigenschaftenActivity;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A thermostat's properties, rename, remove. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatPropertiesTest
{
  /**
   * Reads the current text of view pId; the cast fails if that view is not a TextView.
   */
  private static String text(final ThermostatEigenschaftenActivity pScreen, final int pId)
  {
    return ((TextView) pScreen.findViewById(pId)).getText().toString();
  }

  /** Taps a refresh row and waits until the row shows the thermostat's answer. */
  private static void refresh(final ThermostatEigenschaftenActivity pScreen, final int pId, final String pExpected)
  {
    // The click comes first so the row's request goes out; waitFor then polls for up to 5000 ms,
    // and assertTrue fails the test if the row never shows pExpected.
    pScreen.findViewById(pId).performClick();
    assertTrue(Harness.waitFor(() -> pExpected.equals(text(pScreen, pId)), 5000));
  }

  @Test
  public void j21PropertiesOfANewThermostatAskTheThermostatRowByRow() throws JSONException
  {
    final Paired paired = new Paired(1, true);
    for (final DeviceProfile profile : HexUtils.getProfilesForMac(paired.macs[0]))
    {
      // the profiles the app registers for a new thermostat
      paired.setCloudProfile(0, profile.code, profile.value);
    }
    // start follows the seeding, so the app sees the seeded profiles from its first read.
    paired.start();
    final ThermostatEigenschaftenActivity screen = paired.openProperties(0);
    // Before any refresh the software row shows "0" from the seeded profiles, and opening the
    // screen has raised the toast that the signal could not be determined.
    assertEquals("0", text(screen, R.id.stm8_software_text_view));
    assertEquals(screen.getString(R.string.rssi_nicht_ermittelbar), ShadowToast.getTextOfLatestToast());
    // The lookahead (?!$) skips the final pair, so a colon follows every pair but the last:
    // A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6.
    assertEquals(paired.macs[0].replaceAll("(..)(?!$)", "$1:"), text(screen, R.id.mac_adresse_text_view));
    assertEquals("Heimnetz", text(screen, R.id.mein_ssid_text_view));
    assertEquals("online", text(screen, R.id.thermostat_connection_state_text_view));

    // B1 and B2 are given as hex of their text, A6 and B3 as plain values; the rows are expected
    // to show only 4.9 from B1's text, and 50 % for A6's 32, which is 0x32.
    final Thermostats.Thermostat thermostat = paired.thermostat(0);
    thermostat.values.put("B1", AppHelper.stringToHex("STM8 Basis 4.9"));
    thermostat.values.put("B2", AppHelper.stringToHex("2.4.0.4"));
    thermostat.values.put("A6", "32");
    thermostat.values.put("B3", "-80");
    refresh(screen, R.id.stm8_software_text_view, "4.9");
    refresh(screen, R.id.da16200_software_text_view, "2.4.0.4");
    refresh(screen, R.id.batteriestand_text_view, "50 %");
    assertTrue(Harness.waitFor(() -> "4.9".equals(paired.cloudProfile(0, "B1")) && "2.4.0.4".equals(paired.cloudProfile(0, "B2")), 5000));
    // No dialog shows until the signal row is refreshed; the -80 reply then opens one whose texts
    // include -80.
    assertNull(AppDriver.dialog());
    refresh(screen, R.id.rssi_software_text_view, "-80");
    assertNotNull(AppDriver.dialog());
    assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("-80"));
  }

  /** The closed screen hears the thermostat no more: a later weak signal neither reaches it nor warns. */
  @Test
  public void j21ClosedPropertiesNoLongerTakeTheThermostatsMessages()
  {
    final Paired paired = new Paired(1, true);
    paired.start();
    final ThermostatEigenschaftenActivity screen = paired.openProperties(0);
    // finish alone does not run onDestroy under Robolectric, so it is called here on the main
    // thread; the screen is then expected to take no more messages.
    screen.finish();
    InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen));
    paired.thermostat(0).report("B3", "-80");
    // assertFalse holds only if, for the whole 2000 ms, neither a dialog shows nor the row
    // changes.
    assertFalse(Harness.waitFor(() -> AppDriver.dialog() != null || "-80".equals(text(screen, R.id.rssi_software_text_view)), 2000));
  }

  @Test
  public void j21OfflineThermostatIsNotAsked()
  {
    final Paired paired = new Paired(1, false);
    paired.start();
    final ThermostatEigenschaftenActivity screen = paired.openProperties(0);
    // With the online flag false, a tap on a refresh row gives only the device_is_offline toast
    // and no dialog.
    assertEquals("offline", text(screen, R.id.thermostat_connection_state_text_view));
    screen.findViewById(R.id.stm8_software_text_view).performClick();
    assertEquals(screen.getString(R.string.device_is_offline), ShadowToast.getTextOfLatestToast());
    assertNull(AppDriver.dialog());
  }

  @Test
  public void j22RenameSavesTheNewNameInTheCloudAndTheRoom()
  {
    final Paired paired = new Paired(1, true);
    paired.start();
    final ThermostatEigenschaftenActivity screen = paired.openProperties(0);
    // The save row shows only for a name that is neither empty nor the current device name.
    final View save = screen.findViewById(R.id.save_name_relative_layout);
    screen.nameEditText.setText("Flur");
    assertEquals(View.VISIBLE, save.getVisibility());
    screen.nameEditText.setText("");
    assertEquals(View.GONE, save.getVisibility());
    screen.nameEditText.setText(screen.device.name);
    assertEquals(View.GONE, save.getVisibility());

    screen.nameEditText.setText("Flur");
    // Saving hides the row and sets the toolbar title at once; the cloud entry's device_name
    // follows later, and the room then lists Flur alone.
    screen.findViewById(R.id.save_new_device_name).performClick();
    assertEquals(View.GONE, save.getVisibility());
    assertEquals("Flur", screen.toolbar.getTitle().toString());
    assertTrue(Harness.waitFor(() -> "Flur".equals(paired.cloudEntry("device_managements", 0, null).optString("device_name")), 5000));
    assertEquals(List.of("Flur"), paired.thermostatNames());
  }

  @Test
  public void j23RemoveDeletesTheThermostatInTheCloudResetsItAndLeavesTheRoom()
  {
    // Two thermostats, so the test can show that removing thermostat 0 leaves thermostat 1 online
    // and listed; its name is read before the removal.
    final Paired paired = new Paired(2, true);
    paired.start();
    final String other = paired.thermostatNames().get(1);
    final ThermostatEigenschaftenActivity screen = paired.openProperties(0);
    screen.findViewById(R.id.entferne_thermostat_relative_layout).performClick();
    // The screen finishes as soon as the confirmation is tapped, while going offline and losing
    // the cloud entry happen later, hence the wait.
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
    assertTrue(screen.isFinishing());
    assertTrue(Harness.waitFor(() -> !paired.thermostat(0).isOnline() && paired.cloudEntry("device_managements", 0, null) == null, 5000));
    assertNull(paired.cloudProfile(0, "B1"));
    assertTrue(paired.thermostat(1).isOnline());
    assertEquals(List.of(other), paired.thermostatNames());
  }
}
