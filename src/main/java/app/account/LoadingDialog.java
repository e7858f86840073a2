/*
 * A dialog with no title, a transparent window background and no cancel option. It shows a message
 * beside a frame animation. showLoading builds the content and shows it, and dismissSafely hides
 * it. The showing flag gates dismissal so dismiss only runs after a show.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Objects;

import org.fenbevio.cometwifidatabase.R;

public final class LoadingDialog extends Dialog {
    /**
     * Set true by showLoading before show() and cleared only after dismiss() returns without
     * throwing.
     */
    public boolean showing;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.showing = false;
        // No title; this must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        Objects.requireNonNull(window);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
    }

    public final void dismissSafely() {
        try {
            if (this.showing) {
                dismiss();
                this.showing = false;
            }
        } catch (IllegalArgumentException e) {
            // If dismiss throws, showing stays true, so a later call tries again.
            e.printStackTrace();
        }
    }

    public final void showLoading(String message) {
        // The content is set again on every call, and it must come before findViewById or the
        // lookups return null.
        setContentView(R.layout.dialog_suchanimation);
        TextView textView = (AppCompatTextView) findViewById(R.id.message_dialog_text_view);
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.lade_animation_imag_view);
        appCompatImageView.setBackgroundResource(R.drawable.animation_laden);
        textView.setText(message);
        this.showing = true;
        ((AnimationDrawable) appCompatImageView.getBackground()).start();
        show();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning false leaves default handling in place, which does nothing
        // more while not cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Since the dialog is not cancelable, the back key closes it only through this call.
            dismissSafely();
        }
        return false;
    }

}
