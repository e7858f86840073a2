/*
 * Keeps a TextView's transformation method and input filters in step with an emoji on/off flag.
 * The outer class always builds a GatedHelper, which forwards each call to a TransformationHelper
 * only once EmojiCompat is configured and before that returns its inputs unchanged.
 * TransformationHelper wraps the current transformation in EmojiTransformationMethod when enabled
 * and unwraps it when disabled. It also adds its own EmojiInputFilter to the filter array, or
 * removes emoji filters from it. BaseHelper only declares the operations; its own bodies throw
 * NullPointerException, so only the subclasses do anything.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {
    public final BaseHelper helper;

    public EmojiTextViewHelper(TextView textView) {
        // A null view fails here at once, before any helper is built around it.
        if (textView == null) {
            throw new NullPointerException("textView cannot be null");
        }
        this.helper = new GatedHelper(textView);
    }

    public static class BaseHelper {
        public InputFilter[] applyFilters(InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }

        public void updateTransformation(boolean enabled) {
            throw null;
        }

        public TransformationMethod wrapTransformation(TransformationMethod method) {
            throw null;
        }
    }

    public static final class TransformationHelper extends BaseHelper {
        /**
         * Starts true. GatedHelper may write it directly before EmojiCompat is configured, without
         * updating the view.
         */
        public boolean enabled;
        public final EmojiInputFilter filter;
        public final TextView textView;

        public TransformationHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.filter = new EmojiInputFilter(textView);
        }

        @Override
        public final boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
            // Both the transformation and the filters are rebuilt from the view's current values,
            // so a toggle acts on whatever the view holds at that moment.
            this.textView.setTransformationMethod(wrapTransformation(this.textView.getTransformationMethod()));
            this.textView.setFilters(applyFilters(this.textView.getFilters()));
        }

        @Override
        public final void updateTransformation(boolean isEnabled) {
            // Passing false does nothing here; turning emoji off goes through setEnabled.
            if (isEnabled) {
                this.textView.setTransformationMethod(wrapTransformation(this.textView.getTransformationMethod()));
            }
        }

        @Override
        public final TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            if (this.enabled) {
                // Password transformations are never wrapped, so masked text stays masked. A
                // method that is already wrapped is returned as it is, so wrappers don't nest.
                if ((transformationMethod instanceof EmojiTransformationMethod) || (transformationMethod instanceof PasswordTransformationMethod)) {
                    return transformationMethod;
                }
                return new EmojiTransformationMethod(transformationMethod);
            } else if (transformationMethod instanceof EmojiTransformationMethod) {
                // Disabling unwraps one level back to the stored original. For example, an
                // EmojiTransformationMethod around a single-line method gives back the single-line
                // method.
                return ((EmojiTransformationMethod) transformationMethod).originalMethod;
            } else {
                return transformationMethod;
            }
        }

        private InputFilter[] addEmojiInputFilterIfMissing(InputFilter[] filters) {
            for (InputFilter existingFilter : filters) {
                // This is an identity check against this helper's own filter, so an
                // EmojiInputFilter from elsewhere doesn't count. If the filter is found, the same
                // array object is returned.
                if (existingFilter == this.filter) {
                    return filters;
                }
            }
            // The filters are copied into a new array one longer, with the emoji filter last. For
            // example, [A, B] becomes [A, B, emoji].
            InputFilter[] withFilter = new InputFilter[(filters.length + 1)];
            System.arraycopy(filters, 0, withFilter, 0, filters.length);
            withFilter[withFilter.length - 1] = this.filter;
            return withFilter;
        }

        @Override
        public final InputFilter[] applyFilters(InputFilter[] filters) {
            if (!this.enabled) {
                // When disabled, every EmojiInputFilter is removed, not only this helper's. The
                // sparse array records the positions to drop.
                SparseArray emojiFilters = new SparseArray(1);
                for (int i = 0; i < filters.length; i++) {
                    InputFilter inputFilter = filters[i];
                    if (inputFilter instanceof EmojiInputFilter) {
                        emojiFilters.put(i, inputFilter);
                    }
                }
                // With no emoji filters present, the original array object comes back untouched.
                if (emojiFilters.size() == 0) {
                    return filters;
                }
                int length = filters.length;
                // For example, filters [A, E, B] with E at index 1 give size 2, and the loop
                // builds [A, B].
                int size = length - emojiFilters.size();
                InputFilter[] remaining = new InputFilter[size];
                int targetIndex = 0;
                for (int sourceIndex = 0; sourceIndex < length; sourceIndex++) {
                    if (emojiFilters.indexOfKey(sourceIndex) < 0) {
                        remaining[targetIndex] = filters[sourceIndex];
                        targetIndex++;
                    }
                }
                return remaining;
            }
            return addEmojiInputFilterIfMissing(filters);
        }
    }

    // Forwards to the wrapped helper only once the emoji instance has been configured.
    public static final class GatedHelper extends BaseHelper {
        public final TransformationHelper helper;

        public GatedHelper(TextView textView) {
            this.helper = new TransformationHelper(textView);
        }

        @Override
        public final boolean isEnabled() {
            return this.helper.enabled;
        }

        @Override
        public final void setEnabled(boolean enabled) {
            // Until EmojiCompat is configured, only the flag is stored; the view waits for a later
            // call.
            if (!EmojiCompat.isConfigured()) {
                this.helper.enabled = enabled;
            } else {
                this.helper.setEnabled(enabled);
            }
        }

        @Override
        public final void updateTransformation(boolean enabled) {
            if (EmojiCompat.isConfigured()) {
                this.helper.updateTransformation(enabled);
            }
        }

        @Override
        public final TransformationMethod wrapTransformation(TransformationMethod method) {
            // Before configuration the method passes through, so no wrapper is added or removed.
            if (!EmojiCompat.isConfigured()) {
                return method;
            }
            return this.helper.wrapTransformation(method);
        }

        @Override
        public final InputFilter[] applyFilters(InputFilter[] filters) {
            if (!EmojiCompat.isConfigured()) {
                return filters;
            }
            return this.helper.applyFilters(filters);
        }
    }
}
