/*
 * Static helpers that each forward their arguments straight to one Android Activity or
 * shared-element callback method, grouped into two nested holders, one for permissions and shared
 * elements and one for launching and finishing activities. Nothing is stored, so calls can come in
 * any order.
 */
package app.compat;

import support.ActivityHelperBase;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * Holds no state; callers use only the static methods of the nested classes, so the public
 * constructor builds nothing useful.
 */
public final class ActivityHelper extends ActivityHelperBase {
    public ActivityHelper() {
    }

    public static final class PermissionHelper {
        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }

        public static boolean shouldShowRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }

        /**
         * The listener is typed as Object and cast here, so passing anything that is not an
         * OnSharedElementsReadyListener throws ClassCastException.
         */
        public static void notifySharedElementsReady(Object listener) {
            SharedElementCallback.OnSharedElementsReadyListener readyListener = (SharedElementCallback.OnSharedElementsReadyListener) listener;
            readyListener.onSharedElementsReady();
        }
    }

    public static final class ActivityNavigationHelper {
        /**
         * Any SendIntentException from the Activity call propagates unchanged to the caller.
         */
        public static void startIntentSenderForResult(Activity activity, IntentSender sender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
            activity.startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        }

        public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
            activity.startActivityForResult(intent, requestCode, options);
        }

        public static void finishAffinity(Activity activity) {
            activity.finishAffinity();
        }
    }
}
