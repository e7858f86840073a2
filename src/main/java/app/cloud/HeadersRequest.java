/*
 * A Volley JSON request whose getHeaders returns the header map given to the constructor, the same
 * map object, so every header the caller put in is sent.
 */
package app.cloud;

import app.network.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class HeadersRequest extends JsonObjectRequest
{
  public final HashMap<String, String> headers;

  public HeadersRequest(final int pMethod, final String pUrl, final JSONObject pJObj, final Callback pListener, final Callback pErrorListener, final HashMap<String, String> pHeaders)
  {
    // pListener receives parsed JSON responses and pErrorListener receives failures; pJObj is the
    // body and may be null.
    super(pMethod, pUrl, pJObj, pListener, pErrorListener);
    headers = pHeaders;
  }

  @Override
  public Map<String, String> getHeaders()
  {
    return headers;
  }
}
