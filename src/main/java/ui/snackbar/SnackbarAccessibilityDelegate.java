/*
 * Lets accessibility services dismiss a snackbar. Node setup first runs the base behaviour, then
 * marks the node as dismissable and advertises ACTION_DISMISS. When a service performs that
 * action, the bar is dismissed and the call reports it as handled. Every other action is passed to
 * the base delegate.
 */
package ui.snackbar;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Delegate that offers a dismiss action for accessibility services.
 */
public final class SnackbarAccessibilityDelegate extends AccessibilityDelegateCompat {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final boolean performAccessibilityAction(View child, int action, Bundle args) {
        // ACTION_DISMISS is the action added in onInitializeAccessibilityNodeInfo; the two methods
        // must stay in sync.
        if (action == AccessibilityNodeInfo.ACTION_DISMISS) {
            snackbar.dismiss();
            // Returning true tells the service the action was consumed.
            return true;
        }
        // Other actions keep the default handling for the child view.
        return super.performAccessibilityAction(child, action, args);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Advertises the dismiss action performAccessibilityAction handles, after base node setup.
        info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
        // Marks the node itself as dismissable, separately from listing the action.
        info.setDismissable(true);
    }

    public SnackbarAccessibilityDelegate(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }
}
