/*
 * Bridges Volley's two listener interfaces to one ApiRequester: the same instance serves as both
 * the success and the error listener of a request, and kind defaults to 0.
 */
package app.network.callback;

import app.cloud.ApiRequester;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two Volley listeners of an ApiRequester: the default kind hands each reply to the requester's
 * ApiCallback, kind 4 hands a failed request to its DialogListener.
 */
public final class Callback implements Response.Listener<JSONObject>, Response.ErrorListener
{
  private final int          kind;
  private final ApiRequester requester;

  public Callback(final ApiRequester pRequester)
  {
    this(0, pRequester);
  }

  public Callback(final int pKind, final ApiRequester pRequester)
  {
    kind = pKind;
    requester = pRequester;
  }

  @Override
  public void onResponse(final JSONObject pResponse)
  {
    // A requester without an ApiCallback simply drops the reply.
    if (requester.callback == null)
    {
      return;
    }
    try
    {
      requester.callback.onResponse(pResponse);
    }
    catch (final JSONException pE)
    {
      // A JSONException from the callback is printed and swallowed here, so it never propagates
      // into Volley.
      pE.printStackTrace();
    }
  }

  @Override
  public void onErrorResponse(final VolleyError pError)
  {
    // Only kind 4 reacts to errors, and only when a DialogListener is set; for any other kind a
    // failed request passes without effect.
    if (kind == 4 && requester.dialogListener != null)
    {
      requester.dialogListener.onLoginRequired();
    }
  }
}
