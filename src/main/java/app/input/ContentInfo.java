/*
 * Holder for committed input-method content: ContentInfo carries an Impl, which carries the
 * platform's InputContentInfo, both in final fields set once.
 */
package app.input;

import android.view.inputmethod.InputContentInfo;

/**
 * Content committed by an input method (API 25 and later), as ContentCommitConnection hands it on.
 */
public final class ContentInfo
{
  public final Impl impl;

  public ContentInfo(final Impl pImpl)
  {
    impl = pImpl;
  }

  /**
   * Holds the platform's InputContentInfo.
   */
  public static final class Impl
  {
    public final InputContentInfo info;

    public Impl(final InputContentInfo pInfo)
    {
      info = pInfo;
    }
  }
}
