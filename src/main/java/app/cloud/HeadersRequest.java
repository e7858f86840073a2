package app.cloud;

import app.network.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class HeadersRequest extends JsonObjectRequest
{
  public final HashMap headers;

  public HeadersRequest(final int pMethod, final String pUrl, final JSONObject pJObj, final Callback pParser, final Callback pError, final HashMap pHeaders)
  {
    super(pMethod, pUrl, pJObj, pParser, pError);
    headers = pHeaders;
  }

  /**
   * Returns the caller's map itself, so a null map given to the constructor comes back as null.
   */
  @Override
  public Map<String, String> getHeaders()
  {
    return headers;
  }
}
