/*
 * Drives the room editor through the user's own gestures. Each test seeds rooms in CloudServer for
 * the account RoomJobs creates, starts the app logged in with start() and opens the editor by a
 * long press via edit. It then checks both the cloud's group_managements entry and the overview
 * after backToOverview has resumed it and its sync has refilled the grid. The tests cover a rename
 * with a new icon, a save with no change, the thermostats tab, and deleting a room, including the
 * last one. edit reads the overview field, so it must run after start, and started() is called
 * before each gesture so that the intent read afterwards belongs to that gesture only.
 */
package jobs.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Device;
import app.mqtt.MqttManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import host.AppDriver;
import host.CloudServer;
import host.Harness;
import host.Thermostats;

import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.EditRoomActivity;
import org.fenbevio.wifiSmartLiving.activities.ThermostatEigenschaftenActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Edit a room (long press on the overview), delete a room. */
@RunWith(RobolectricTestRunner.class)
public class EditRoomTest extends RoomJobs
{
  @Test
  public void aRenamedRoomWithAnotherIconIsSavedAndShownOnTheOverview()
  {
    // groupId is kept because after the rename the seeded name no longer finds this cloud entry.
    final String groupId = cloud.seedRoom(account, "Bad", "raum_bad");
    cloud.seedRoom(account, "Küche", "raum_kueche");
    start();
    // Index 0 is Bad, since the overview is expected to list the seeded rooms in seeding order, as
    // the later Gästebad, Küche check shows.
    final EditRoomActivity edit = edit(0);
    final EditText name = edit.findViewById(R.id.raum_name_edit_text);
    assertEquals("Bad", name.getText().toString());
    name.setText("Gästebad");
    // Icon 0 of the sheet is expected to be raum_wohnzimmer, which both the cloud entry and the
    // tile are checked for below.
    pickIcon(edit, 0);
    shadowOf(edit).clickMenuItem(R.id.speicher_raum_einstellungen_menu_item);

    // Saving does not finish the editor at once here, so the test polls for up to ten seconds
    // before reading the result code and the cloud.
    assertTrue(Harness.waitFor(edit::isFinishing, 10000));
    assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    final JSONObject room = CloudServer.find(account, "group_managements", "group_id", groupId);
    assertEquals("Gästebad", room.optString("name"));
    assertEquals("raum_wohnzimmer", room.optString("icon_name"));
    // backToOverview waits for the adapter to get a new room list, so names and icons come from
    // the synced grid, not the one shown before the edit.
    backToOverview();
    assertEquals(List.of("Gästebad", "Küche"), names(2));
    assertEquals(R.drawable.raum_wohnzimmer, iconOf(tiles(2).get(0)));
  }

  @Test
  public void saveSendsNothingForAnUnchangedRoomAlsoAfterAnEarlierIconChange()
  {
    cloud.seedRoom(account, "Bad", "raum_bad");
    cloud.seedRoom(account, "Küche", "raum_kueche");
    start();
    EditRoomActivity edit = edit(0);
    // Changing the first room's icon makes this first save a real one; the second editor below
    // must not inherit it as a pending change.
    pickIcon(edit, 1);
    shadowOf(edit).clickMenuItem(R.id.speicher_raum_einstellungen_menu_item);
    assertTrue(Harness.waitFor(edit::isFinishing, 10000));
    backToOverview();

    // The second room was never touched, so saving it must close the editor at once, without
    // waiting, and with RESULT_CANCELED instead of RESULT_OK.
    edit = edit(1);
    shadowOf(edit).clickMenuItem(R.id.speicher_raum_einstellungen_menu_item);
    assertTrue("closed at once, no request", edit.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
  }

  @Test
  public void theThermostatsTabListsTheRoomsThermostatsAndOpensTheirProperties()
  {
    // Two thermostats go in Bad and one in Küche, so a list of exactly two rows shows that the tab
    // keeps to its room.
    final String first = newMac();
    final String second = newMac();
    cloud.seedRoom(account, "Bad", "raum_bad", first, second);
    cloud.seedRoom(account, "Küche", "raum_kueche", newMac());
    start();
    final EditRoomActivity edit = edit(0);
    ((BottomNavigationView) edit.findViewById(R.id.raum_bearbeiten_bottom_navigation)).setSelectedItemId(R.id.thermostate_bottom_item);
    // A one-element array lets the polling lambda store the view it finds, since a lambda can only
    // capture effectively final locals.
    final RecyclerView[] list = new RecyclerView[1];
    // The holder at position 1 must exist too, so both rows are laid out before their titles are
    // read.
    assertTrue(Harness.waitFor(() -> (list[0] = edit.findViewById(R.id.room_edit_thermostat_recycler_view)) != null
      && list[0].getAdapter().getItemCount() == 2 && list[0].findViewHolderForAdapterPosition(1) != null, 5000));
    // A row title is Thermostat plus the MAC's last four hex digits: for a twelve-digit MAC ending
    // in 0123, substring(8) gives 0123.
    assertEquals("Thermostat " + first.substring(8), title(list[0], 0));
    assertEquals("Thermostat " + second.substring(8), title(list[0], 1));

    // Empties the queue of started intents before the tap on the row's menu.
    started();
    list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mein_thermostat_menu_image_view).performClick();
    final ThermostatEigenschaftenActivity properties = driver.nextOf(ThermostatEigenschaftenActivity.class, 5000);
    // The properties screen must be for the second row's device, passed as the serialized Device
    // extra modelDevice.
    assertEquals(second, ((Device) properties.getIntent().getSerializableExtra("modelDevice")).deviceId);
  }

