/*
 * Robolectric tests of the step after pairing, where the thermostat gets a name and a room.
 * toRoomStep pairs through a listening access point, moves the phone back to the home network and
 * acknowledges the notice that follows. tapRoom picks a room tile by its shown name. save fills in
 * the name, picks the room and waits for the pairing screen to finish. Rooms, some already holding
 * the MAC, are seeded in the cloud first, and results are read back from the account's cloud
 * lists.
 */
package jobs.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;

import app.settings.AppDataStore;

import host.AccessPoint;
import host.AppDriver;
import host.CloudServer;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The paired thermostat gets a name and a room; the cloud registers it there. */
@RunWith(RobolectricTestRunner.class)
public class RoomAssignmentTest
{
  /** Pairs the flow's thermostat and goes on to the room step, the phone back on the home Wi-Fi. */
  static void toRoomStep(final Pairing pFlow) throws Exception
  {
    pFlow.fromMenu().toDeviceConnection();
    try (AccessPoint accessPoint = new AccessPoint(pFlow.mac, "Comet WiFi", Pairing.HOME, Pairing.HOME_PASSWORD).listen())
    {
      assertTrue(AppDriver.describe(pFlow.pairing), pFlow.join(accessPoint));
    }
    // The phone is back on the home network before the room step starts.
    AccessPoint.home(Pairing.HOME);
    pFlow.next();
    // The notice is closed with its "verstanden" button.
    Pairing.click(AppDriver.dialog(), R.id.verstanden_text_view);
  }

