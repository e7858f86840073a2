/*
 * Fades in a snackbar's message and action views as its show animation starts. The content layout
 * is taken as the bar view's first child. Each faded view is set fully transparent and then
 * animated to opaque over 180 ms after a 70 ms delay. The action view is animated only when it is
 * visible. Nothing happens when the animation ends.
 */
package ui.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Fades in the views of the [SnackbarContentLayout] when the animation starts.
 */
public final class SnackbarFadeInListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final void onAnimationStart(Animator animator) {
        // Assumes the bar's root view is a ViewGroup whose child at index 0 is a
        // SnackbarContentLayout; otherwise the casts throw.
        final SnackbarContentLayout contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);

        // Alpha is reset to 0 first so the fade always starts from invisible, even if an earlier
        // animation left it partly shown.
        contentLayout.getMessageView().setAlpha(0f);

        final ViewPropertyAnimator messageAnimator = contentLayout.getMessageView().animate();

        // Milliseconds; with the 70 ms delay each view reaches full opacity 250 ms after the start
        // callback.
        final long duration = 180;

        messageAnimator
                .alpha(1f)
                .setDuration(duration)
                .setStartDelay(70)
                .start();

        // The action view is faded only when visible, with the same timing, so both views arrive together.
        if (contentLayout.getActionView().getVisibility() == View.VISIBLE) {
            contentLayout.getActionView().setAlpha(0f);
            contentLayout.getActionView().animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setStartDelay(70)
                    .start();
        }
    }

    public SnackbarFadeInListener(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * No cleanup is needed; the view animators run on their own.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
    }
}
