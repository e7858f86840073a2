package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.j_2;

import app.account.DeviceGroupParser;
import app.model.Device;
import app.model.DeviceProfile;
import app.model.GroupEntry;
import app.model.RoomProfile;
import app.model.UserAccount;
import app.settings.AppDataStore;
import app.util.AppHelper;
import app.util.HexUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud's replies as the screens read them: the message codes, each list parsed into its model
 * (and built back into the update body), and the overview's sync filling the store.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRepliesTest
{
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
  public void eachCloudMessageGivesTheCodeItsScreenWaitsFor()
  {
    final Object[][] codes = { { "user created", 10 }, { "user activated", 11 }, { "password changed", 12 },
        { "user deleted", 13 }, { "group management updated", 14 }, { "deleted", 29 },
        { "mail already registered", 104 }, { "device already registered", 114 }, { "wrong password", 120 },
        { "wrong activation code", -1 }, { "not authorized", -1 }, { "", -1 } };
    for (final Object[] code : codes)
    {
      assertEquals((String) code[0], code[1], AppHelper.getMessageCode((String) code[0]));
    }
  }

  @Test
  public void eachCloudListParsesIntoItsModelAndBuildsBackIntoTheSameKeys() throws Exception
  {
    final JSONObject gm = new JSONObject("{\"gm_public_id\":\"gm7\",\"group_id\":\"g3\",\"name\":\"Bad\","
        + "\"icon_name\":\"raum_bad\",\"role\":\"10\"}");
    final GroupEntry room = AppHelper.parseGroupInfo(gm);
    assertEquals("gm7 g3 Bad raum_bad 10", room.id + " " + room.groupId + " " + room.name + " " + room.iconName + " " + room.role);
    assertBody(gm, HexUtils.toJson(room), "group_id", "name", "icon_name");

    final JSONObject rp = new JSONObject("{\"rp_public_id\":\"rp9\",\"group_id\":\"g3\",\"profile_id\":\"A8\","
        + "\"profile_value\":\"242A8422\"}");
    final RoomProfile profile = AppHelper.parseRoomProfile(rp);
    assertEquals("rp9 g3 A8 242A8422", profile.deviceId + " " + profile.groupId + " " + profile.profileId + " " + profile.profileData);
    assertBody(rp, HexUtils.encodeDevice(profile), "group_id", "profile_id", "profile_value");

    final JSONObject dm = new JSONObject("{\"dm_public_id\":\"dm2\",\"mac\":\"A1B2C3D4E5F6\",\"device_name\":\"Fenster\","
        + "\"device_type_id\":\"0012\",\"ssid_name\":\"Heimnetz\"}");
    final Device device = AppHelper.parseDeviceInfo(dm);
    assertEquals("dm2 A1B2C3D4E5F6 Fenster 0012 Heimnetz", device.id + " " + device.deviceId + " " + device.name + " " + device.typeCode + " " + device.ssid);
    assertBody(dm, HexUtils.deviceToJson(device), "mac", "device_name", "device_type_id", "ssid_name");

    final JSONObject dp = new JSONObject("{\"dp_public_id\":\"dp5\",\"mac\":\"A1B2C3D4E5F6\",\"profile_id\":\"B1\",\"profile_value\":\"3438\"}");
    final DeviceProfile value = AppHelper.parseDeviceProfile(dp);
    assertEquals("dp5 A1B2C3D4E5F6 B1 3438", value.id + " " + value.deviceId + " " + value.code + " " + value.value);
    assertBody(dp, HexUtils.buildDeviceBody(value.deviceId, value), "mac", "profile_id", "profile_value");

    final UserAccount versions = AppHelper.parseSwVersions(new JSONObject("{\"sw_versions\":{\"software_name\":\"Basis\","
        + "\"software_version\":\"5.0\",\"stm8_version\":\"5.0\",\"da16200_version\":\"2.4.0.4\",\"radio_download\":\"r1\","
        + "\"radio_install\":\"r2\",\"base_download\":\"b1\"}}"));
    assertEquals("Basis 5.0 5.0 2.4.0.4 r1 r2 b1", versions.softwareName + " " + versions.softwareVersion + " "
        + versions.stm8Version + " " + versions.da16200Version + " " + versions.radioFirmwarePart1 + " "
        + versions.radioFirmwarePart2 + " " + versions.basisFirmware);
    assertEquals("", AppHelper.parseSwVersions(new JSONObject("{\"message\":\"unknown\"}")).stm8Version);

    final j_2 login = AppHelper.parseMessageToken(new JSONObject("{\"x-access-token\":\"eyJ.abc\",\"message\":\"login\"}"));
    assertEquals("login", login.a);
    assertEquals("eyJ.abc", login.b);
    assertEquals("", AppHelper.parseMessageToken(new JSONObject("{\"message\":\"wrong credentials\"}")).b);
  }

  @Test
  public void theOverviewSyncKeepsOwnRoomsLinksAndEachThermostatOnce() throws Exception
  {
    final DeviceGroupParser parser = new DeviceGroupParser();
    final AppDataStore store = AppDataStore.getInstance();
    assertSame(store, parser.cache);

    assertTrue(parser.parseGroups(new JSONObject("{\"groups\":[{\"group_public_id\":\"g3\",\"user_public_id\":\"u1\","
        + "\"own_group\":true},{\"group_public_id\":\"g4\",\"user_public_id\":\"u1\",\"own_group\":true}]}")));
    assertEquals(2, store.groups.size());
    assertFalse(parser.parseGroups(new JSONObject("{\"message\":\"not authorized\"}")));
    assertEquals(2, store.groups.size());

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

    parser.parseDeviceManagements(new JSONObject("{\"device_managements\":["
        + "{\"dm_public_id\":\"dm2\",\"mac\":\"A1B2C3D4E5F6\",\"device_name\":\"Fenster\"},"
        + "{\"dm_public_id\":\"dm3\",\"mac\":\"A1B2C3D4E5F6\",\"device_name\":\"Doppelt\"},"
        + "{\"dm_public_id\":\"dm4\",\"mac\":\"A1B2C3D4E5F7\",\"device_name\":\"Tuer\"}]}"));
    final ArrayList<Device> devices = store.profiles;
    assertEquals(2, devices.size());
    assertEquals("dm2 Fenster", devices.get(0).id + " " + devices.get(0).name);
    assertEquals("A1B2C3D4E5F7", devices.get(1).deviceId);
  }

  private static void assertBody(final JSONObject pRead, final JSONObject pBuilt, final String... pKeys)
  {
    for (final String key : pKeys)
    {
      assertEquals(key, pRead.optString(key), pBuilt.optString(key, null));
    }
  }
}