  @Test
  public void aDeletedRoomResetsItsThermostatsAndIsGoneAfterTheNextSync()
  {
    final String mac = newMac();
    cloud.seedRoom(account, "Bad", "raum_bad", mac);
    cloud.seedRoom(account, "Küche", "raum_kueche");
    // The thermostat is plugged into the broker under the account's MQTT user, so the test can see
    // it go offline after the deletion.
    final Thermostats.Thermostat thermostat = Harness.thermostats().plugIn(mac, account.mqttUsername);
    start();
    // The editor is opened only once the app's MQTT connection is up, so the deletion happens
    // while the thermostat can be reached over the broker.
    assertTrue(Harness.waitFor(() -> MqttManager.getInstance().isConnected(), 10000));
    final EditRoomActivity edit = edit(0);
    shadowOf(edit).clickMenuItem(R.id.entferne_raum_einstellungen_menu_item);
    // Deleting asks first; AppDriver.dialog returns the shown confirmation, whose texts must
    // include the raum_loeschen string.
    final Dialog confirm = AppDriver.dialog();
    assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(edit.getString(R.string.raum_loeschen)));
    confirm.findViewById(R.id.alert_confirm_text_view).performClick();

    assertTrue(Harness.waitFor(edit::isFinishing, 10000));
    assertTrue("A3 reset: the thermostat leaves", Harness.waitFor(() -> !thermostat.isOnline(), 5000));
    // The entry is looked up by its old name, and null means the room is gone from
    // group_managements.
    assertNull(CloudServer.find(account, "group_managements", "name", "Bad"));
    backToOverview();
    // Only Küche is left, so the grid has to settle at one tile.
    assertEquals(List.of("Küche"), names(1));
  }

  @Test
  public void theNewDeviceTileAfterTheLastRoomIsDeletedOpensNoEditorOnLongPress()
  {
    cloud.seedRoom(account, "Bad", "raum_bad");
    start();
    final EditRoomActivity edit = edit(0);
    shadowOf(edit).clickMenuItem(R.id.entferne_raum_einstellungen_menu_item);
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
    assertTrue(Harness.waitFor(edit::isFinishing, 10000));
    // The test resumes the overview directly and then polls the grid itself until the new-device
    // tile, named by neues_geraet_einlernen, is its only tile.
    resume(overview);
    assertTrue(Harness.waitFor(() -> names(1).equals(List.of(overview.getString(R.string.neues_geraet_einlernen))), 10000));
    started();
    tiles(1).get(0).findViewById(R.id.raum_ansicht_relative_layout).performLongClick();
    // The long press on that tile must start no activity, so started() finds no intent with a
    // component and returns null.
    assertNull(started());
  }

  /** Long press on the overview's tile pIndex → the room editor with its room tab. */
  private EditRoomActivity edit(final int pIndex)
  {
    // The current tile count is read first, so tiles waits for exactly that many bound holders
    // before the long press.
    final int count = overview.roomAdapter.getItemCount();
    started();
    // performLongClick returns whether a listener consumed the press, so a tile without a
    // long-press handler fails here.
    assertTrue(tiles(count).get(pIndex).findViewById(R.id.raum_ansicht_relative_layout).performLongClick());
    final EditRoomActivity edit = driver.nextOf(EditRoomActivity.class, 5000);
    // Waits until the room tab's name field is inflated, so callers can use it at once.
    Harness.waitFor(() -> edit.findViewById(R.id.raum_name_edit_text) != null, 5000);
    return edit;
  }

  /** Taps the room icon and picks bundled icon pIndex from the sheet. */
  private static void pickIcon(final EditRoomActivity pEdit, final int pIndex)
  {
    pEdit.findViewById(R.id.raum_icon_circle_image_view).performClick();
    // The tap opens the icon sheet as a dialog, so the icon list is looked up in that dialog and
    // not in the activity.
    final Dialog sheet = AppDriver.dialog();
    final RecyclerView icons = sheet.findViewById(R.id.image_view_recycler_view);
    assertTrue(Harness.waitFor(() -> icons.findViewHolderForAdapterPosition(pIndex) != null, 5000));
    icons.findViewHolderForAdapterPosition(pIndex).itemView.performClick();
    // Picking an icon must close the sheet at once.
    assertFalse(sheet.isShowing());
  }

  private static String title(final RecyclerView pList, final int pIndex)
  {
    // The holder at pIndex must already exist; otherwise this throws a NullPointerException.
    return ((TextView) pList.findViewHolderForAdapterPosition(pIndex).itemView.findViewById(R.id.thermostat_titel_text_view)).getText().toString();
  }
}
