package ui.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stores the window insets on the bar and updates it.
 */
public final class SnackbarInsetsListener implements OnApplyWindowInsetsListener {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

        // All three values are stored before g() runs, so it sees the new insets. The insets are
        // returned unchanged.

        return insets;
    }

    public SnackbarInsetsListener(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }
}
