package ui.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Runnable that does nothing to the bar.
 */
public final class SnackbarHideRunnable implements Runnable {

    public final BaseTransientBottomBar snackbar;

    public SnackbarHideRunnable(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public final void run() {
        // Empty like SnackbarDismissListener's end callback, in a form that can be posted.
    }
}
