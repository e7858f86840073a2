package app.account;

import android.content.Context;
import android.content.SharedPreferences;

public final class WifiPreferences {
    public SharedPreferences prefs;

    /**
     * The fixed file name makes every instance share one preferences file.
     */
    public WifiPreferences(Context context) {
        this.prefs = context.getSharedPreferences("org.fenbevio.wifiSmartLiving", Context.MODE_PRIVATE);
    }
}
