package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Only null-checks the bar when the animation ends; Android also calls onAnimationEnd after a
 * cancel.
 */
public final class FabAnimationClearListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public FabAnimationClearListener(BottomAppBar bottomAppBar) {
        this.bar = bottomAppBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Only a null check on bar.
        this.bar.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.getClass();
    }
}
