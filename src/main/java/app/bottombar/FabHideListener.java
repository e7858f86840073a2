/*
 * Animator listener tied to one BottomAppBar. Both onAnimationStart and onAnimationEnd only call
 * getClass() on the stored bar, so a null bar throws NullPointerException in either callback, and
 * the bar itself is never changed.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Only null-checks the bar when the animation ends, including after a cancel.
 */
public final class FabHideListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public FabHideListener(BottomAppBar bottomAppBar) {
        this.bar = bottomAppBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.bar.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.getClass();
        this.bar.getClass();
    }
}
