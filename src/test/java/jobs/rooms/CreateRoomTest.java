/*
 * Creates rooms through RaumErstellenActivity, opened from the overview's button, and checks the
 * records the fake cloud then holds. These are the group_managements and groups entries, 13 room
 * profiles per new room, no device_managements, and the overview tiles. The phone's SSID is set
 * through Robolectric's WifiManager shadow before saving, because saving behaves differently
 * depending on the network joined. The account, cloud, driver and screen helpers come from
 * RoomJobs.
 */
package jobs.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Create a room from the overview's create-room button. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest extends RoomJobs
{
  @Test
  public void aNamedRoomWithABundledIconIsCreatedAndShownOnTheOverview()
  {
    // One room already exists, so the new room is expected as the second tile.
    cloud.seedRoom(account, "Bad", "raum_bad");
    start();
    phoneOnWifi("Heimnetz");
    final RaumErstellenActivity create = openCreateRoom();
    ((EditText) create.findViewById(R.id.raum_name_edit_text)).setText("Büro");
    click(create, R.id.bild_bearbeiten_text_view);
    final Dialog sheet = AppDriver.dialog();
    final RecyclerView icons = sheet.findViewById(R.id.image_view_recycler_view);
    // The icon tiles bind after the sheet opens. Picking position 4 closes the sheet at once, and
    // the choice is stored as raum_buero.
    assertTrue(Harness.waitFor(() -> icons.findViewHolderForAdapterPosition(4) != null, 5000));
    icons.findViewHolderForAdapterPosition(4).itemView.performClick();
    assertFalse(sheet.isShowing());

    click(create, R.id.speicher_raum_relative_layout);
    // Setup gets up to 20000 ms, the longest wait in these tests.
    assertTrue(Harness.waitFor(create::isFinishing, 20000));

    final JSONObject room = CloudServer.find(account, "group_managements", "name", "Büro");
    assertEquals("raum_buero", room.optString("icon_name"));
    final String groupId = room.optString("group_id");
    // The group_managements entry's group_id must match a groups entry's group_public_id.
    assertNotNull(CloudServer.find(account, "groups", "group_public_id", groupId));
    assertEquals(13, profilesOf(groupId));
    assertEquals("no thermostat was paired: none is registered", 0, account.lists.getOrDefault("device_managements", new JSONArray()).length());
    backToOverview();
    // The overview lists the seeded and new rooms in that order, with the chosen drawable on the
    // new tile.
    assertEquals(List.of("Bad", "Büro"), names(2));
    assertEquals(R.drawable.raum_buero, iconOf(tiles(2).get(1)));
  }

  @Test
  public void saveIsRefusedWithoutANameAndSendsToTheWifiSettingsOnTheThermostatsNetwork()
  {
    start();
    phoneOnWifi("Comet WiFi");
    final RaumErstellenActivity create = openCreateRoom();
    // Without a name, the input layout shows raum_benennen as its error and no dialog opens.
    click(create, R.id.speicher_raum_relative_layout);
    final TextInputLayout nameLayout = create.findViewById(R.id.raum_name_edit_text_input_layout);
    assertEquals(create.getString(R.string.raum_benennen), String.valueOf(nameLayout.getError()));
    assertNull("nothing sent", AppDriver.dialog());

    ((EditText) create.findViewById(R.id.raum_name_edit_text)).setText("Flur");
    click(create, R.id.speicher_raum_relative_layout);
    // On the SSID set above, saving a named room opens the smartphone_not_connected dialog.
    // Confirming it starts the system Wi-Fi settings action, and no profiles are written.
    final Dialog wifi = AppDriver.dialog();
    assertTrue(AppDriver.texts(wifi.getWindow().getDecorView()).contains(create.getString(R.string.smartphone_not_connected)));
    wifi.findViewById(R.id.alert_confirm_text_view).performClick();
    assertEquals("android.settings.WIFI_SETTINGS", shadowOf(create).getNextStartedActivity().getAction());
    assertEquals(0, profilesOf(null));

    phoneOnWifi("Heimnetz");
    // Resuming the screen after joining the home network runs the setup without another click.
    resume(create);
    assertTrue("back on the home Wi-Fi the setup runs", Harness.waitFor(create::isFinishing, 20000));
    assertEquals(13, profilesOf(null));
    // With no icon picked, the stored record has no icon_name key at all.
    assertFalse("no icon chosen", CloudServer.find(account, "group_managements", "name", "Flur").has("icon_name"));
  }

  /** The finished setup reports OK to the screen that opened it. */
  @Test
  public void finishedSetupReportsOk()
  {
    start();
    phoneOnWifi("Heimnetz");
    final RaumErstellenActivity create = openCreateRoom();
    ((EditText) create.findViewById(R.id.raum_name_edit_text)).setText("Flur");
    click(create, R.id.speicher_raum_relative_layout);
    assertTrue(Harness.waitFor(create::isFinishing, 20000));
    // RESULT_OK is the result handed back to the screen that opened creation.
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());
  }

  private RaumErstellenActivity openCreateRoom()
  {
    started();
    click(overview, R.id.erstelle_neuen_raum_relative_layout);
    // Returns the next RaumErstellenActivity started within 5000 ms after the overview's create
    // button is clicked.
    return driver.nextOf(RaumErstellenActivity.class, 5000);
  }

  /** The room profiles the cloud holds for pGroupId (all of the account's with null). */
  private int profilesOf(final String pGroupId)
  {
    // getOrDefault yields an empty array while the cloud has no room_profiles list, so the count
    // is 0 instead of failing. A null pGroupId counts every entry.
    final JSONArray profiles = account.lists.getOrDefault("room_profiles", new JSONArray());
    int count = 0;
    for (int i = 0; i < profiles.length(); i++)
    {
      count += pGroupId == null || pGroupId.equals(profiles.optJSONObject(i).optString("group_id")) ? 1 : 0;
    }
    return count;
  }

  /** The phone is joined to the Wi-Fi network pSsid. */
  private static void phoneOnWifi(final String pSsid)
  {
    // The shadowed WifiManager returns this WifiInfo as its connection info, so the SSID stays as
    // set until the next call.
    final WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(pSsid);
    shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
  }
}
