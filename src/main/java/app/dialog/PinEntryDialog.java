/*
 * Cancelable dialog for entering a PIN, with no title and a transparent window. The constructor
 * sets up the window and stores the context and the PinEntryListener. onCreate inflates the
 * layout, keeps the field and its layout, adds a watcher that clears the error and hands the
 * confirm click to IndexedClickListener with code 13 and this dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;

import androidx.appcompat.widget.AppCompatEditText;

import app.callback.PinEntryListener;
import app.listener.IndexedClickListener;

import com.google.android.material.textfield.TextInputLayout;

import org.fenbevio.cometwifidatabase.R;

public final class PinEntryDialog extends Dialog {
    public final Context context;
    public final PinEntryListener listener;
    public AppCompatEditText pinField;
    public TextInputLayout pinLayout;

    public PinEntryDialog(Context context, PinEntryListener pinEntryListener) {
        super(context);
        this.context = context;
        this.listener = pinEntryListener;
        // No title; this must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back press or an outside touch can close the dialog without confirming.
        setCancelable(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin_eingeben);
        // pinLayout and pinField stay null until onCreate runs, which Dialog triggers when it is
        // first created or shown.
        this.pinLayout = (TextInputLayout) findViewById(R.id.pin_text_input_layout);
        AppCompatEditText pinEditText = (AppCompatEditText) findViewById(R.id.pin_edit_text);
        this.pinField = pinEditText;
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Only a length of exactly six clears the error. For example, 5 or 7 characters
                // leave an existing error in place, and shorter input never sets one here.
                if (editable.toString().length() == 6) {
                    PinEntryDialog.this.pinLayout.setErrorEnabled(false);
                }
            }
        });
        // The confirm button's handling lives in IndexedClickListener, which receives code 13 and
        // this dialog.
        findViewById(R.id.confirm_button_text_view).setOnClickListener(new IndexedClickListener(13, this));
    }
}
