/*
 * Callback for content an input method commits; returning true marks it consumed.
 */
package app.input;

import android.os.Bundle;

/**
 * Offered content that an input method commits; returns true when it has handled the content.
 */
public interface CommitListener
{
  boolean onCommitContent(ContentInfo pContent, int pFlags, Bundle pOpts);
}
