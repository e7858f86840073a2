/*
 * Test helper for one pairing run. Building it starts the harness and makes a fresh cloud account
 * and a MAC used by this run only. Tests then call fromMenu or fromTile, next toDeviceConnection,
 * and after that join. overview and pairing are set only by fromMenu or fromTile, so next, shows
 * and join need one of those to have run first. Every click is followed by idling the main looper,
 * so the work it posted is done before anything is checked.
 */
package jobs.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import host.AccessPoint;
import host.AppDriver;
import host.CloudServer;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;

/** The steps all pairing tests go through: a user of their own, the overview, the pages up to the device connection. */
final class Pairing
{
  static final String HOME          = "Heimnetz";
  static final String HOME_PASSWORD = "geheim123";
  /**
   * Counts the flows made so far, which gives each one a distinct mail and MAC byte.
   */
  private static int  count;

  /**
   * Every flow starts the harness itself and keeps the cloud server it returns.
   */
  final CloudServer          cloud  = Harness.start();
  final AppDriver            driver = new AppDriver();
  final CloudServer.Account  account;
  /** A thermostat of this test only: its MAC. */
  final String               mac;
  RoomOverviewActivity       overview;
  NeuesThermostatEinlernenActivity pairing;

  Pairing()
  {
    count++;
    // The counter plus nanoTime keeps the mails of different flows and runs apart.
    account = cloud.addAccount("pair" + count + "." + System.nanoTime() + "@mail.example", "Geheim123");
    // the access point of a thermostat whose MAC ends in FF ends in 00
    mac = String.format("0A1B%04X%02XFF", System.nanoTime() & 0xFFFF, count);
  }

  /** The user's overview (the phone on the home Wi-Fi); pairing starts from its options menu. */
  Pairing fromMenu()
  {
    // The phone is put on the home network before login, so the Wi-Fi page later suggests it.
    AccessPoint.home(HOME);
    overview = driver.startLoggedIn(account);
    shadowOf(overview).clickMenuItem(R.id.add_new_device_menu_item);
    pairing = driver.nextOf(NeuesThermostatEinlernenActivity.class, 5000);
    return this;
  }

  /** An overview without rooms; pairing starts from its "new device" tile. */
  Pairing fromTile()
  {
    AccessPoint.home(HOME);
    overview = driver.startLoggedIn(account);
    final RecyclerView rooms = overview.findViewById(R.id.room_overview_recycler_view);
    // The first tile is expected to be the "new device" tile, which needs an account with no
    // rooms.
    final View tile = rooms.getChildAt(0);
    assertEquals(overview.getString(R.string.neues_geraet_einlernen), ((TextView) tile.findViewById(R.id.raumname_card_view_text_view)).getText().toString());
    tile.findViewById(R.id.raum_ansicht_relative_layout).performClick();
    pairing = driver.nextOf(NeuesThermostatEinlernenActivity.class, 5000);
    return this;
  }

  /** The instruction pages in order, the adaptation, the home Wi-Fi entered and confirmed. */
  Pairing toDeviceConnection()
  {
    assertTrue(shows(pairing.getString(R.string.batteriedeckel_oeffnen)));
    next();
    assertTrue(shows(pairing.getString(R.string.adaptieren_info)));
    // Each page replaces the text of the one before it.
    assertFalse(shows(pairing.getString(R.string.batteriedeckel_oeffnen)));
    next();
    // the next button comes when the thermostat has had the time to adapt to the valve
    assertEquals(View.GONE, pairing.nextButton.getVisibility());
    // The 20 s are spent on the looper's clock, not in real time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    assertEquals(View.VISIBLE, pairing.nextButton.getVisibility());
    next();
    // the home Wi-Fi suggested is the one the phone is on
    assertEquals(HOME, pairing.ssidEditText.getText().toString());
    // Only the password is typed; the suggested network name is kept.
    pairing.passwordEditText.setText(HOME_PASSWORD);
    next();
    // Going on from the Wi-Fi page brings up a confirmation dialog, which is accepted.
    click(AppDriver.dialog(), R.id.alert_confirm_text_view);
    return this;
  }

  /** The phone joins the thermostat's access point; true once pairing shows its success. */
  boolean join(final AccessPoint pAccessPoint)
  {
    pAccessPoint.join();
    // Success needs both the success text and a visible next button, polled for up to 10 s.
    return Harness.waitFor(() -> shows(pairing.getString(R.string.thermostat_eingerichtet)) && pairing.nextButton.getVisibility() == View.VISIBLE, 10000);
  }

  void next()
  {
    pairing.nextButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  boolean shows(final String pText)
  {
    return AppDriver.texts(pairing).contains(pText);
  }

  static void click(final Dialog pDialog, final int pId)
  {
    pDialog.findViewById(pId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static String dialogText()
  {
    final Dialog dialog = AppDriver.dialog();
    // The texts are joined with "|" so that callers can search all of them at once; with no dialog
    // the result is the empty string.
    return dialog == null ? "" : String.join("|", AppDriver.texts(dialog.getWindow().getDecorView()));
  }
}
