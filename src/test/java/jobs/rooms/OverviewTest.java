/*
 * Checks the room overview after login: the synced room tiles and their icons, the cloud
 * connection icon, the new-device tile of an account without rooms, and the one-time hint about
 * newer thermostat software. The software tests replace the cloud's softwareVersions entry under
 * key 0012 through newSoftware. newSoftware keeps the entry it replaced first in the software
 * field, so restoreSoftware can put it back after the test. startToHint logs in through the splash
 * screen with stored credentials. hints counts every hint dialog shown, so a repeated sync can be
 * checked against the count.
 */
package jobs.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import app.model.UserAccount;
import app.security.SecureStorage;
import app.settings.AppDataStore;

import host.AppDriver;
import host.Harness;

import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SplashScreenActivity;
import org.fenbevio.wifiSmartLiving.activities.UpdateChangelogActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The room overview synced from the cloud, the hint about new software. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest extends RoomJobs
{
  /**
   * The cloud's software entry from before this test's first change; it stays null if the test
   * changed nothing, and restoreSoftware then leaves the cloud alone.
   */
  private JSONObject software;

  @After
  public void restoreSoftware()
  {
    if (software != null)
    {
      cloud.softwareVersions.put("0012", software);
    }
  }

  @Test
  public void overviewShowsTheAccountsRoomsAndTheMqttState()
  {
    cloud.seedRoom(account, "Bad", "raum_bad", newMac());
    cloud.seedRoom(account, "Küche", "raum_kueche");
    start();

    assertNull("loading dialog closed", AppDriver.dialog());
    assertEquals(List.of("Bad", "Küche"), names(2));
    assertEquals(R.drawable.raum_bad, iconOf(tiles(2).get(0)));
    assertEquals(R.drawable.raum_kueche, iconOf(tiles(2).get(1)));
    final ImageView cloudIcon = overview.findViewById(R.id.connection_state_image);
    // The connection icon changes asynchronously, so the test polls for up to ten seconds until it
    // is created from ic_cloud_done_white_24dp.
    assertTrue(Harness.waitFor(() -> shadowOf(cloudIcon.getDrawable()).getCreatedFromResId() == R.drawable.ic_cloud_done_white_24dp, 10000));
  }

  @Test
  public void anAccountWithoutRoomsShowsTheNewDeviceTileThatStartsPairing()
  {
    start();

    assertNull(AppDriver.dialog());
    // Even with no rooms the grid holds one tile, labelled neues_geraet_einlernen and showing the
    // add_24 icon.
    assertEquals(List.of(overview.getString(R.string.neues_geraet_einlernen)), names(1));
    final View tile = tiles(1).get(0);
    assertEquals(R.drawable.add_24, iconOf(tile));
    started();
    tile.findViewById(R.id.raum_ansicht_relative_layout).performClick();
    // A plain tap on that tile must start the pairing screen; started() returns the last intent
    // that has a component.
    assertEquals(NeuesThermostatEinlernenActivity.class.getName(), nameOf(started()));
  }

  /** Only rooms of another role: the sync ends early, its loading dialog closed. */
  @Test
  public void syncEndingWithoutRoomsClosesTheLoadingDialog() throws Exception
  {
    cloud.seedRoom(account, "Bad", "raum_bad");
    // Gives the only seeded room another role, so the sync has no room to show and ends early.
    account.lists.get("group_managements").getJSONObject(0).put("role", "20");
    start();
    assertNull("loading dialog closed", AppDriver.dialog());
  }

  @Test
  public void newSoftwareIsAnnouncedOnceAndLeadsToTheChangelog() throws Exception
  {
    cloud.seedRoom(account, "Bad", "raum_bad");
    newSoftware("5.0", "2.4.0.3");
    final Dialog hint = startToHint();

    assertTrue(AppDriver.texts(hint.getWindow().getDecorView()).contains(overview.getString(R.string.mehr_infos)));
    // The announced pair is stored in the app's preferences, the base under infoZuNeuemUpdateBasis
    // and the radio under infoZuNeuemUpdateFunk.
    assertEquals("5.0", prefs().getString("infoZuNeuemUpdateBasis", null));
    assertEquals("2.4.0.3", prefs().getString("infoZuNeuemUpdateFunk", null));
    hint.findViewById(R.id.mehr_infos_text_view).performClick();
    assertTrue(!hint.isShowing());
    // mehr_infos leads to the changelog, whose weiter button then opens the update list.
    final UpdateChangelogActivity changelog = (UpdateChangelogActivity) driver.next(5000);
    click(changelog, R.id.weiter_button_text_view);
    assertEquals(SoftwareUpdateOverviewActivity.class.getName(), nameOf(started()));

    // A new sync with the same pair must leave the count of shown hint dialogs at 1.
    syncAgain();
    assertEquals("the same pair never shows the hint twice", 1, hints());
  }

  @Test
  public void hintCancelClosesItAndContinueOpensTheUpdateList() throws Exception
  {
    cloud.seedRoom(account, "Bad", "raum_bad");
    newSoftware("4.9", "2.4.0.4");
    Dialog hint = startToHint();
    // Empties the intent queue, so the assertNull below sees only what the cancel tap started.
    started();
    hint.findViewById(R.id.software_update_abbrechen_text_view).performClick();
    assertTrue(!hint.isShowing());
    assertNull(started());

    newSoftware("4.9", "2.4.0.5");
    syncAgain();
    assertEquals("a newer pair shows it again", 2, hints());
    hint = AppDriver.dialog();
    hint.findViewById(R.id.software_update_weiter_text_view).performClick();
    assertTrue(!hint.isShowing());
    assertEquals(SoftwareUpdateOverviewActivity.class.getName(), nameOf(started()));
    // The stored radio version follows the pair of the latest hint.
    assertEquals("2.4.0.5", prefs().getString("infoZuNeuemUpdateFunk", null));
  }

  private void newSoftware(final String pBase, final String pRadio) throws Exception
  {
    // The entry is saved only on the first change, so a second call still keeps the pre-test entry
    // for restoreSoftware and not one that newSoftware put.
    if (software == null)
    {
      software = cloud.softwareVersions.get("0012");
    }
    // Copying through toString and new JSONObject leaves the saved entry untouched by the two
    // puts; only stm8_version and da16200_version differ.
    cloud.softwareVersions.put("0012", new JSONObject(software.toString()).put("stm8_version", pBase).put("da16200_version", pRadio));
  }

  /** The app started logged in (credentials of an earlier login) up to the overview's software hint. */
  private Dialog startToHint() throws Exception
  {
    // Puts the account's mail and password into SecureStorage as an earlier login would, so
    // starting at SplashScreenActivity reaches the overview.
    SecureStorage.putSecureValue(RuntimeEnvironment.getApplication(), "aliasUserNameCometWifi", account.mail);
    SecureStorage.putSecureValue(RuntimeEnvironment.getApplication(), "aliasUserPasswordCometWifi", account.password);
    driver.start(SplashScreenActivity.class);
    overview = driver.nextOf(RoomOverviewActivity.class, 30000);
    // The wait succeeds only when exactly one hint dialog has been shown.
    assertTrue(Harness.waitFor(() -> hints() == 1, 20000));
    return AppDriver.dialog();
  }

  /** The overview is resumed and its sync has run through to the software versions. */
  private void syncAgain()
  {
    // The check is by reference, so the wait ends once the sync has put a new latestVersions
    // object into AppDataStore.
    final UserAccount before = AppDataStore.getInstance().latestVersions;
    backToOverview();
    assertTrue(Harness.waitFor(() -> AppDataStore.getInstance().latestVersions != before, 20000));
  }

  /** How many software hints have been shown. */
  private static int hints()
  {
    int count = 0;
    // getShownDialogs also returns dialogs already dismissed, so this counts every hint of the
    // test; a dialog counts as a hint when it has the software_update_weiter view.
    for (final Dialog dialog : ShadowDialog.getShownDialogs())
    {
      count += dialog.findViewById(R.id.software_update_weiter_text_view) != null ? 1 : 0;
    }
    return count;
  }

  private SharedPreferences prefs()
  {
    // Mode 0 is Context.MODE_PRIVATE.
    return overview.getSharedPreferences("org.fenbevio.wifiSmartLiving", 0);
  }
}
