/*
 * Animator listener that records whether its animation was cancelled. When an animation ends
 * without a cancel, it is set up to clear the bar's menu and replace it with a pending one. The
 * bar, menu view, menu count and animate flag are stored at construction for that step.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuRestoreListener extends AnimatorListenerAdapter {
    public final boolean animate;
    public final BottomAppBar bar;
    /**
     * Set only by onAnimationCancel. Android still calls onAnimationEnd after a cancel, so the end
     * callback checks this flag to skip the menu swap.
     */
    public boolean cancelled;
    public final int menuCount;
    public final ActionMenuView menuView;

    public MenuRestoreListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int menuCount, boolean animate) {
        this.bar = bottomAppBar;
        this.menuView = actionMenuView;
        this.menuCount = menuCount;
        this.animate = animate;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            // No pending menu is read from the bar; pendingMenu is always 0, so nothing below
            // runs.
            int pendingMenu = 0;
            if (pendingMenu != 0) {
                // The old items are cleared before replaceMenu(pendingMenu) runs.
                this.bar.getMenu().clear();
                this.bar.replaceMenu(pendingMenu);
            }
        }
    }
}
