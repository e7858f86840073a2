/*
 * Robolectric tests of the firmware update that follows pairing for a thermostat with old
 * firmware. toUpdate walks a Pairing flow from the overview tile, through a simulated access
 * point, to the update fragment. It then waits until the fragment's radio client and the simulated
 * thermostat are both online. The tests click the start button and check dialogs, shown texts and
 * the commands the simulated thermostat received; timeouts are reached by advancing the main
 * looper's clock. Tests that change the cloud's software entry "0011" restore the original object
 * in finally, so later code sees the usual offer.
 */
package jobs.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;

import app.upgrade.SoftwareUpgradeFragment;

import host.AccessPoint;
import host.AppDriver;
import host.Harness;
import host.Thermostats;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thermostat with old firmware (it opens the vendor network) is updated over the legacy broker while it is paired. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest
{
  /**
   * The base URL of the images the cloud offers. The expected update commands are built from it.
   */
  static final String OTA = "https://ota.vendor.example/legacy/";

  /** From the overview's "new device" tile to the update screen, with the sign-in to the legacy broker done. */
  static SoftwareUpgradeFragment toUpdate(final Pairing pFlow) throws Exception
  {
    // The tile path is used, so the overview has to have no rooms.
    pFlow.fromTile().toDeviceConnection();
    // The access point is closed when the block ends, after the thermostat has taken the pairing
    // message.
    try (AccessPoint accessPoint = new AccessPoint(pFlow.mac, "Acme", Pairing.HOME, Pairing.HOME_PASSWORD).listen())
    {
      // On failure the assertion message is the pairing screen's description.
      assertTrue(AppDriver.describe(pFlow.pairing), pFlow.join(accessPoint));
      // old firmware gets the home Wi-Fi only
      assertTrue(Harness.waitFor(() -> !accessPoint.messages.isEmpty(), 5000));
      // The first message holds exactly two entries, the network name and its password, and no
      // broker login.
      assertEquals(List.of(Pairing.HOME, Pairing.HOME_PASSWORD), accessPoint.messages.get(0));
    }
    // The first next shows the hint about connecting for the upgrade; the second places the update
    // fragment in the pairing container.
    pFlow.next();
    assertTrue(pFlow.shows(pFlow.pairing.getString(R.string.upgrade_verbindung_hinweis)));
    pFlow.next();
    final SoftwareUpgradeFragment update = (SoftwareUpgradeFragment) pFlow.pairing.getSupportFragmentManager().findFragmentById(R.id.einlernen_fragment_container);
    // Ready means: no dialog is left, the fragment's radio client is connected, and the cloud
    // knows the thermostat as online.
    assertTrue(Harness.waitFor(() -> AppDriver.dialog() == null && update.radioClient.isConnected()
      && Harness.thermostats().get(pFlow.mac) != null && Harness.thermostats().get(pFlow.mac).isOnline(), 10000));
    return update;
  }

  @Test
  public void updatesAnOldThermostatInFiveSteps() throws Exception
  {
    final Pairing flow = new Pairing();
    final SoftwareUpgradeFragment update = toUpdate(flow);
    update.starte_sw_update.performClick();
    assertTrue(Harness.waitFor(() -> flow.shows(flow.pairing.getString(R.string.software_update_erfolgreich)), 10000));
    assertEquals(View.VISIBLE, flow.pairing.nextButton.getVisibility());
    assertEquals(flow.pairing.getString(R.string.weiter), flow.pairing.nextButton.getText().toString());
    // the steps with the cloud's software, each sent once the thermostat had answered the one before
    assertEquals(List.of("AT+NWOTADWSTART=rtos," + OTA + "rtos.img", "AT+NWOTADWSTART=slib," + OTA + "slib.img", "AT+NWOTARENEW",
      "AT+NWOTADWSTART=other_fw," + OTA + "stm8.dts"), Harness.thermostats().get(flow.mac).firmwareCommands.subList(0, 4));
  }

  @Test
  public void aStepWithoutAnswerTimesOutAndAFailedStepStops() throws Exception
  {
    final Pairing flow = new Pairing();
    final SoftwareUpgradeFragment update = toUpdate(flow);
    final Thermostats.Thermostat thermostat = Harness.thermostats().get(flow.mac);
    // The thermostat is disconnected so that no step ever gets an answer.
    thermostat.disconnect();
    update.starte_sw_update.performClick();
    // Within these 3 s, no dialog may appear and the step index may not pass 1: the update waits
    // instead of failing at once.
    assertFalse(Harness.waitFor(() -> !Pairing.dialogText().isEmpty() || update.stepIndex > 1, 3000));
    // the step's 300 s pass on the looper's clock
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
    assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(flow.pairing.getString(R.string.timer_abgelaufen)), 5000));
    // After the timeout the start button is offered again and next is hidden, so the user can
    // retry but cannot go on.
    assertEquals(View.VISIBLE, update.starte_sw_update.getVisibility());
    assertEquals(View.GONE, flow.pairing.nextButton.getVisibility());

    AppDriver.dialog().dismiss();
    // The thermostat is connected again under the same MAC before the retry.
    Harness.thermostats().plugIn(flow.mac, "");
    // the cloud offers the first image no more: the thermostat refuses to fetch it
    final JSONObject offered = flow.cloud.softwareVersions.get("0011");
    // The entry is changed on a copy made from its JSON text, so the original object stays
    // unchanged and can be put back.
    flow.cloud.softwareVersions.put("0011", new JSONObject(offered.toString()).put("radio_download", OTA + "rtos2.img"));
    try
    {
      update.starte_sw_update.performClick();
      assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(flow.pairing.getString(R.string.timer_abgelaufen)), 5000));
      // A refused step also ends in the expired-timer dialog, never in the success text.
      assertFalse(flow.shows(flow.pairing.getString(R.string.software_update_erfolgreich)));
    }
    finally
    {
      flow.cloud.softwareVersions.put("0011", offered);
    }
  }

  @Test
  public void aRetryAfterAFailedBaseStepSendsTheBaseFirmwareAgain() throws Exception
  {
    final Pairing flow = new Pairing();
    final SoftwareUpgradeFragment update = toUpdate(flow);
    final JSONObject offered = flow.cloud.softwareVersions.get("0011");
    // The base image is swapped, on a copy, so that the update fails at its base step.
    flow.cloud.softwareVersions.put("0011", new JSONObject(offered.toString()).put("base_download", OTA + "stm8b.dts"));
    try
    {
      update.starte_sw_update.performClick();
      assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(flow.pairing.getString(R.string.timer_abgelaufen)), 10000));
    }
    finally
    {
      flow.cloud.softwareVersions.put("0011", offered);
    }
    // The original offer is already back, so the retry can succeed.
    AppDriver.dialog().dismiss();
    update.starte_sw_update.performClick();
    // The retry shows the base-software download at once, so it starts again at the base step
    // rather than at the first step.
    assertTrue(flow.shows(flow.pairing.getString(R.string.basis_software_wird_heruntergeladen)));
    assertTrue(Harness.waitFor(() -> flow.shows(flow.pairing.getString(R.string.software_update_erfolgreich)), 10000));
  }

  @Test
  public void theInstallsFallbackAfterItsAnswerWaitsForTheBaseStep() throws Exception
  {
    final Pairing flow = new Pairing();
    final SoftwareUpgradeFragment update = toUpdate(flow);
    update.starte_sw_update.performClick();
    // basisPhase turns true once the update has reached its base step.
    assertTrue(Harness.waitFor(() -> update.basisPhase, 10000));
    Harness.thermostats().get(flow.mac).disconnect();
    // With the thermostat gone during the base step, 25 s on the looper's clock must not let the
    // install fallback report success.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
    assertFalse(flow.shows(flow.pairing.getString(R.string.software_update_erfolgreich)));
  }

  @Test
  public void leavingDuringAnUpdateEndsItsPendingSteps() throws Exception
  {
    final Pairing flow = new Pairing();
    final SoftwareUpgradeFragment update = toUpdate(flow);
    // Disconnected so the step stays pending and its resend stays scheduled.
    Harness.thermostats().get(flow.mac).disconnect();
    update.starte_sw_update.performClick();
    // Pressing back during the update finishes the pairing activity.
    flow.pairing.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(flow.pairing.isFinishing());
    // The activity is taken through pause, stop and destroy on the main thread. The looper then
    // runs past the due resend, and the test passes as long as none of this throws.
    InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
      InstrumentationRegistry.getInstrumentation().callActivityOnPause(flow.pairing);
      InstrumentationRegistry.getInstrumentation().callActivityOnStop(flow.pairing);
      InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(flow.pairing);
    });
    // the step's resend falls due after 2 s
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
  }
}
