/*
 * Follows the login screen's registration link into the account form, fills it in and submits it.
 * The tests then follow the cloud's answer dialog into the activation screen and type the code the
 * cloud generated. They check the cloud's account record, the stored user name, field errors,
 * dialogs, and whether another activity started. One test feeds a reply straight to onResponse, so
 * no request is made.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import app.mqtt.MqttManager;
import app.settings.AppDataStore;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.AccountFreischaltenActivity;
import org.fenbevio.wifiSmartLiving.activities.ErstelleNeuenAccountActivity;
import org.fenbevio.wifiSmartLiving.activities.LoginActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering from the login screen, activating the new account with the code of the mail. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndActivateTest extends AccountJobs
{
  private ErstelleNeuenAccountActivity openRegistration()
  {
    final LoginActivity login = driver.start(LoginActivity.class);
    click(login, R.id.login_registrieren_text_view);
    return driver.nextOf(ErstelleNeuenAccountActivity.class, 2000);
  }

  /** A profile reply missing a user field sets nothing up: no account stored, no MQTT, no overview. */
  @Test
  public void activationDropsAnIncompleteProfileReply() throws Exception
  {
    final AccountFreischaltenActivity activate = driver.start(AccountFreischaltenActivity.class);
    // The user entry has only a mail, so activation must drop it: no current user and no next
    // activity within a second.
    activate.onResponse(new JSONObject("{\"user\":[{\"mail\":\"a@mail.example\"}]}"));
    assertNull(AppDataStore.getInstance().currentUser);
    assertNull(driver.next(1000));
  }

  private static void fill(final ErstelleNeuenAccountActivity pForm, final String pMail, final String pPassword, final String pConfirm,
    final boolean pAccept)
  {
    type(pForm, R.id.benutzername_edit_text, pMail);
    type(pForm, R.id.benutzerpasswort_edit_text, pPassword);
    type(pForm, R.id.confirm_password_edit_text, pConfirm);
    ((CheckBox) pForm.findViewById(R.id.accept_conditions_check_box)).setChecked(pAccept);
    // The check box was set directly rather than clicked, so pAccept alone decides its state
    // before submitting.
    click(pForm, R.id.create_new_account_text_view);
  }

  /** Registers pMail as a user would, up to the dialog the cloud's answer brings; returns its texts. */
  private List<String> register(final ErstelleNeuenAccountActivity pForm, final String pMail)
  {
    fill(pForm, pMail, "Neu12345", "Neu12345", true);
    // Ten seconds covers the cloud's reply; the list is empty if no dialog came.
    return dialogTexts(10000);
  }

  @Test
  public void j3RegisterCreatesAnInactiveAccountAndOpensTheActivation()
  {
    final String mail = newMail("register");
    final ErstelleNeuenAccountActivity form = openRegistration();
    assertTrue(register(form, mail).contains(form.getString(R.string.confirm_mail)));
    final CloudServer.Account account = cloud.accounts.get(mail);
    // Registration creates the account inactive with the typed password and already stores the
    // mail as the user name.
    assertFalse(account.active);
    assertEquals("Neu12345", account.password);
    assertEquals(mail, stored("aliasUserNameCometWifi"));

    confirmDialog();
    final AccountFreischaltenActivity activation = driver.nextOf(AccountFreischaltenActivity.class, 2000);
    // The activation screen carries the registered mail, and the form finishes behind it.
    assertEquals(mail, activation.accessData.mail);
    assertTrue(form.isFinishing());
  }

  @Test
  public void j4ActivateWithTheMailedCodeLogsInAndReachesTheOverview()
  {
    final String mail = newMail("activate");
    register(openRegistration(), mail);
    confirmDialog();
    final AccountFreischaltenActivity activation = driver.nextOf(AccountFreischaltenActivity.class, 2000);

    // The code is read from the cloud's record, as a user would read it from the mail.
    type(activation, R.id.code_eingeben_edit_text, cloud.accounts.get(mail).activationCode);
    click(activation, R.id.anmelden_button);
    // The overview has up to 30 seconds to appear, and no further activity may follow within a
    // second.
    assertNotNull(driver.nextOf(RoomOverviewActivity.class, 30000));
    assertNull(driver.next(1000));
    assertTrue(cloud.accounts.get(mail).active);
    // The activity's user now has the cloud's public id, and MQTT is connected.
    assertEquals(cloud.accounts.get(mail).userPublicId, activation.user.userPublicId);
    assertTrue(MqttManager.getInstance().isConnected());
  }

  @Test
  public void aWrongActivationCodeIsMarkedOnTheCodeField()
  {
    final String mail = newMail("wrongcode");
    register(openRegistration(), mail);
    confirmDialog();
    final AccountFreischaltenActivity activation = driver.nextOf(AccountFreischaltenActivity.class, 2000);
    final String code = cloud.accounts.get(mail).activationCode;

    // Any six digits unlike the real code: if the code happens to be 123456, 654321 is typed
    // instead.
    type(activation, R.id.code_eingeben_edit_text, code.equals("123456") ? "654321" : "123456");
    click(activation, R.id.anmelden_button);
    assertTrue(Harness.waitFor(() -> activation.codeInputLayout.getError() != null, 10000));
    assertEquals(activation.getString(R.string.code_ungueltig), activation.codeInputLayout.getError().toString());
    assertFalse(cloud.accounts.get(mail).active);
    // The account stays inactive and no screen opens.
    assertNull(driver.next(500));
  }

  /** The local checks run in their order; the first that fails shows its error and nothing is sent. */
  @Test
  public void registrationChecksRunInOrderBeforeAnyRequest()
  {
    final ErstelleNeuenAccountActivity form = openRegistration();
    final String mail = newMail("checks");

    // Every field is wrong and the terms aren't accepted, yet only the general create-account
    // dialog shows, so acceptance is checked first.
    fill(form, "no mail", "weak", "other", false);
    assertEquals(List.of(form.getString(R.string.hinweis), form.getString(R.string.create_account_error), form.getString(R.string.okay_text)), dialogTexts(1000));
    confirmDialog();
    fill(form, "no mail", "weak", "other", true);
    // With the terms accepted, the mail check fails next and shows only a field error, with no
    // dialog.
    assertEquals(form.getString(R.string.keine_gueltige_mail), form.emailLayout.getError().toString());
    assertNull(AppDriver.dialog());
    fill(form, mail, "weak1234", "other", true);
    // A valid mail moves on to password strength: a field error plus the rules dialog, with the
    // confirm field not yet checked.
    assertEquals(form.getString(R.string.passwort_schwach), form.passwordLayout.getError().toString());
    assertTrue(dialogTexts(1000).contains(form.getString(R.string.passwort_richtlinien)));
    assertFalse(form.confirmPasswordLayout.isErrorEnabled());
    confirmDialog();
    fill(form, mail, "Strong123", "strong123", true);
    // The two passwords differ only in case, so they count as different.
    assertEquals(form.getString(R.string.passworte_nicht_identisch), form.confirmPasswordLayout.getError().toString());

    // For a full second no account may appear on the cloud, so none of the four tries sent a
    // request.
    assertFalse(Harness.waitFor(() -> cloud.accounts.containsKey(mail), 1000));
  }

  @Test
  public void aKnownMailGetsCode104AndNoActivation()
  {
    final CloudServer.Account known = cloud.addAccount(newMail("known"), "Known1234");
    final ErstelleNeuenAccountActivity form = openRegistration();
    // The cloud refuses the known mail: the form shows the mail-exists text and sets
    // accountExists, and the old password stays.
    assertTrue(register(form, known.mail).contains(form.getString(R.string.mail_already_exists)));
    assertTrue(form.accountExists);
    assertEquals("Known1234", known.password);

    confirmDialog();
    // Confirming closes the form without opening activation.
    assertTrue(form.isFinishing());
    assertNull(driver.next(200));
  }

  @Test
  public void theTermsLinksOpenTheirPages()
  {
    final ErstelleNeuenAccountActivity form = openRegistration();
    final TextView terms = form.findViewById(R.id.our_conditions_text_view);
    // The terms text holds exactly two clickable spans, in order; clicking each must start an
    // ACTION_VIEW for its page.
    final ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
    assertEquals(2, links.length);
    final String[] pages = { "https://vendor.example/agb/", "https://vendor.example/datenschutz-app/" };
    for (int i = 0; i < 2; i++)
    {
      links[i].onClick(terms);
      final Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, page.getAction());
      assertEquals(pages[i], page.getDataString());
    }
  }
}
