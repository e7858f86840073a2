package app.cloud;

import n1.n;

import o1.l_2;

import org.fenbevio.wifiSmartLiving.AppApplication;

public final class RequestManager
{
  public static RequestManager instance;
  public n requestQueue;

  public RequestManager()
  {
    // requestQueue is always null in a new instance, so every RequestManager builds its own queue.
    if (requestQueue == null)
    {
      requestQueue = l_2.a(AppApplication.getAppContext());
    }

    requestQueue = requestQueue;
  }
}
