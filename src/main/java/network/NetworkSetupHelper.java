/*
 * Handles the reply of a repeated login during room setup. A reply with a token stores it app-wide
 * and resumes the room update. Any other reply sends the activity to its login-required path.
 * SettingsStore reads back the account that LoginActivity wrote under the same secure aliases.
 */
package network;

import android.content.Context;

import app.callback.ApiCallback;
import app.callback.DialogListener;
import app.cloud.AccountsApi;
import app.cloud.AuthToken;
import app.security.SecureStorage;
import app.settings.AppDataStore;
import app.util.AppHelper;

import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;
import org.json.JSONObject;

/**
 * Logs in again with the stored account when the room setup finds no valid token. With the new
 * token stored, the setup of the room goes on.
 */
public final class NetworkSetupHelper implements ApiCallback, DialogListener
{
  public final RaumErstellenActivity activity;
  public final AccountsApi connector;
  public final SettingsStore settingsStore;

  public NetworkSetupHelper(final RaumErstellenActivity pActivity)
  {
    activity = pActivity;
    // This object serves as both the reply callback and the dialog listener of the accounts API.
    connector = new AccountsApi(this, this);
    settingsStore = new SettingsStore(pActivity);
  }

  @Override
  public final void onResponse(final JSONObject pResponse)
  {
    // Only an accepted login carries the token; any other reply leaves the room uncreated.
    if (pResponse.toString().contains("x-access-token"))
    {
      // The second value of the parsed pair becomes the app-wide session token; it is set before
      // startRoomUpdate so the room requests carry it.
      AppDataStore.getInstance().authToken = new AuthToken(AppHelper.parseMessageToken(pResponse).second);
      activity.startRoomUpdate();
    }
    else
    {
      activity.onLoginRequired();
    }
  }

  @Override
  public final void onLoginRequired()
  {
    activity.onLoginRequired();
  }

  /**
   * The account saved at login, read from the secure preferences.
   */
  public static final class SettingsStore
  {
    public final Context context;

    public SettingsStore(final Context pContext)
    {
      context = pContext;
    }

    public final Account getAccount()
    {
      // These aliases match the ones LoginActivity writes after a granted login.
      return new Account(SecureStorage.getSecureValue(context, "aliasUserNameCometWifi"),
                         SecureStorage.getSecureValue(context, "aliasUserPasswordCometWifi"));
    }
  }

  public static final class Account
  {
    public final String userName;
    public final String password;

    public Account(final String pUserName, final String pPassword)
    {
      userName = pUserName;
      password = pPassword;
    }
  }
}
