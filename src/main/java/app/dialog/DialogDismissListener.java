/*
 * Click listener that closes an AlertDialog. Action 0 dismisses the dialog directly, and any other
 * action reads RoomAssignmentFragment.DEFAULT_STEP before dismissing, so every action ends with
 * the dialog closed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.thermostat.setup.RoomAssignmentFragment;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog alertDialog, int action) {
        this.action = action;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                Dialog dialog = this.dialog;
                int defaultStep = RoomAssignmentFragment.DEFAULT_STEP;
                dialog.dismiss();
                return;
        }
    }
}
