/*
 * Decorator for a view's transformation method. The wrapped method runs first, emoji processing is
 * applied to its result, and focus changes are passed through unchanged.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a view's transformation method and runs emoji processing on what it shows, once emoji
 * support has loaded.
 */
public final class EmojiTransformationMethod implements TransformationMethod
{
  /** The wrapped method, or null when the view had none. */
  public final TransformationMethod originalMethod;

  public EmojiTransformationMethod(final TransformationMethod pOriginalMethod)
  {
    originalMethod = pOriginalMethod;
  }

  @Override
  public CharSequence getTransformation(final CharSequence pSource, final View pView)
  {
    // With no wrapped method the source text itself is the base.
    final CharSequence text = originalMethod == null ? pSource : originalMethod.getTransformation(pSource, pView);
    // A null result from the wrapped method is returned as is, since there is nothing to process.
    if (text == null || pView.isInEditMode() || !EmojiCompat.isConfigured() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED)
    {
      return text;
    }
    // Without a range the whole transformed text is processed.
    return EmojiCompat.get().process(text);
  }

  @Override
  public void onFocusChanged(final View pView, final CharSequence pSourceText, final boolean pFocused, final int pDirection, final Rect pPreviouslyFocusedRect)
  {
    // Only the wrapped method reacts to focus; emoji processing keeps no focus state.
    if (originalMethod != null)
    {
      originalMethod.onFocusChanged(pView, pSourceText, pFocused, pDirection, pPreviouslyFocusedRect);
    }
  }
}
