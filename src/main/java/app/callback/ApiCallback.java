/*
 * Callback for cloud replies; onResponse may throw JSONException while reading the body's fields.
 */
package app.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the JSON body of every cloud request sent through AccountsApi.
 */
public interface ApiCallback
{
  void onResponse(JSONObject pResponse) throws JSONException;
}
