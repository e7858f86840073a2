// Test setup of the thermostat jobs: a fresh account with one room "Bad" holding paired thermostats (plugged in
// unless told otherwise), the app started logged in, and the ways to the screens the jobs use.
package jobs.update;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mqtt.MqttManager;
import app.settings.AppDataStore;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import host.AppDriver;
import host.CloudServer;
import host.Harness;
import host.Thermostats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.SWUpdateActivity;
import org.fenbevio.wifiSmartLiving.activities.EditRoomActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SoftwareUpdateOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.ThermostatEigenschaftenActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

final class Paired
{
  /**
   * A counter for account mails and MACs, seeded from the low 24 bits of nanoTime; incrementAndGet
   * hands out each value once.
   */
  private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() & 0xFFFFFFL);

  /**
   * Harness.start runs as a field initializer, before the constructor adds the account to the
   * server it returns.
   */
  final CloudServer         cloud = Harness.start();
  final CloudServer.Account account;
  /**
   * pIndex arguments throughout index this array.
   */
  final String[]            macs;
  final AppDriver           driver = new AppDriver();
  /**
   * Set by start; thermostatList and updateListFromDrawer both read it.
   */
  RoomOverviewActivity      overview;

  /** pCount thermostats in the room; pOnline: whether they join the broker. */
  Paired(final int pCount, final boolean pOnline)
  {
    account = cloud.addAccount("upd" + NEXT.incrementAndGet() + "@mail.example", "Secret123");
    macs = new String[pCount];
    for (int i = 0; i < pCount; i++)
    {
      // Twelve uppercase hex digits above a fixed base, so titles built with substring(8) show the
      // last four digits.
      macs[i] = String.format("%012X", 0xD0A000000000L + NEXT.incrementAndGet());
    }
    // Every thermostat goes into the one room Bad, with icon et_000.
    cloud.seedRoom(account, "Bad", "et_000", macs);
    // pOnline is part of the loop condition, so with false the body never runs and no thermostat
    // is plugged in.
    for (int i = 0; pOnline && i < pCount; i++)
    {
      Harness.thermostats().plugIn(macs[i], account.mqttUsername);
    }
  }

  Thermostats.Thermostat thermostat(final int pIndex)
  {
    // Looks the thermostat up by its MAC in Harness.thermostats.
    return Harness.thermostats().get(macs[pIndex]);
  }

  /** Starts the app logged in and waits for its MQTT connection and the end of its sync (a new-software hint may show). */
  RoomOverviewActivity start()
  {
    overview = driver.startLoggedIn(account);
    // the sync's last step holds the newest software
    Harness.waitFor(() -> MqttManager.getInstance().isConnected() && AppDataStore.getInstance().latestVersions != null
      && (AppDriver.dialog() == null || AppDriver.dialog().findViewById(R.id.software_update_weiter_text_view) != null), 10000);
    return overview;
  }

  /** Long press on the room → edit room → its thermostats tab, once the list is laid out. */
  RecyclerView thermostatList()
  {
    final RecyclerView grid = overview.findViewById(R.id.room_overview_recycler_view);
    // The room is the only tile, at position 0.
    Harness.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null, 5000);
    grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.raum_ansicht_relative_layout).performLongClick();
    final EditRoomActivity edit = driver.nextOf(EditRoomActivity.class, 5000);
    ((BottomNavigationView) edit.findViewById(R.id.raum_bearbeiten_bottom_navigation)).setSelectedItemId(R.id.thermostate_bottom_item);
    final RecyclerView[] list = new RecyclerView[1];
    // Waits until every item of the adapter has a child view, so callers can read rows by child
    // index.
    Harness.waitFor(() -> (list[0] = edit.findViewById(R.id.room_edit_thermostat_recycler_view)) != null
      && list[0].getAdapter().getItemCount() == list[0].getChildCount(), 5000);
    return list[0];
  }

  /** The thermostats tab → the menu of row pIndex → the properties, once the thermostat's state has arrived. */
  ThermostatEigenschaftenActivity openProperties(final int pIndex)
  {
    // thermostatList performs a new long press each time, so every call opens a fresh editor from
    // the overview.
    final View row = thermostatList().findViewHolderForAdapterPosition(pIndex).itemView;
    row.findViewById(R.id.mein_thermostat_menu_image_view).performClick();
    final ThermostatEigenschaftenActivity properties = driver.nextOf(ThermostatEigenschaftenActivity.class, 5000);
    // A non-null deviceStatus means the thermostat's state has arrived; for an offline thermostat
    // the wait gives up after five seconds.
    Harness.waitFor(() -> properties.deviceStatus != null, 5000);
    return properties;
  }

  /** The row titles of the room's thermostats tab. */
  List<String> thermostatNames()
  {
    // Opens a new editor through thermostatList and reads the titles in child order.
    final RecyclerView list = thermostatList();
    final List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++)
    {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.thermostat_titel_text_view)).getText().toString());
    }
    return names;
  }

  /** The cloud's entry in list pName for thermostat pIndex (with pCode as its profile_id if given), or null. */
  JSONObject cloudEntry(final String pName, final int pIndex, final String pCode)
  {
    final JSONArray entries = account.lists.get(pName);
    for (int i = 0; i < entries.length(); i++)
    {
      final JSONObject entry = entries.optJSONObject(i);
      // Entries match by mac; with pCode null, the first entry of that thermostat in the list is
      // returned, whatever its profile.
      if (entry.optString("mac").equals(macs[pIndex]) && (pCode == null || entry.optString("profile_id").equals(pCode)))
      {
        return entry;
      }
    }
    // null when nothing matches, and setCloudProfile would then throw a NullPointerException.
    return null;
  }

  /** The value of device profile pCode of thermostat pIndex in the cloud, or null. */
  String cloudProfile(final int pIndex, final String pCode)
  {
    final JSONObject profile = cloudEntry("device_profiles", pIndex, pCode);
    return profile == null ? null : profile.optString("profile_value");
  }

  /** Changes the value of device profile pCode of thermostat pIndex in the cloud, as an earlier report would have. */
  void setCloudProfile(final int pIndex, final String pCode, final String pValue) throws JSONException
  {
    // Changes the object held in the account's list itself, so tests call it before start for the
    // first sync to read the new value.
    cloudEntry("device_profiles", pIndex, pCode).put("profile_value", pValue);
  }

  /** The drawer's software item → the update list. */
  SoftwareUpdateOverviewActivity updateListFromDrawer()
  {
    ((NavigationView) overview.findViewById(R.id.room_summary_navigation_view)).getMenu().performIdentifierAction(R.id.main_menu_item_software, 0);
    // performIdentifierAction runs the drawer item's action without opening the drawer.
    return driver.nextOf(SoftwareUpdateOverviewActivity.class, 5000);
  }

  /** The names the update list shows, once laid out. */
  static List<String> updateNames(final SoftwareUpdateOverviewActivity pList)
  {
    final RecyclerView rows = pList.findViewById(R.id.updatebare_geraete_recycler_view);
    // Waits until every item has a child, then reads the names in child order.
    Harness.waitFor(() -> rows.getChildCount() == rows.getAdapter().getItemCount(), 5000);
    final List<String> names = new ArrayList<>();
    for (int i = 0; i < rows.getChildCount(); i++)
    {
      names.add(((TextView) rows.getChildAt(i).findViewById(R.id.thermostat_name_text_view)).getText().toString());
    }
    return names;
  }

  /**
   * Taps row pIndex of the update list and builds the update screen from the intent the list started, its extras
   * marshalled as between two activities on a device; waits for the thermostat's state (a notice if offline).
   */
  SWUpdateActivity openUpdate(final SoftwareUpdateOverviewActivity pList, final int pIndex)
  {
    final RecyclerView rows = pList.findViewById(R.id.updatebare_geraete_recycler_view);
    Harness.waitFor(() -> rows.findViewHolderForAdapterPosition(pIndex) != null, 5000);
    rows.findViewHolderForAdapterPosition(pIndex).itemView.findViewById(R.id.thermostat_update_constraint_layout).performClick();
    // The screen is built by the driver from the intent the tap queued, not by the tap itself.
    final Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // A round trip through a Parcel: write, rewind with setDataPosition(0), read back as a new
    // Intent, then recycle, so the extras reach the screen marshalled and unmarshalled.
    final Parcel parcel = Parcel.obtain();
    sent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    final Intent delivered = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    final SWUpdateActivity update = driver.start(SWUpdateActivity.class, delivered);
    // Gives the screen up to 1.5 s to show a dialog; callers check which dialog, if any, is still
    // there.
    Harness.waitFor(() -> AppDriver.dialog() != null, 1500);
    return update;
  }
}
