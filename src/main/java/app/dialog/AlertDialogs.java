/*
 * Static builders for three custom alert dialogs. Each one inflates a layout, fills its text
 * views, creates the dialog from an AlertDialog.Builder, attaches click listeners and then shows
 * the dialog. The listeners are attached after create() because each of them holds the created
 * dialog so it can dismiss it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.callback.ActionHost;
import app.callback.ConfirmCallback;
import app.room.ui.ActionClickListener;
import app.room.ui.DialogClickListener;
import app.room.ui.SettingsClickListener;

import org.fenbevio.cometwifidatabase.R;

public final class AlertDialogs {
    public static void showStatusMessage(Context context, String title, String message, ConfirmCallback confirmCallback) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_status_message, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ((AppCompatTextView) view.findViewById(R.id.title_text_view)).setText(title);
        ((AppCompatTextView) view.findViewById(R.id.alert_message_text_view)).setText(message);
        AppCompatTextView confirmView = (AppCompatTextView) view.findViewById(R.id.alert_confirm_text_view);
        builder.setView(view);
        // The dialog has to exist before the confirm listener is built, because the listener is
        // handed this instance.
        Dialog dialog = builder.create();
        // Code 1, the callback and the dialog are passed on. What the click does with them is
        // decided inside SettingsClickListener.
        confirmView.setOnClickListener(new SettingsClickListener(1, confirmCallback, dialog));
        dialog.show();
    }

    public static void showYesNoMessage(Context context, String title, String message, String confirmText, int action, ActionHost actionHost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_yes_no_message, null, false);
        ((AppCompatTextView) view.findViewById(R.id.title_text_view)).setText(title);
        ((AppCompatTextView) view.findViewById(R.id.alert_message_text_view)).setText(message);
        AppCompatTextView confirmView = (AppCompatTextView) view.findViewById(R.id.alert_confirm_text_view);
        confirmView.setText(confirmText);
        AppCompatTextView abortView = (AppCompatTextView) view.findViewById(R.id.alert_abourt_text_view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Confirm goes to DialogClickListener with the caller's action and code 1. Abort goes to
        // ActivityActionListener, which calls the host's declined handler only when action is 1.
        confirmView.setOnClickListener(new DialogClickListener(actionHost, action, dialog, 1));
        abortView.setOnClickListener(new ActivityActionListener(actionHost, action, dialog));
        dialog.show();
    }

    public static void showDeleteConfirm(Context context, String message, ConfirmCallback confirmCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alerte_delete, null, false);
        ((AppCompatTextView) view.findViewById(R.id.alert_message_text_view)).setText(message);
        // Back presses and touches outside the dialog don't close it, so it ends only through one
        // of its two buttons.
        builder.setCancelable(false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Action 0 makes DialogDismissListener do nothing but dismiss the dialog.
        view.findViewById(R.id.alert_abourt_text_view).setOnClickListener(new DialogDismissListener(dialog, 0));
        // ActionClickListener gets code 2, the confirm callback and the dialog, so the confirm
        // step and the dismissal are both handled there.
        view.findViewById(R.id.alert_confirm_text_view).setOnClickListener(new ActionClickListener(2, confirmCallback, dialog));
        dialog.show();
    }
}
