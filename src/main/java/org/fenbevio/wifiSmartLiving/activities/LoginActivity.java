/*
 * Log-in screen whose two actions share one login request. The changePassword flag is set before
 * sending, and onResponse reads it. A granted plain login stores the credentials and hands over to
 * SplashScreenActivity; a granted password-change login only sets the session token and opens the
 * password dialog. The typed mail and password are held in pendingMail and pendingPassword until
 * the reply arrives. A reply without a token and the login-required callback show the same error
 * text.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.callback.ApiCallback;
import app.callback.DialogListener;
import app.callback.LoginHost;
import app.cloud.AccountsApi;
import app.cloud.AuthToken;
import app.dialog.ChangePasswordDialog;
import app.security.CryptoException;
import app.security.SecureStorage;
import app.settings.AppDataStore;
import app.util.AppHelper;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;

/**
 * Log-in screen: e-mail and password, the log-in button, and links to the registration and to the
 * password change. A granted login stores the credentials under the aliases SplashScreenActivity
 * reads and hands over to it, so the app goes on exactly as after an automatic login. The password
 * change logs in with the typed account first and then opens its dialog with that session.
 */
public class LoginActivity extends BaseActivity implements ApiCallback, DialogListener, LoginHost, View.OnClickListener
{
  public TextInputLayout mailLayout;
  public TextInputLayout passwordLayout;
  public AppCompatEditText mailField;
  public AppCompatEditText passwordField;
  public AppCompatTextView errorText;
  public AccountsApi requestSender;

  /**
   * The credentials of the login request under way, stored once the server grants it.
   */
  public String pendingMail = "";
  public String pendingPassword = "";

  /**
   * Whether the login under way opens the password dialog instead of the app.
   */
  public boolean changePassword;

  @Override
  public void onCreate(final Bundle pSavedInstanceState)
  {
    super.onCreate(pSavedInstanceState);
    setContentView(R.layout.activity_login);

    final Toolbar toolbar = findViewById(R.id.login_toolbar);
    toolbar.setTitle(R.string.login_titel);
    setSupportActionBar(toolbar);

    mailLayout = findViewById(R.id.login_email_text_input_layout);
    passwordLayout = findViewById(R.id.login_password_text_input_layout);
    mailField = findViewById(R.id.login_email_edit_text);
    passwordField = findViewById(R.id.login_password_edit_text);
    errorText = findViewById(R.id.login_error_text_view);

    findViewById(R.id.login_button_text_view).setOnClickListener(this);
    findViewById(R.id.login_registrieren_text_view).setOnClickListener(this);
    findViewById(R.id.login_passwort_aendern_text_view).setOnClickListener(this);

    // The activity itself receives both the replies and the login-required callback.
    requestSender = new AccountsApi(this, this);
  }

  @Override
  public void onClick(final View pView)
  {
    if (pView.getId() == R.id.login_button_text_view)
    {
      // The flag must be set before login() sends, since onResponse reads it when the reply
      // arrives; with an empty field it stays set, but nothing is sent.
      changePassword = false;
      login();
    }
    else if (pView.getId() == R.id.login_registrieren_text_view)
    {
      startActivity(new Intent(this, ErstelleNeuenAccountActivity.class));
    }
    else if (pView.getId() == R.id.login_passwort_aendern_text_view)
    {
      changePassword = true;
      login();
    }
  }

  /**
   * An empty field is marked and no request is sent.
   */
  public final void login()
  {
    // A previous failure message is hidden before each attempt.
    errorText.setVisibility(View.GONE);
    final String mail = Objects.requireNonNull(mailField.getText()).toString();
    final String password = Objects.requireNonNull(passwordField.getText()).toString();
    // Both fields are marked before the early return, so two empty fields show two errors at once.
    setFieldError(mailLayout, TextUtils.isEmpty(mail));
    setFieldError(passwordLayout, TextUtils.isEmpty(password));

    if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password))
    {
      return;
    }

    // Saved before sending so that onResponse stores the values of this request, even if the
    // fields change while it is under way.
    pendingMail = mail;
    pendingPassword = password;
    requestSender.login(mail, password);
  }

  public final void setFieldError(final TextInputLayout pLayout, final boolean pEmpty)
  {
    // Disabling the error also removes the space TextInputLayout reserves for it, and a null error
    // clears old text.
    pLayout.setErrorEnabled(pEmpty);
    pLayout.setError(pEmpty ? getResources().getString(R.string.login_feld_leer) : null);
  }

  /**
   * A reply with a token grants the login; any other reply rejects it.
   */
  @Override
  public final void onResponse(final JSONObject pResponse)
  {
    // The check is a substring test on the reply's JSON text.
    if (!pResponse.toString().contains("x-access-token"))
    {
      showLoginError();
      return;
    }

    if (changePassword)
    {
      // The dialog's request goes out with this session's token; it writes the new password back
      // into passwordField.
      AppDataStore.getInstance().authToken = new AuthToken(AppHelper.parseMessageToken(pResponse).second);
      // On this path the screen stays open and no credentials are stored.
      new ChangePasswordDialog(this, this).show();
      return;
    }

    try
    {
      SecureStorage.putSecureValue(this, "aliasUserNameCometWifi", pendingMail);
      SecureStorage.putSecureValue(this, "aliasUserPasswordCometWifi", pendingPassword);
    }
    catch (CryptoException e)
    {
      // A failed write is only logged; the splash screen still opens.
      e.printStackTrace();
    }

    // SplashScreenActivity logs in with the stored credentials, loads the account, configures
    // MQTT and opens the room overview.
    startActivity(new Intent(this, SplashScreenActivity.class));
    // Finishing removes the log-in screen from the back stack, so Back from the app does not
    // return here.
    finish();
  }

  /**
   * The login request failed (e.g. the server refused the credentials).
   */
  @Override
  public final void onLoginRequired()
  {
    showLoginError();
  }

  public final void showLoginError()
  {
    errorText.setText(R.string.login_fehlgeschlagen);
    errorText.setVisibility(View.VISIBLE);
  }
}
