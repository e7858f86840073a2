/*
 * Drives the account screens end to end against the test cloud and broker. Tests reach the
 * password dialog through the splash and login screens, or the account manager through the
 * overview's drawer. They then type, tap and check the cloud's account record, the stored login,
 * toasts, dialogs, MQTT state and activity results. Each test starts from the fresh process that
 * the base class provides.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import app.dialog.ChangePasswordDialog;
import app.mqtt.DeviceSession;
import app.mqtt.MqttManager;

import com.google.android.material.navigation.NavigationView;

import host.AppDriver;
import host.Broker;
import host.CloudServer;
import host.Harness;
import host.Thermostats;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.AccountManagerActivity;
import org.fenbevio.wifiSmartLiving.activities.LoginActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New password from the login screen, account management, deleting the account, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends AccountJobs
{
  /**
   * Fires the menu item's action directly, without opening the drawer, so the overview handles it
   * as if it were tapped.
   */
  static void drawerItem(final RoomOverviewActivity pOverview, final int pItem)
  {
    ((NavigationView) pOverview.findViewById(R.id.room_summary_navigation_view)).getMenu().performIdentifierAction(pItem, 0);
  }

  private AccountManagerActivity openAccountManager(final RoomOverviewActivity pOverview)
  {
    drawerItem(pOverview, R.id.main_menu_item_account);
    // The overview requests the account screen for a result with code 200; Robolectric only
    // records that intent, so the test launches it through the driver.
    final ShadowActivity.IntentForResult started = shadowOf(pOverview).getNextStartedActivityForResult();
    assertEquals(200, started.requestCode);
    return driver.start(AccountManagerActivity.class, started.intent);
  }

  /** Types the new password twice in the account screen and taps "change" (the first tap shows the fields). */
  private static void changePassword(final AccountManagerActivity pManager, final String pNew, final String pConfirm)
  {
    // passwordPending says the fields already show; only then does a single tap submit, otherwise
    // the first tap reveals them.
    if (!pManager.passwordPending)
    {
      click(pManager, R.id.change_user_password_text_view);
    }
    type(pManager, R.id.new_password_edit_text, pNew);
    type(pManager, R.id.confirm_password_adress_app_compat_edit_text, pConfirm);
    click(pManager, R.id.change_user_password_text_view);
  }

  /** The launcher's login screen: pAccount typed in, then its password change link, up to the dialog. */
  private ChangePasswordDialog openPasswordDialog(final CloudServer.Account pAccount)
  {
    driver.start(SplashScreenActivity.class);
    final LoginActivity login = driver.nextOf(LoginActivity.class, 5000);
    type(login, R.id.login_email_edit_text, pAccount.mail);
    type(login, R.id.login_password_edit_text, pAccount.password);
    click(login, R.id.login_passwort_aendern_text_view);
    assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog, 10000));
    return (ChangePasswordDialog) ShadowDialog.getLatestDialog();
  }

  private static void save(final ChangePasswordDialog pDialog, final String pNew, final String pConfirm)
  {
    type(pDialog, R.id.new_password_edit_text, pNew);
    type(pDialog, R.id.confirm_password_adress_app_compat_edit_text, pConfirm);
    pDialog.findViewById(R.id.save_new_password_text_view).performClick();
  }

  @Test
  public void j5NewPasswordFromTheLoginScreenIsStoredAndFilledIn()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("reset"), "Old12345");
    final ChangePasswordDialog dialog = openPasswordDialog(account);
    save(dialog, "New12345", "New12345");

    // Success shows as the dialog closing; only then are the cloud's password, the secure store,
    // the toast and the login field checked.
    assertTrue(Harness.waitFor(() -> !dialog.isShowing(), 10000));
    assertEquals("New12345", account.password);
    assertEquals("New12345", stored("aliasUserPasswordCometWifi"));
    assertEquals(dialog.getContext().getString(R.string.passwort_reset_erfolgreich), ShadowToast.getTextOfLatestToast());
    // The dialog's host is the login screen, whose password field now holds the new password.
    assertEquals("New12345", ((LoginActivity) dialog.host).passwordField.getText().toString());
  }

  /** Fields that differ are refused before any request; the current password again is refused by the cloud (120). */
  @Test
  public void passwordDialogRefusesDifferingFieldsAndTheCurrentPassword()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("resetrule"), "Old12345");
    final ChangePasswordDialog dialog = openPasswordDialog(account);
    save(dialog, "New12345", "New12346");
    assertEquals(dialog.getContext().getString(R.string.passworte_nicht_identisch), dialog.confirmPasswordLayout.getError().toString());
    // waitFor must time out: for a full second the cloud's password stays unchanged, showing that
    // no request left.
    assertFalse(Harness.waitFor(() -> !"Old12345".equals(account.password), 1000));

    save(dialog, "Old12345", "Old12345");
    // The cloud refuses a password equal to the current one; the dialog stays open and marks the
    // confirm field.
    assertTrue(Harness.waitFor(() -> dialog.confirmPasswordLayout.getError() != null, 10000));
    assertEquals(dialog.getContext().getString(R.string.current_password), dialog.confirmPasswordLayout.getError().toString());
    assertTrue(dialog.isShowing());
  }

  @Test
  public void j6AccountManagerShowsTheMailAndChangesThePassword()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("manage"), "Old12345");
    final AccountManagerActivity manager = openAccountManager(driver.startLoggedIn(account));
    assertEquals(account.mail, ((TextView) manager.findViewById(R.id.email_adresse_text_view)).getText().toString());

    changePassword(manager, "New12345", "New12345");
    // The cloud's password is checked before the dialog is confirmed and the stored one only
    // after. The screen then finishes with RESULT_CANCELED, unlike the RESULT_OK of deletion.
    assertTrue(dialogTexts(10000).contains(manager.getString(R.string.passwort_erfolgreich_geaendert)));
    assertEquals("New12345", account.password);
    confirmDialog();
    assertEquals("New12345", stored("aliasUserPasswordCometWifi"));
    assertTrue(manager.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(manager).getResultCode());
  }

  /** Local checks (weak, differing) send nothing; the current password again gets 120 and its hint. */
  @Test
  public void accountManagerRefusesWeakDifferingAndCurrentPasswords()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("managerule"), "Old12345");
    final AccountManagerActivity manager = openAccountManager(driver.startLoggedIn(account));
    // A weak password shows both the field error and the rules dialog, which must be confirmed
    // before the next try.
    changePassword(manager, "weak", "weak");
    assertEquals(manager.getString(R.string.passwort_schwach), manager.newPasswordLayout.getError().toString());
    assertTrue(dialogTexts(1000).contains(manager.getString(R.string.passwort_richtlinien)));
    confirmDialog();
    changePassword(manager, "New12345", "New12346");
    assertEquals(manager.getString(R.string.passworte_nicht_identisch), manager.confirmPasswordLayout.getError().toString());
    // Differing fields show only the field error and no dialog.
    assertNull(AppDriver.dialog());

    changePassword(manager, "Old12345", "Old12345");
    assertTrue(dialogTexts(10000).contains(manager.getString(R.string.current_password)));
    confirmDialog();
    // Once the cloud's refusal is confirmed, the screen stays open, and both the cloud and the
    // secure store keep the old password.
    assertFalse(manager.isFinishing());
    assertEquals("Old12345", account.password);
    assertEquals("Old12345", stored("aliasUserPasswordCometWifi"));
  }

  @Test
  public void j7DeleteAccountResetsTheThermostatsDeletesTheAccountAndLogsOut()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("delete"), "Delete123");
    // The id ends in four hex digits from nanoTime, so each run has its own thermostat; for
    // example, low bits 0x00FF give the suffix 00FF.
    final String mac = String.format("A0B1C2D3%04X", (int) (System.nanoTime() & 0xffff));
    cloud.seedRoom(account, "Bad", "raum_bad", mac);
    // The simulated thermostat joins with the account's MQTT username, so its going offline later
    // shows that the deletion reached it.
    final Thermostats.Thermostat thermostat = Harness.thermostats().plugIn(mac, account.mqttUsername);
    final RoomOverviewActivity overview = driver.startLoggedIn(account);
    // MQTT must be connected before the account screen opens, so that the reset can reach the
    // thermostat.
    assertTrue(Harness.waitFor(() -> MqttManager.getInstance().isConnected(), 10000));
    final AccountManagerActivity manager = openAccountManager(overview);

    click(manager, R.id.delete_user_account_text_view);
    assertTrue(dialogTexts(1000).contains(manager.getString(R.string.account_loeschen)));
    confirmDialog();
    assertTrue(Harness.waitFor(manager::isFinishing, 10000));
    assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
    // Deletion is checked three ways: the result code, the account gone from the cloud, and the
    // thermostat offline within five seconds.
    assertFalse(cloud.accounts.containsKey(account.mail));
    assertTrue(Harness.waitFor(() -> !thermostat.isOnline(), 5000));

    // The manager's RESULT_OK is handed to the overview by hand; the overview must then open login
    // and clear the stored user name.
    shadowOf(overview).receiveResult(manager.getIntent(), Activity.RESULT_OK, null);
    assertTrue(driver.next(2000) instanceof LoginActivity);
    assertEquals("", stored("aliasUserNameCometWifi"));
  }

  @Test
  public void j8LogoutForgetsTheLoginReleasesMqttAndTheNextStartAsksForIt()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("logout"), "Logout123");
    final RoomOverviewActivity overview = driver.startLoggedIn(account);
    // The session is captured first, because logout clears MqttManager.instance and the test still
    // checks this session afterwards.
    final DeviceSession session = MqttManager.getInstance().session;
    assertTrue(session.isConnected());

    drawerItem(overview, R.id.main_menu_item_logout);
    assertTrue(driver.next(2000) instanceof LoginActivity);
    assertTrue(overview.isFinishing());
    assertEquals("", stored("aliasUserNameCometWifi"));
    assertEquals("", stored("aliasUserPasswordCometWifi"));
    assertFalse(session.isConnected());
    assertNull(MqttManager.instance);

    // A new start through the splash screen must go to login, proving that nothing of the old
    // login survived.
    driver.start(SplashScreenActivity.class);
    assertTrue(driver.next(5000) instanceof LoginActivity);
  }

  @Test
  public void logoutAfterTheBrokerDroppedTheConnectionReleasesTheSession() throws InterruptedException
  {
    final CloudServer.Account account = cloud.addAccount(newMail("dropped"), "Dropped123");
    final RoomOverviewActivity overview = driver.startLoggedIn(account);
    final DeviceSession session = MqttManager.getInstance().session;
    // Stopping the broker makes the session drop before logout; the finally block restarts it so
    // that later tests have a broker.
    Broker.stop();
    try
    {
      assertTrue(Harness.waitFor(() -> !session.isConnected(), 5000));
      drawerItem(overview, R.id.main_menu_item_logout);
      assertTrue(driver.next(2000) instanceof LoginActivity);
      // Even with the connection already gone, logout still drops the session's client.
      assertNull(session.client);
    }
    finally
    {
      Broker.start();
    }
  }
}
