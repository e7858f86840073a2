/*
 * TextWatcher for an EditText that runs EmojiCompat over text as it is typed. Once the emoji data
 * has loaded, onTextChanged processes only the changed range. While loading is still pending, it
 * registers a ReprocessCallback instead. That callback holds the EditText weakly and, once
 * EmojiCompat finishes initialising, calls reprocess to run over the whole text and restore the
 * selection.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

public final class EmojiTextWatcher implements TextWatcher {
    public ReprocessCallback callback;
    public boolean enabled = true;
    public final EditText editText;
    /**
     * This is always false, so processing depends on EmojiCompat.isConfigured().
     */
    public final boolean useAppDefault = false;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Deletions (before greater than count) are skipped, as are edit-mode previews and text
        // that isn't Spannable. For example, replacing 3 characters with 1 is not processed.
        if (!this.editText.isInEditMode() && this.enabled && (this.useAppDefault || EmojiCompat.isConfigured())
                && before <= count && (charSequence instanceof Spannable)) {
            int loadState = EmojiCompat.get().getLoadState();
            // LOADING and DEFAULT both fall through to the callback registration below. Only
            // SUCCEEDED and FAILED return here.
            if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
                if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    // Once loaded, only the changed range start..start+count is processed. A failed
                    // load returns without doing anything.
                    EmojiCompat.get().process(charSequence, start, start + count);
                    return;
                } else if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                    return;
                }
            }
            // Not loaded yet: reprocess the text once loading finishes.
            EmojiCompat instance = EmojiCompat.get();
            // One callback is created lazily per watcher and reused on later edits.
            if (this.callback == null) {
                this.callback = new ReprocessCallback(this.editText);
            }
            instance.registerInitCallback(this.callback);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public static final class ReprocessCallback extends EmojiCompat.InitCallback {
        /**
         * Held weakly so a pending init callback doesn't keep the view alive. If the view has been
         * collected, reprocess gets null and does nothing.
         */
        public final WeakReference<EditText> editTextRef;

        public ReprocessCallback(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public final void onInitialized() {
            EmojiTextWatcher.reprocess(this.editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    public static void reprocess(EditText editText, int loadState) {
        // Any state other than SUCCEEDED, a null view and a view that isn't attached to a window
        // are all skipped.
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && editText != null && editText.isAttachedToWindow()) {
            Editable editableText = editText.getEditableText();
            // The selection is read before the whole text is processed and put back afterwards, so
            // the cursor keeps its place. For example, a cursor at 5 returns to 5.
            int selectionStart = Selection.getSelectionStart(editableText);
            int selectionEnd = Selection.getSelectionEnd(editableText);
            EmojiCompat instance = EmojiCompat.get();
            int length;
            // A null editable counts as length 0.
            if (editableText == null) {
                length = 0;
            } else {
                length = editableText.length();
            }
            instance.process(editableText, 0, length);
            // A range is restored when both ends are non-negative. Otherwise a single cursor goes
            // to whichever end is non-negative, and a negative value such as -1 means there is no
            // selection to restore.
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(editableText, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionEnd);
            }
        }
    }
}
