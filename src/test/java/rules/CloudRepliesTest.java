/*
 * Checks that DeviceGroupParser fills the AppDataStore from the cloud's sync replies, taken in the
 * overview's order: groups, group managements, device groups, then device managements. ownStore
 * swaps a new store into the static AppDataStore.instance before each test, and sharedStore puts
 * the old one back, so the test neither reads nor leaves state in the shared store.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.account.DeviceGroupParser;
import app.model.Device;
import app.settings.AppDataStore;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud's replies as the screens read them: the overview's sync filling the store.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRepliesTest
{
  /**
   * The store that was static before the test, kept only to be restored.
   */
  private AppDataStore shared;

  @Before
  public void ownStore()
  {
    shared = AppDataStore.instance;
    AppDataStore.instance = new AppDataStore();
  }

  @After
  public void sharedStore()
  {
    AppDataStore.instance = shared;
  }

  @Test
  public void theOverviewSyncKeepsOwnRoomsLinksAndEachThermostatOnce() throws Exception
  {
    // The parser is created after the swap; assertSame checks that it works on the store
    // getInstance returns, so what it fills can be read from store.
    final DeviceGroupParser parser = new DeviceGroupParser();
    final AppDataStore store = AppDataStore.getInstance();
    assertSame(store, parser.cache);

    assertTrue(parser.parseGroups(new JSONObject("{\"groups\":[{\"group_public_id\":\"g3\",\"user_public_id\":\"u1\","
        + "\"own_group\":true},{\"group_public_id\":\"g4\",\"user_public_id\":\"u1\",\"own_group\":true}]}")));
    assertEquals(2, store.groups.size());
    // A reply without a groups array returns false and leaves the two groups in place.
    assertFalse(parser.parseGroups(new JSONObject("{\"message\":\"not authorized\"}")));
    assertEquals(2, store.groups.size());

    // gm8 names group g9, which is not among the parsed groups, so only Bad and Kueche become
    // rooms, in reply order.
    assertTrue(parser.parseGroupManagements(new JSONObject("{\"group_managements\":["
        + "{\"gm_public_id\":\"gm7\",\"group_id\":\"g3\",\"name\":\"Bad\",\"icon_name\":\"raum_bad\",\"role\":\"10\"},"
        + "{\"gm_public_id\":\"gm8\",\"group_id\":\"g9\",\"name\":\"Fremd\",\"icon_name\":\"raum_bad\",\"role\":\"20\"},"
        + "{\"gm_public_id\":\"gm9\",\"group_id\":\"g4\",\"name\":\"Kueche\",\"icon_name\":\"raum_kueche\",\"role\":\"10\"}]}")));
    assertEquals("Bad Kueche", store.rooms.get(0).name + " " + store.rooms.get(1).name);
    assertEquals(2, store.getRoomsWithMode().size());
    assertSame(store.rooms.get(1), store.findRoomByName("Kueche"));

    assertTrue(parser.parseDeviceGroups(new JSONObject("{\"device_groups\":[{\"dg_public_id\":\"dg1\",\"group_id\":\"g4\","
        + "\"mac\":\"A1B2C3D4E5F6\"}]}")));
    assertEquals("A1B2C3D4E5F6 g4", store.items.get(0).deviceId + " " + store.items.get(0).groupId);

    // dm3 repeats dm2's MAC and only the first entry is kept, so two thermostats result: dm2
    // Fenster and the one whose MAC ends in F7.
    parser.parseDeviceManagements(new JSONObject("{\"device_managements\":["
        + "{\"dm_public_id\":\"dm2\",\"mac\":\"A1B2C3D4E5F6\",\"device_name\":\"Fenster\"},"
        + "{\"dm_public_id\":\"dm3\",\"mac\":\"A1B2C3D4E5F6\",\"device_name\":\"Doppelt\"},"
        + "{\"dm_public_id\":\"dm4\",\"mac\":\"A1B2C3D4E5F7\",\"device_name\":\"Tuer\"}]}"));
    final ArrayList<Device> devices = store.thermostats;
    assertEquals(2, devices.size());
    assertEquals("dm2 Fenster", devices.get(0).id + " " + devices.get(0).name);
    assertEquals("A1B2C3D4E5F7", devices.get(1).deviceId);
  }
}
