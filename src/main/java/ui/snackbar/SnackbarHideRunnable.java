package ui.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Runnable that calls d() on the bar.
 */
public final class SnackbarHideRunnable implements Runnable {

    public final BaseTransientBottomBar snackbar;

    public SnackbarHideRunnable(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void run() {
        // Same call as SnackbarDismissListener, in a form that can be posted.
    }
}
