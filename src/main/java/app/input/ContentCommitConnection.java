/*
 * Wraps an input connection and offers rich content a keyboard commits to a CommitListener first.
 * When the listener returns true, the commit is reported as handled and the wrapped connection
 * never receives it. Otherwise the wrapped connection's own commitContent result is returned.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;


// Offers committed content to the listener before the wrapped connection handles it.
public final class ContentCommitConnection extends InputConnectionWrapper
{
  public final CommitListener callback;

  public ContentCommitConnection(final InputConnection pTarget, final CommitListener pCommitListener)
  {
    // false makes the wrapper immutable, so Android's InputConnectionWrapper refuses any later
    // setTarget call.
    super(pTarget, false);
    callback = pCommitListener;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final boolean commitContent(final InputContentInfo pInputContentInfo, final int pFlags, final Bundle pOpts)
  {
    // The listener gets null when the info is null or the device is below Android 7.1 (N_MR1);
    // otherwise it gets a ContentInfo built around the info.
    if (callback.onCommitContent(pInputContentInfo == null
                                   ? null
                                   : Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? null : new ContentInfo(new ContentInfo.Impl(pInputContentInfo)), pFlags, pOpts))
    {
      return true;
    }

    return super.commitContent(pInputContentInfo, pFlags, pOpts);
  }
}
