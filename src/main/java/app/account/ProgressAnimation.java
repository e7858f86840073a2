/*
 * Drives a ProgressBar from the Animation framework, mapping each frame's interpolated time
 * linearly onto the progress range.
 */
package app.account;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Animates the progress of a progress bar from 0 to 75.
 */
public final class ProgressAnimation extends Animation {
    public final float startValue;
    public final float endValue;
    public final ProgressBar progressBar;

    public ProgressAnimation(ProgressBar progressBar) {
        this.progressBar = progressBar;
        startValue = 0;
        endValue = 75;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // At interpolatedTime 0.5 this gives 37.5, which the cast truncates to 37; any
        // interpolator set on the animation changes which times arrive here.
        float progress = (endValue - startValue) * interpolatedTime + startValue;
        progressBar.setProgress((int) progress);
    }
}
