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
     * Tracks only shows made through showLoading, which is what dismissSafely checks.
     */
    public boolean showing;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.showing = false;
        // 1 is no-title and must be requested before any content view is set.
        requestWindowFeature(1);
        Window window = getWindow();
        Objects.requireNonNull(window);
        Window window2 = window;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable; the back key is handled in onKeyDown instead.
        setCancelable(false);
    }

    public final void dismissSafely() {
        try {
            if (this.showing) {
                dismiss();
                this.showing = false;
            }
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        }
    }

    public final void showLoading(String string) {
        // The layout is set again on every call, so views are rebuilt each time.
        setContentView(R.layout.dialog_suchanimation);
        TextView textView = (AppCompatTextView) findViewById(R.id.message_dialog_text_view);
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.lade_animation_imag_view);
        appCompatImageView.setBackgroundResource(R.drawable.animation_laden);
        textView.setText(string);
        this.showing = true;
        ((AnimationDrawable) appCompatImageView.getBackground()).start();
        show();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 4 is the back key. Returning false leaves default handling in place, which does nothing
        // more while not cancelable.
        if (keyCode == 4) {
            dismissSafely();
        }
        return false;
    }

}
