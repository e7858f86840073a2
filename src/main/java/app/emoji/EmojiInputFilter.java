/*
 * InputFilter that replaces each inserted piece of text with its EmojiCompat-processed form once
 * the library has loaded.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs emoji processing on the text typed or set into one TextView, once emoji support has loaded;
 * before that the text passes unchanged.
 */
public final class EmojiInputFilter implements InputFilter
{
  public final TextView textView;

  public EmojiInputFilter(final TextView pTextView)
  {
    textView = pTextView;
  }

  @Override
  public CharSequence filter(final CharSequence pSource, final int pStart, final int pEnd, final Spanned pDest, final int pDestStart, final int pDestEnd)
  {
    // Returning null tells the platform to keep the insertion as typed; the layout editor preview
    // and an EmojiCompat that is missing or still loading take this path.
    if (textView.isInEditMode() || !EmojiCompat.isConfigured() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED)
    {
      return null;
    }
    // only the inserted part is processed
    final CharSequence text = pStart == 0 && pEnd == pSource.length() ? pSource : pSource.subSequence(pStart, pEnd);
    // The processed text replaces pSource between pStart and pEnd in the edit; the whole source is
    // used without copying when the range covers it.
    return EmojiCompat.get().process(text, 0, text.length());
  }
}
