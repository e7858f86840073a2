package ui.snackbar;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Delegate that offers a dismiss action for accessibility services.
 */
public final class SnackbarAccessibilityDelegate extends j0.a_2 {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final boolean g(View child, int action, Bundle args) {
        // Dismiss is handled here and reported as done. Any other action goes to the base class.
        if (action == AccessibilityNodeInfo.ACTION_DISMISS) {
            snackbar.a();
            return true;
        }
        return super.g(child, action, args);
    }

    @Override
    public final void d(View host, k0.f_2 info) {
        a.onInitializeAccessibilityNodeInfo(host, info.a);
        // Advertises the dismiss action that g() handles, after the base node setup.
        info.a(AccessibilityNodeInfo.ACTION_DISMISS);
        info.j(true);
    }

    public SnackbarAccessibilityDelegate(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }
}
