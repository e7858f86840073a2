/*
 * Keeps the running Application in a static field from onCreate on, so getAppContext can hand out
 * the application context anywhere; before onCreate, instance is null and the call throws.
 */
package org.fenbevio.wifiSmartLiving;

import android.app.Application;
import android.content.Context;

public class AppApplication extends Application
{
    public static AppApplication instance;

    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
