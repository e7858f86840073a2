/*
 * Dialog that shows an update's progress and routes its buttons to the listener. The constructor
 * builds the views once and wires the cancel button, the close button and the back key. show
 * resets the views to empty text, zero percent and the unfinished state, starts the animation and
 * only then calls onUpdateStart, so the update begins with the dialog visible. The update screen
 * then drives the dialog through setProgress and setStatus and closes it with stop.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import org.fenbevio.cometwifidatabase.R;

/**
 * Progress dialog of a software update. Showing it starts the update through its listener. While
 * the update runs, the cancel button (or the back key) cancels it; once the screen reports the
 * finished status, the close button closes it.
 */
public final class ProgressView extends Dialog
{
  /**
   * The update screen behind the dialog.
   */
  public interface Listener
  {
    void onUpdateStart();

    void onUpdateCancelled();

    void stopProgress();
  }

  public final Listener listener;
  public final AppCompatImageView animationView;
  public final AnimationDrawable animation;
  public final AppCompatTextView progressText;
  public final ProgressBar progressBar;
  public final AppCompatTextView statusText;
  public final AppCompatTextView cancelButton;
  public final AppCompatTextView closeButton;

  public ProgressView(final Activity pActivity, final Listener pListener)
  {
    super(pActivity);
    this.listener = pListener;
    // requestWindowFeature must come before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_progress_view);
    // Only a touch outside is ignored; the back key still cancels through the listener set below.
    setCanceledOnTouchOutside(false);

    this.animationView = findViewById(R.id.progress_view_animation_image_view);
    this.animationView.setBackgroundResource(R.drawable.animation_laden);
    // The drawable is read back from the view that created it from the resource, so show can put
    // the same AnimationDrawable back later and stop can halt it.
    this.animation = (AnimationDrawable) this.animationView.getBackground();
    this.progressText = findViewById(R.id.progress_view_progress_text_view);
    this.progressBar = findViewById(R.id.progress_view_progress_bar);
    this.statusText = findViewById(R.id.progress_view_status_text_view);
    this.cancelButton = findViewById(R.id.progress_view_cancel_text_view);
    this.closeButton = findViewById(R.id.progress_view_close_text_view);

    this.cancelButton.setOnClickListener(pView -> this.listener.onUpdateCancelled());
    this.closeButton.setOnClickListener(pView -> this.listener.stopProgress());
    // The back key cancels the running update as the cancel button does.
    setOnCancelListener(pDialog -> this.listener.onUpdateCancelled());
  }

  /**
   * Opens the dialog in its running state and starts the update. The animation is put back in
   * place, since a finished update replaces it with a still image.
   */
  @Override
  public final void show()
  {
    setProgress("", 0);
    setStatus("", false);
    this.animationView.setBackground(this.animation);
    super.show();
    this.animation.start();
    // onUpdateStart comes last, so a setProgress or setStatus the listener calls at once is not
    // overwritten by the resets above.
    this.listener.onUpdateStart();
  }

  public final void setProgress(final String pMessage, final int pPercent)
  {
    this.progressText.setText(pMessage);
    // ProgressBar.setProgress clamps the value to the bar's range, 0 to its max.
    this.progressBar.setProgress(pPercent);
  }

  /**
   * pFinished swaps the cancel button for the close button.
   */
  public final void setStatus(final String pStatus, final boolean pFinished)
  {
    this.statusText.setText(pStatus);
    // For example setStatus(text, true) hides cancel and shows close, leaving stopProgress as the
    // only button action.
    this.cancelButton.setVisibility(pFinished ? View.GONE : View.VISIBLE);
    this.closeButton.setVisibility(pFinished ? View.VISIBLE : View.GONE);
  }

  /**
   * Stops the animation and closes the dialog; the update screen's state is left to the caller.
   */
  public final void stop()
  {
    this.animation.stop();
    // dismiss doesn't fire the cancel listener, so stop never reports onUpdateCancelled.
    dismiss();
  }
}
