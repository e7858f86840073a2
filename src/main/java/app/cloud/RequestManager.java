/*
 * Holds one Volley RequestQueue built from the application context; ApiRequester creates the
 * static instance on first use.
 */
package app.cloud;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import org.fenbevio.wifiSmartLiving.AppApplication;

public final class RequestManager
{
  public static RequestManager instance;
  public RequestQueue requestQueue;

  public RequestManager()
  {
    requestQueue = Volley.newRequestQueue(AppApplication.getAppContext());
  }
}