  static void tapRoom(final Pairing pFlow, final String pName)
  {
    final RecyclerView rooms = pFlow.pairing.findViewById(R.id.raum_auswahl_recycler_view);
    // Only tiles that are currently laid out are searched, so a room scrolled out of view isn't
    // found.
    for (int i = 0; i < rooms.getChildCount(); i++)
    {
      if (pName.contentEquals(((TextView) rooms.getChildAt(i).findViewById(R.id.raumname_card_view_text_view)).getText()))
      {
        rooms.getChildAt(i).findViewById(R.id.raum_ansicht_relative_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    // The failure message lists the texts that were visible.
    throw new AssertionError(pName + " not in " + AppDriver.texts(rooms));
  }

  static void save(final Pairing pFlow, final String pName, final String pRoom)
  {
    ((TextView) pFlow.pairing.findViewById(R.id.thermostat_name_edit_text)).setText(pName);
    tapRoom(pFlow, pRoom);
    pFlow.pairing.findViewById(R.id.raum_speichern_relative_layout).performClick();
    // The activity finishing is the sign that the save went through; it gets up to 15 s.
    assertTrue(AppDriver.describe(pFlow.pairing), Harness.waitFor(pFlow.pairing::isFinishing, 15000));
  }

  @Test
  public void namesTheThermostatAndRegistersItInTheChosenRoom() throws Exception
  {
    final Pairing flow = new Pairing();
    // seedRoom returns the group id of the new room.
    final String livingRoom = flow.cloud.seedRoom(flow.account, "Wohnzimmer", "raum_wohnzimmer");
    flow.cloud.seedRoom(flow.account, "Küche", "raum_kueche");
    toRoomStep(flow);
    final TextInputLayout name = flow.pairing.findViewById(R.id.thermostat_name_edit_text_input_layout);
    // Before a name is typed, the name field shows the naming prompt as its error.
    assertEquals(flow.pairing.getString(R.string.thermostat_benennen), String.valueOf(name.getError()));

    save(flow, "Fensterseite", "Wohnzimmer");
    assertNull(name.getError());
    // The cloud's device record holds the chosen name and the home network.
    final JSONObject device = CloudServer.find(flow.account, "device_managements", "mac", flow.mac);
    assertEquals("Fensterseite", device.getString("device_name"));
    assertEquals(Pairing.HOME, device.getString("ssid_name"));
    assertEquals(livingRoom, CloudServer.find(flow.account, "device_groups", "mac", flow.mac).getString("group_id"));
    // Saving leaves five entries in the account's device_profiles list.
    assertEquals(5, flow.account.lists.get("device_profiles").length());

    // back on the overview, its sync puts the thermostat in the living room
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(flow.overview);
    // The sync has to produce a link from the MAC to the living room's group id.
    assertTrue(Harness.waitFor(() -> AppDataStore.getInstance().items.stream()
      .anyMatch(pLink -> flow.mac.equals(pLink.deviceId) && livingRoom.equals(pLink.groupId)), 10000));
  }

  @Test
  public void aNewRoomNeedsTheThermostatsNameFirst() throws Exception
  {
    final Pairing flow = new Pairing();
    toRoomStep(flow);
    // Picking "new" before naming the thermostat only shows a toast and opens no screen.
    tapRoom(flow, flow.pairing.getString(R.string.neu));
    assertEquals(flow.pairing.getString(R.string.thermostat_benennen), ShadowToast.getTextOfLatestToast());
    assertNull(flow.driver.next(500));

    ((TextView) flow.pairing.findViewById(R.id.thermostat_name_edit_text)).setText("Fensterseite");
    tapRoom(flow, flow.pairing.getString(R.string.neu));
    final RaumErstellenActivity newRoom = (RaumErstellenActivity) flow.driver.next(2000);
    // The new-room screen receives the thermostat's MAC.
    assertEquals(flow.mac, newRoom.roomData.macAddress);
  }

  @Test
  public void aThermostatRegisteredBeforeIsDeletedAndRegisteredAgain() throws Exception
  {
    final Pairing flow = new Pairing();
    final String bath = flow.cloud.seedRoom(flow.account, "Bad", "raum_bad");
    // The extra argument seeds the kitchen already holding this MAC.
    flow.cloud.seedRoom(flow.account, "Küche", "raum_kueche", flow.mac);
    toRoomStep(flow);
    save(flow, "Spiegel", "Bad");
    assertEquals("Spiegel", CloudServer.find(flow.account, "device_managements", "mac", flow.mac).getString("device_name"));
    assertEquals(bath, CloudServer.find(flow.account, "device_groups", "mac", flow.mac).getString("group_id"));
    // The old record was deleted, so exactly one registration is left.
    assertEquals(1, flow.account.lists.get("device_managements").length());
  }

  @Test
  public void aThermostatOfAnotherAccountIsRefused() throws Exception
  {
    final Pairing flow = new Pairing();
    flow.cloud.seedRoom(flow.account, "Bad", "raum_bad");
    final Pairing neighbour = new Pairing();
    // The neighbour's account already holds this MAC.
    flow.cloud.seedRoom(neighbour.account, "Flur", "raum_buero", flow.mac);
    toRoomStep(flow);
    ((TextView) flow.pairing.findViewById(R.id.thermostat_name_edit_text)).setText("Spiegel");
    tapRoom(flow, "Bad");
    flow.pairing.findViewById(R.id.raum_speichern_relative_layout).performClick();
    assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(flow.pairing.getString(R.string.registriertes_geraet_error)), 10000));
    assertNotNull(CloudServer.find(neighbour.account, "device_managements", "mac", flow.mac));
    // The neighbour keeps the thermostat, and this account gets no record of it.
    assertNull(CloudServer.find(flow.account, "device_managements", "mac", flow.mac));
  }

  @Test
  public void backFromTheWifiSettingsTheSetupRunsOnceAgainOnly() throws Exception
  {
    final Pairing flow = new Pairing();
    flow.cloud.seedRoom(flow.account, "Bad", "raum_bad");
    // This account's MAC is seeded into another account's room, so saving is refused as above.
    flow.cloud.seedRoom(new Pairing().account, "Flur", "raum_buero", flow.mac);
    toRoomStep(flow);
    ((TextView) flow.pairing.findViewById(R.id.thermostat_name_edit_text)).setText("Spiegel");
    tapRoom(flow, "Bad");
    flow.pairing.findViewById(R.id.raum_speichern_relative_layout).performClick();
    final String refused = flow.pairing.getString(R.string.registriertes_geraet_error);
    assertTrue(Harness.waitFor(() -> Pairing.dialogText().contains(refused), 10000));
    Pairing.click(AppDriver.dialog(), R.id.alert_confirm_text_view);
    // Each pass pauses the activity and resumes it through performResume, as on return from the
    // Wi-Fi settings. The first resume has to bring a second refusal dialog; on the next one, 5 s
    // must pass without a third.
    for (int shown = 2; shown <= 3; shown++)
    {
      InstrumentationRegistry.getInstrumentation().callActivityOnPause(flow.pairing);
      ReflectionHelpers.callInstanceMethod(flow.pairing, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, ""));
      // A final copy of the loop counter for use in the lambda.
      final long count = shown;
      assertEquals(shown == 2, Harness.waitFor(() -> ShadowDialog.getShownDialogs().stream()
        .filter(pDialog -> AppDriver.texts(pDialog.getWindow().getDecorView()).contains(refused)).count() == count, 5000));
    }
  }

  @Test
  public void aLongRoomListShowsEveryRoomsCheckboxAndLeavesTheAccountsRooms() throws Exception
  {
    final Pairing flow = new Pairing();
    for (int i = 0; i < 12; i++)
    {
      // Twelve rooms, all sharing one image key.
      flow.cloud.seedRoom(flow.account, "Raum " + i, "raum_bad");
    }
    toRoomStep(flow);
    assertEquals(12, AppDataStore.getInstance().rooms.size());
    final RecyclerView rooms = flow.pairing.findViewById(R.id.raum_auswahl_recycler_view);
    for (int step = 0; step < 12; step++)
    {
      // Twelve scrolls of 150 px move through the list, and the tiles laid out after each scroll
      // are checked.
      rooms.scrollBy(0, 150);
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < rooms.getChildCount(); i++)
      {
        final String name = ((TextView) rooms.getChildAt(i).findViewById(R.id.raumname_card_view_text_view)).getText().toString();
        // Every room tile ("Raum …") shows its check box, and any other tile doesn't.
        assertEquals(name, name.startsWith("Raum"), rooms.getChildAt(i).findViewById(R.id.raum_auswahl_check_box).getVisibility() == View.VISIBLE);
      }
    }
  }
}
