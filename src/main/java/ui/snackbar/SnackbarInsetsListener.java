package ui.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Returns the window insets unchanged; nothing is stored on the bar.
 */
public final class SnackbarInsetsListener implements OnApplyWindowInsetsListener {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        // Nothing is stored on the bar. The insets are
        // returned unchanged.

        return insets;
    }

    public SnackbarInsetsListener(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }
}
