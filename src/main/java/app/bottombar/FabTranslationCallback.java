package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the button sideways by the offset u returns for the stored index.
 */
public final class FabTranslationCallback extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bar;
    public final int index;

    public FabTranslationCallback(BottomAppBar bottomAppBar, int index) {
        this.bar = bottomAppBar;
        this.index = index;
    }

    @Override
    public final void onHidden(FloatingActionButton floatingActionButton) {
        // The inner callback passed with true only null-checks the bar when b() runs.
        floatingActionButton.show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public final void onShown(FloatingActionButton fab) {
                BottomAppBar bottomAppBar = FabTranslationCallback.this.bar;
                bottomAppBar.getClass();
            }
        });
    }
}
