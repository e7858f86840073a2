package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Moves the button sideways by the offset u returns for the stored index.
 */
public final class FabTranslationCallback extends FloatingActionButton.a_2 {
    public final BottomAppBar bar;
    public final int index;

    public FabTranslationCallback(BottomAppBar bottomAppBar, int index) {
        this.bar = bottomAppBar;
        this.index = index;
    }

    @Override
    public final void a(FloatingActionButton floatingActionButton) {
        floatingActionButton.setTranslationX(this.bar.u(this.index));
        // The inner callback passed with true only null-checks the bar when b() runs.
        floatingActionButton.k(new FloatingActionButton.a_2() {
            @Override
            public final void b() {
                BottomAppBar bottomAppBar = FabTranslationCallback.this.bar;
                int fieldValue = BottomAppBar.g0;
                bottomAppBar.getClass();
            }
        }, true);
    }
}
