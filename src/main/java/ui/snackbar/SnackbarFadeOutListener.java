/*
 * Fades out a snackbar's message and action views as its hide animation starts. It mirrors
 * SnackbarFadeInListener but runs the other way. Each view is set fully opaque, then animated to
 * transparent over 180 ms with no delay. The action view is animated only when it is visible, and
 * nothing happens at animation end.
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
 * Fades out the views of the [SnackbarContentLayout] when the animation starts.
 */
public final class SnackbarFadeOutListener extends AnimatorListenerAdapter {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final void onAnimationStart(Animator animator) {
        // Expects the same view layout as the fade-in listener: a ViewGroup with a
        // SnackbarContentLayout at index 0.
        final SnackbarContentLayout contentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);

        // Forcing alpha to 1 first means the fade starts from fully shown even if a fade-in was
        // cut short.
        contentLayout.getMessageView().setAlpha(1f);

        final ViewPropertyAnimator messageAnimator = contentLayout.getMessageView().animate();

        final long duration = 180;

        // A zero delay starts the fade at once, so both views are transparent 180 ms after the
        // start callback.
        messageAnimator
                .alpha(0f)
                .setDuration(duration)
                .setStartDelay(0)
                .start();

        // A hidden action view is left alone. A visible one fades with the same timing.
        if (contentLayout.getActionView().getVisibility() == View.VISIBLE) {
            contentLayout.getActionView().setAlpha(1f);
            contentLayout.getActionView().animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setStartDelay(0)
                    .start();
        }
    }

    public SnackbarFadeOutListener(BaseTransientBottomBar snackbar, int code) {
        this.snackbar = snackbar;
    }

    /**
     * No action at the end; the views stay transparent until something resets their alpha.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {
    }
}
