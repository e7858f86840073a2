package ui.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import j0.o0_2;
import j0.p_2;

/**
 * Stores the window insets on the bar and updates it.
 */
public final class SnackbarInsetsListener implements p_2 {

    public final BaseTransientBottomBar snackbar;

    @Override
    public final o0_2 a(View v, o0_2 insets) {

        // All three values are stored before g() runs, so it sees the new insets. The insets are
        // returned unchanged.
        snackbar.g = insets.a();
        snackbar.h = insets.b();
        snackbar.i = insets.c();
        snackbar.g();

        return insets;
    }

    public SnackbarInsetsListener(BaseTransientBottomBar snackbar) {
        this.snackbar = snackbar;
    }
}
