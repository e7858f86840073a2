/*
 * Click listener for the abort button of the yes/no dialog built in AlertDialogs. It casts its
 * host to NeuesThermostatEinlernenActivity, calls handleDeclinedAction only when the action code
 * is 1, and then dismisses the dialog in every case.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;

import app.callback.ActionHost;

import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

public final class ActivityActionListener implements View.OnClickListener {
    public final ActionHost target;
    public final int action;
    public final AlertDialog dialog;

    public ActivityActionListener(ActionHost actionHost, int action, AlertDialog alertDialog) {
        this.target = actionHost;
        this.action = action;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // A host that is any other ActionHost throws ClassCastException here, before the dialog is
        // dismissed.
        NeuesThermostatEinlernenActivity activity = (NeuesThermostatEinlernenActivity) this.target;
        if (this.action != 1) {
            activity.getClass();
        } else {
            activity.handleDeclinedAction();
        }
        this.dialog.dismiss();
    }
}
