/*
 * Tests the list of thermostats with older software and the update of one thermostat over MQTT;
 * each test builds a Paired account with thermostats. The cloud's newest versions are stm8_version
 * and da16200_version in the softwareVersions entry under key 0012. Each thermostat's own versions
 * are its device profiles B1 and B2, which the screen shows as its stm8 and da16200 versions. run
 * starts an update and returns the progress dialog's final status, and commands reads back the
 * firmware commands the thermostat received. restore puts the software entry back and runs the
 * main looper's clock on, so no update timer of one test fires in the next.
 */
package jobs.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.settings.AppDataStore;

import host.AppDriver;
import host.Harness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.SWUpdateActivity;
import org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The list of thermostats with older software, the update of one over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareUpdateTest
{
  /**
   * Set only by tests that replace the cloud's software entry, for restore to put back.
   */
  private JSONObject software;

  /** The cloud's software as before; the clock past every update timeout still counting. */
  @After
  public void restore()
  {
    if (software != null)
    {
      Harness.start().softwareVersions.put("0012", software);
    }
    // Six minutes is more than the roughly 300 s update timeout the silent case below measures.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
  }

  private static String info(final SoftwareUpdateOverviewActivity pList)
  {
    return ((TextView) pList.findViewById(R.id.info_text_view)).getText().toString();
  }

  private static List<String> dialogTexts()
  {
    return AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
  }

  private static String name(final Paired pPaired, final int pIndex)
  {
    // A row name is Thermostat plus the MAC's last four digits; a MAC ending in 00A1 shows as
    // Thermostat 00A1.
    return "Thermostat " + pPaired.macs[pIndex].substring(8);
  }

  /** The firmware commands the thermostat got, by kind (other_fw, rtos, slib, RENEW). */
  private static List<String> commands(final Paired pPaired, final int pIndex)
  {
    final List<String> kinds = new ArrayList<>();
    for (final String command : pPaired.thermostat(pIndex).firmwareCommands)
    {
      // For AT+NWOTADWSTART= commands the kind is the text between the 16-character prefix and the
      // first comma; any other command keeps what follows its first eight characters.
      kinds.add(command.startsWith("AT+NWOTADWSTART=") ? command.substring(16, command.indexOf(',')) : command.substring(8));
    }
    return kinds;
  }

  /** Starts the update and waits for its end: the progress dialog's status, or null if it closed. */
  private static String run(final SWUpdateActivity pScreen)
  {
    pScreen.findViewById(R.id.start_software_update_text_view).performClick();
    // The progress dialog must open at once on the tap.
    assertTrue(pScreen.progressView.isShowing());
    // Ends when the dialog closes or its close button shows; after five seconds it goes on with
    // whatever state the dialog is in.
    Harness.waitFor(() -> !pScreen.progressView.isShowing() || pScreen.progressView.closeButton.getVisibility() == View.VISIBLE, 5000);
    // null means the dialog closed, as in the failing case, where a notice replaces it.
    return pScreen.progressView.isShowing() ? pScreen.progressView.statusText.getText().toString() : null;
  }

  @Test
  public void j25UpdateListShowsTheThermostatsWithOlderSoftware() throws Exception
  {
    final Paired paired = new Paired(3, true);
    software = paired.cloud.softwareVersions.get("0012");
    // The newest pair is 5.0 and 2.4.1.0. Thermostat 1 has both, thermostat 2 only the base and
    // thermostat 0 neither, so thermostats 0 and 2 are listed.
    paired.cloud.softwareVersions.put("0012", new JSONObject(software.toString()).put("stm8_version", "5.0").put("da16200_version", "2.4.1.0"));
    paired.setCloudProfile(1, "B1", "5.0");
    paired.setCloudProfile(1, "B2", "2.4.1.0");
    paired.setCloudProfile(2, "B1", "5.0");
    paired.start();
    final SoftwareUpdateOverviewActivity list = paired.updateListFromDrawer();
    assertEquals(List.of(name(paired, 0), name(paired, 2)), Paired.updateNames(list));
  }

  @Test
  public void j25CurrentSoftwareOrNoThermostatShowsANotice() throws Exception
  {
    final Paired current = new Paired(1, true);
    // B1 4.9 is the newest base by default, which is also what a finished base update shows, so
    // this one thermostat is current.
    current.setCloudProfile(0, "B1", "4.9");
    current.start();
    SoftwareUpdateOverviewActivity list = current.updateListFromDrawer();
    assertEquals(list.getString(R.string.aktuelle_software), info(list));

    // A room with no thermostats gives the kein_geraet_hinzugefuegt notice and hides the list.
    final Paired none = new Paired(0, true);
    none.start();
    list = none.updateListFromDrawer();
    assertEquals(list.getString(R.string.kein_geraet_hinzugefuegt), info(list));
    assertEquals(View.GONE, list.findViewById(R.id.updatebare_geraete_recycler_view).getVisibility());
  }

  /** A thermostat whose B1 profile never reached the cloud is left out; the others show. */
  @Test
  public void j25ThermostatWithoutAVersionProfileIsLeftOut() throws Exception
  {
    final Paired paired = new Paired(2, true);
    // Thermostat 1 gets an older radio version, so it is outdated; thermostat 0 loses its B1 entry
    // below.
    paired.setCloudProfile(1, "B2", "2.4.0.2");
    final JSONArray profiles = paired.account.lists.get("device_profiles");
    // The loop walks backwards, so remove(i) never shifts an entry still to be checked; entries
    // are matched by identity with the one cloudEntry returns.
    for (int i = profiles.length() - 1; i >= 0; i--)
    {
      if (profiles.getJSONObject(i) == paired.cloudEntry("device_profiles", 0, "B1"))
      {
        profiles.remove(i);
      }
    }
    paired.start();
    assertEquals(List.of(name(paired, 1)), Paired.updateNames(paired.updateListFromDrawer()));
  }

  /** Newer software became known while the list was in the background: back in front it shows the thermostat. */
  @Test
  public void j25ListShownAgainWhenAThermostatIsOutdatedOnResume() throws Exception
  {
    final Paired paired = new Paired(1, true);
    // The thermostat is current at first; then the newest base in memory becomes 5.0 without a
    // sync, so only the resume can rebuild the list.
    paired.setCloudProfile(0, "B1", "4.9");
    paired.start();
    final SoftwareUpdateOverviewActivity list = paired.updateListFromDrawer();
    assertEquals(list.getString(R.string.aktuelle_software), info(list));
    // Changes AppDataStore directly, so the list can learn of it only by reading latestVersions
    // again when it resumes.
    AppDataStore.getInstance().latestVersions.stm8Version = "5.0";
    InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
      InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
      InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
    });
    assertEquals(List.of(name(paired, 0)), Paired.updateNames(list));
    assertEquals(View.GONE, list.findViewById(R.id.info_text_view).getVisibility());
  }

  @Test
  public void j26UpdateOfBaseAndRadioRunsToSuccessAndStoresTheNewVersions() throws Exception
  {
    final Paired paired = new Paired(1, true);
    paired.setCloudProfile(0, "B2", "2.4.0.2");
    paired.start();
    final SWUpdateActivity screen = paired.openUpdate(paired.updateListFromDrawer(), 0);
    // No dialog remains: the thermostat's state has arrived and the screen is ready.
    assertNull(AppDriver.dialog());
    assertEquals("4.8", screen.stm8VersionText.getText().toString());
    assertEquals("2.4.0.2", screen.da16200VersionText.getText().toString());

    assertEquals(screen.getString(R.string.fertig), run(screen));
    assertEquals(100, screen.progressView.progressBar.getProgress());
    assertEquals(screen.getString(R.string.software_update_erfolgreich), screen.progressView.progressText.getText().toString());
    // A full update sends other_fw for the base, then rtos and slib for the radio, then RENEW, in
    // that order.
    assertEquals(List.of("other_fw", "rtos", "slib", "RENEW"), commands(paired, 0));
    // The screen shows the new versions, 4.9 and 2.4.0.3.
    assertEquals("4.9", screen.stm8VersionText.getText().toString());
    assertEquals("2.4.0.3", screen.da16200VersionText.getText().toString());

    // the update's timeouts are over: no "failed" notice later
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    final String expired = screen.getString(R.string.timer_abgelaufen);
    // Polls for one second for any shown dialog with the timer_abgelaufen text, which must not
    // appear; the failure message carries the dialog count.
    assertFalse(String.valueOf(ShadowDialog.getShownDialogs().size()), Harness.waitFor(() -> ShadowDialog.getShownDialogs().stream()
      .anyMatch(pShown -> AppDriver.texts(pShown.getWindow().getDecorView()).contains(expired)), 1000));
    screen.progressView.closeButton.performClick();
    // The progress dialog is closed first, then the finish view ends the screen.
    screen.findViewById(R.id.beende_ansicht_text_view).performClick();
    assertTrue(screen.isFinishing());
    // The list opened again after success reports aktuelle_software.
    final SoftwareUpdateOverviewActivity list = paired.updateListFromDrawer();
    assertEquals(list.getString(R.string.aktuelle_software), info(list));
  }

  @Test
  public void j26PlanCoversOnlyWhatIsOutdated() throws Exception
  {
    final Paired paired = new Paired(2, true);
    // Thermostat 0 has a current base and an old radio; thermostat 1 keeps the old default base
    // and the current radio.
    paired.setCloudProfile(0, "B1", "4.9");
    paired.setCloudProfile(0, "B2", "2.4.0.2");
    paired.start();
    final SoftwareUpdateOverviewActivity list = paired.updateListFromDrawer();
    final SWUpdateActivity radio = paired.openUpdate(list, 0);
    assertEquals(radio.getString(R.string.fertig), run(radio));
    // A radio-only update sends no other_fw.
    assertEquals(List.of("rtos", "slib", "RENEW"), commands(paired, 0));
    assertEquals("2.4.0.3", radio.da16200VersionText.getText().toString());

    final SWUpdateActivity base = paired.openUpdate(list, 1);
    assertEquals(base.getString(R.string.fertig), run(base));
    // A base-only update sends other_fw alone, with no RENEW.
    assertEquals(List.of("other_fw"), commands(paired, 1));
    assertEquals("4.9", base.stm8VersionText.getText().toString());
  }

  @Test
  public void j26OfflineSilentOrFailingThermostatEndsTheUpdate() throws Exception
  {
    final Paired paired = new Paired(3, true);
    // Thermostat 0 leaves the broker before the app starts, so its update screen finds it offline.
    paired.thermostat(0).disconnect();
    paired.start();
    final SoftwareUpdateOverviewActivity list = paired.updateListFromDrawer();
    final SWUpdateActivity offline = paired.openUpdate(list, 0);
    // The offline notice shows hinweis, the comet_nicht_online text and an OK button, in that
    // order.
    assertEquals(List.of(offline.getString(R.string.hinweis), offline.getString(R.string.comet_nicht_online), "OK"), dialogTexts());
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
    // Confirming the notice finishes the update screen.
    assertTrue(offline.isFinishing());

    final SWUpdateActivity silent = paired.openUpdate(list, 1);
    // Thermostat 1 drops only after its screen got its state, so the update starts and then hears
    // nothing back.
    paired.thermostat(1).disconnect();
    silent.findViewById(R.id.start_software_update_text_view).performClick();
    assertEquals(silent.getString(R.string.basis_software_wird_heruntergeladen), silent.progressView.progressText.getText().toString());
    // The first step is the base download, shown at 33.
    assertEquals(33, silent.progressView.progressBar.getProgress());
    // Advances the main looper's clock. At 299 s the dialog still shows, and 2 s more, 301 s in
    // all, close it, so the timeout lies between the two.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
    assertFalse(Harness.waitFor(() -> !silent.progressView.isShowing(), 300));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(Harness.waitFor(() -> !silent.progressView.isShowing(), 2000));
    assertTrue(dialogTexts().contains(silent.getString(R.string.timer_abgelaufen)));

    final SWUpdateActivity failing = paired.openUpdate(list, 2);
    // the cloud offers the base image no more: the thermostat refuses to fetch it
    software = paired.cloud.softwareVersions.get("0012");
    // Only base_download is replaced, after the screen has opened, so the failure comes while the
    // update runs.
    paired.cloud.softwareVersions.put("0012", new JSONObject(software.toString()).put("base_download", "https://download.cloud.example/stm8_old.bin"));
    // The failing run closes the progress dialog, so run returns null and the timer_abgelaufen
    // notice shows instead.
    assertNull(run(failing));
    assertTrue(dialogTexts().contains(failing.getString(R.string.timer_abgelaufen)));
  }
}
