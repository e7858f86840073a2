/*
 * Robolectric tests of pairing a new thermostat from the overview's options menu. Each test builds
 * a Pairing flow with its own account and MAC and goes through the instruction pages with
 * toDeviceConnection. How the simulated network is set up then decides the outcome. An access
 * point that listens takes the pairing message and the thermostat goes online; one that doesn't
 * leads to "not supported". A network that matches only by name, or no Wi-Fi at all, sends the
 * user to the system Wi-Fi settings.
 */
package jobs.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;


import java.util.List;

import app.security.SecureStorage;
import app.settings.AppState;

import host.AccessPoint;
import host.AppDriver;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pair a new thermostat from the overview. */
@RunWith(RobolectricTestRunner.class)
public class PairThermostatTest
{
  @Test
  public void pairsANewThermostatThatThenGoesOnline() throws Exception
  {
    final Pairing flow = new Pairing().fromMenu().toDeviceConnection();
    final Activity app = flow.pairing;
    // The home network and password entered on the Wi-Fi page are kept in secure storage under
    // these two keys.
    assertEquals(Pairing.HOME, SecureStorage.getSecureValue(app, "wlanNameEigenesSsidNetzwerk"));
    assertEquals(Pairing.HOME_PASSWORD, SecureStorage.getSecureValue(app, "wlanPasswortEigenesNetzwerk"));
    try (AccessPoint accessPoint = new AccessPoint(flow.mac, "Comet WiFi", Pairing.HOME, Pairing.HOME_PASSWORD).listen())
    {
      assertTrue(AppDriver.describe(app), flow.join(accessPoint));
      // After pairing, the app state holds the new thermostat's MAC.
      assertEquals(flow.mac, AppState.getInstance().macAddress);
      // the thermostat got the home Wi-Fi and the user's broker login, joined both and is online in the cloud
      assertTrue(Harness.waitFor(() -> Harness.thermostats().get(flow.mac) != null && Harness.thermostats().get(flow.mac).isOnline(), 5000));
      // The single message has four entries: the home network, its password, and then the
      // account's broker user and password. Old firmware gets only the first two.
      assertEquals(List.of(Pairing.HOME, Pairing.HOME_PASSWORD, flow.account.mqttUsername, flow.account.mqttPassword), accessPoint.messages.get(0));
      assertEquals(app.getString(R.string.weiter), flow.pairing.nextButton.getText().toString());
    }
  }

  @Test
  public void aThermostatThatDoesNotAnswerIsNotSupported()
  {
    final Pairing flow = new Pairing().fromMenu().toDeviceConnection();
    // the access point is there, but nothing on it takes the pairing message
    new AccessPoint(flow.mac, "Comet WiFi", Pairing.HOME, Pairing.HOME_PASSWORD).join();
    // The app gets 10 s to give up on the silent access point.
    assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(flow.pairing.getString(R.string.device_not_supported)), 10000));
    assertFalse(flow.shows(flow.pairing.getString(R.string.thermostat_eingerichtet)));
    // Confirming the "not supported" dialog ends the pairing activity.
    Pairing.click(AppDriver.dialog(), R.id.alert_confirm_text_view);
    assertTrue(flow.pairing.isFinishing());
  }

  @Test
  public void aPhoneOutsideTheAccessPointsAddressesIsAskedToDropMobileData()
  {
    final Pairing flow = new Pairing().fromMenu().toDeviceConnection();
    // the phone is on a network of that name, but its address is not one the thermostat's access point gives out
    AccessPoint.home("Comet WiFi");
    // Idling lets the app react to the change of network before the dialog is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Pairing.dialogText(), Pairing.dialogText().contains(flow.pairing.getString(R.string.mobile_daten_deaktivieren)));
    Pairing.click(AppDriver.dialog(), R.id.alert_confirm_text_view);
    // The confirmation opens the system Wi-Fi settings, read from the application's record of
    // started activities.
    assertEquals("android.settings.WIFI_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
  }

  @Test
  public void withoutAHomeWifiTheUserIsSentToTheWifiSettings()
  {
    final Pairing flow = new Pairing().fromMenu();
    // The same first pages as toDeviceConnection, including the 20 s the adaptation page waits
    // before it offers next.
    flow.next();
    flow.next();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
    // the phone is on no Wi-Fi, so no home Wi-Fi is suggested
    AccessPoint.home("");
    flow.next();
    // With no Wi-Fi, the network field starts out empty.
    assertEquals("", flow.pairing.ssidEditText.getText().toString());
    flow.next();
    // Going on with an empty network field brings up a dialog, and confirming it leads to the
    // Wi-Fi settings.
    Pairing.click(AppDriver.dialog(), R.id.alert_confirm_text_view);
    assertEquals("android.settings.WIFI_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
  }
}
