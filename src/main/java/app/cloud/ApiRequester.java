/*
 * Base for API classes: it keeps the callback and dialog listener, wraps each call in a
 * HeadersRequest with an 8-second timeout, and adds it to the one Volley queue held by
 * RequestManager. Volley sends the request off the calling thread and hands the outcome to the
 * Callback objects built around this requester.
 */
package app.cloud;

import app.callback.ApiCallback;

import app.callback.DialogListener;

import app.network.callback.Callback;

import java.util.HashMap;

import com.android.volley.DefaultRetryPolicy;

import org.json.JSONObject;

public abstract class ApiRequester
{
  /**
   * Public and final so Callback objects built around this requester can reach the listener and
   * the callback.
   */
  public final DialogListener dialogListener;
  public final ApiCallback callback;

  public ApiRequester(final ApiCallback pCallback, final DialogListener pDialogListener)
  {
    callback = pCallback;
    dialogListener = pDialogListener;
  }

  /**
   * pRequestMethod is one of Volley's Request.Method values and is passed on unchanged. AccountsApi
   * passes GET from getResource, POST from postResource, PUT from putResource and DELETE from
   * deleteResource.
   */
  public final void enqueueRequest(final int pRequestMethod, final String pUrl, final HashMap<String, String> pHeaders, final JSONObject pJObj)
  {
    // Success and error go to two separate Callback instances, both wrapping this requester; the
    // error one is built with the extra argument 4.
    final HeadersRequest headersRequest = new HeadersRequest(pRequestMethod,
                                                             pUrl,
                                                             pJObj,
                                                             new Callback(this),
                                                             new Callback(4, this),
                                                             pHeaders);
    // Each attempt may wait 8000 ms; the retry count and backoff multiplier are Volley's defaults.
    headersRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    // The queue is created lazily on the first send; the second null check inside the lock lets a
    // thread that waited skip creation if another thread created it meanwhile.
    if (RequestManager.instance == null)
    {
      synchronized (RequestManager.class)
      {
        if (RequestManager.instance == null)
        {
          RequestManager.instance = new RequestManager();
        }
      }
    }

    RequestManager.instance.requestQueue.add(headersRequest);
  }
}
