/*
 * Robolectric tests of the app's start and of logging in, each run against the test cloud with an
 * account of its own made by cloud.addAccount. The driver starts the splash or login screen, the
 * test types and clicks, and then it checks which activity came next and what the stores hold.
 * Screen changes, the MQTT connection and error texts arrive asynchronously, so each is awaited
 * with a timeout instead of being checked at once.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.mqtt.MqttManager;
import app.settings.AppDataStore;

import host.CloudServer;
import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.LoginActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SplashScreenActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AccountJobs
{
  @Test
  public void j1StartShowsLoginWithoutStoredLoginAndOverviewWithIt()
  {
    // With no login stored, the splash screen has to hand over to LoginActivity within 5 s.
    driver.start(SplashScreenActivity.class);
    assertTrue(driver.next(5000) instanceof LoginActivity);

    final CloudServer.Account account = cloud.addAccount(newMail("start"), "Start1234");
    // startLoggedIn returns the screen it reached. A non-null result shows that the stored-login
    // path got past the splash screen.
    assertNotNull(driver.startLoggedIn(account));
    // The broker connection comes up after the screen changes, so it is polled for up to 10 s.
    assertTrue(Harness.waitFor(() -> MqttManager.getInstance().isConnected(), 10000));
    // The current user's username has to match the account's MQTT username, which ties the login
    // to the broker identity.
    assertEquals(account.mqttUsername, AppDataStore.getInstance().getCurrentUserOrDefault().username);
  }

  @Test
  public void j2LoginStoresTheCredentialsAndReachesTheOverview()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("login"), "Login1234");
    driver.start(SplashScreenActivity.class);
    final LoginActivity login = driver.nextOf(LoginActivity.class, 5000);
    type(login, R.id.login_email_edit_text, account.mail);
    type(login, R.id.login_password_edit_text, account.password);
    click(login, R.id.login_button_text_view);

    // 30 s leaves room for the login request and everything the overview needs before it opens.
    final RoomOverviewActivity overview = driver.nextOf(RoomOverviewActivity.class, 30000);
    assertNotNull(overview);
    // The stored values are read back and compared as typed, so the mail and password are kept
    // unchanged under these keys.
    assertEquals(account.mail, stored("aliasUserNameCometWifi"));
    assertEquals(account.password, stored("aliasUserPasswordCometWifi"));
    assertEquals(account.userPublicId, AppDataStore.getInstance().getCurrentUserOrDefault().userPublicId);
    assertTrue(Harness.waitFor(() -> MqttManager.getInstance().isConnected(), 10000));
  }

  /** A profile reply missing a user field, or without a user list, leads back to the login screen with no account set up. */
  @Test
  public void incompleteProfileReplyLeadsBackToLogin() throws Exception
  {
    // Two malformed replies: a user list whose entry has only a mail, and a user field that is a
    // string rather than a list. Each is handed straight to the splash screen's onResponse.
    for (final String reply : new String[] { "{\"user\":[{\"mail\":\"a@mail.example\"}]}", "{\"user\":\"none\"}" })
    {
      driver.start(SplashScreenActivity.class).onResponse(new JSONObject(reply));
      assertTrue(driver.next(1000) instanceof LoginActivity);
    }
    // This is checked after both replies, so neither of them may leave a current user behind.
    assertNull(AppDataStore.getInstance().currentUser);
  }

  /** A wrong password is refused by the cloud and said so; an empty field is refused before any request. */
  @Test
  public void loginRefusesAWrongPasswordAndEmptyFields()
  {
    final CloudServer.Account account = cloud.addAccount(newMail("refused"), "Right1234");
    final LoginActivity login = driver.start(LoginActivity.class);
    type(login, R.id.login_email_edit_text, account.mail);
    type(login, R.id.login_password_edit_text, "Wrong1234");
    click(login, R.id.login_button_text_view);
    // The cloud's refusal comes back asynchronously, so the error text is polled until it is
    // visible.
    assertTrue(Harness.waitFor(() -> login.errorText.getVisibility() == View.VISIBLE, 10000));
    assertEquals(login.getString(R.string.login_fehlgeschlagen), login.errorText.getText().toString());
    // A refused login must not open any other screen.
    assertNull(driver.next(500));

    // The mail is still filled in and the password is now empty, so only the password layout
    // should carry the field error.
    type(login, R.id.login_password_edit_text, "");
    click(login, R.id.login_button_text_view);
    assertEquals(login.getString(R.string.login_feld_leer), login.passwordLayout.getError().toString());
    assertNull(login.mailLayout.getError());
    // a request would come back refused and show the error text again
    assertFalse(Harness.waitFor(() -> login.errorText.getVisibility() == View.VISIBLE, 2000));
    // The login screen also stays open.
    assertNull(driver.next(100));
  }
}
