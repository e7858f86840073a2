/*
 * Builds authenticated HTTP calls for a cloud account service and hands each one to
 * ApiRequester.enqueueRequest, so nothing is returned and results reach the ApiCallback given at
 * construction. Every method except login reads the current token from the AppDataStore singleton
 * and sends it as a Bearer Authorization header. login sends the username and password as a Basic
 * header instead. Ids are joined straight onto base URLs by string concatenation.
 */
package app.cloud;

import android.util.Base64;

import app.callback.ApiCallback;

import app.callback.DialogListener;

import app.settings.AppDataStore;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;

public final class AccountsApi extends ApiRequester
{
  public AccountsApi(final ApiCallback pCallback, final DialogListener pDialogListener)
  {
    super(pCallback, pDialogListener);
  }

  public final void deleteResource(final String pUrl, final String pThermoId)
  {
    final HashMap<String, String> headers = new HashMap<>();
    final AppDataStore store = AppDataStore.getInstance();
    // AuthToken.getToken turns a null token into an empty string, so a missing token still sends
    // the header, as "Bearer " with nothing after it.
    headers.put("Authorization", "Bearer " + store.getAuthTokenOrDefault().getToken());

    // pThermoId is appended with no separator, so pUrl must already end where the id belongs.
    enqueueRequest(Request.Method.DELETE, pUrl + pThermoId, headers, null);
  }

  /**
   * The id follows the fixed device_status path with no slash, so an id of "42" yields a path
   * ending in "device_status42"; any separator must be part of the id.
   */
  public final void getDeviceStatus(final String pThermoId)
  {
    final HashMap<String, String> headers = new HashMap<>();
    final AppDataStore store = AppDataStore.getInstance();
    headers.put("Authorization", "Bearer " + store.getAuthTokenOrDefault().getToken());

    enqueueRequest(Request.Method.GET, "https://api.cloud.example/device_status" + pThermoId, headers, null);
  }

  public final void getResource(final String pUrl)
  {
    final HashMap<String, String> headers = new HashMap<>();

    // If the store lookup or token read throws NullPointerException, the trace is printed and no
    // request is queued, so the callback is never invoked for this call.
    try
    {
      final AppDataStore store = AppDataStore.getInstance();
      final String token = store.getAuthTokenOrDefault().getToken();
      headers.put("Authorization", "Bearer " + token);

      enqueueRequest(Request.Method.GET, pUrl, headers, null);
    }
    catch (final NullPointerException pE)
    {
      pE.printStackTrace();
    }
  }

  public final void login(final String pUsername, final String pPassword)
  {
    final HashMap<String, String> headers = new HashMap<>();
    final String credentials = String.format("%s:%s", pUsername, pPassword);
    // NO_WRAP keeps the encoded text on one line, as a header value needs; "u" and "p" are joined
    // as "u:p" before encoding, using the platform default charset.
    final String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    headers.put("Authorization", auth);

    enqueueRequest(Request.Method.GET, "https://api.cloud.example/login", headers, null);
  }

  public final void postResource(final String pUrl, final JSONObject pJsonObject)
  {
    final HashMap<String, String> headers = new HashMap<>();
    final AppDataStore store = AppDataStore.getInstance();
    headers.put("Authorization", "Bearer " + store.getAuthTokenOrDefault().getToken());

    enqueueRequest(Request.Method.POST, pUrl, headers, pJsonObject);
  }

  public final void putResource(final String pUrl, final String pId, final JSONObject pBody)
  {
    final HashMap<String, String> headers = new HashMap<>();
    final AppDataStore store = AppDataStore.getInstance();
    headers.put("Authorization", "Bearer " + store.getAuthTokenOrDefault().getToken());

    // pId is concatenated with no separator, as in deleteResource.
    enqueueRequest(Request.Method.PUT, pUrl + pId, headers, pBody);
  }
}
