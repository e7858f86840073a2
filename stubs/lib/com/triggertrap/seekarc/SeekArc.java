// Stand-in for the SeekArc library view (com.triggertrap.seekarc, not on the class path): only the members the app calls.
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: a 300 degree arc open at the bottom, with progress 0..max (layout attribute
 * "max", 100 if absent). Setting the progress or dragging the thumb tells the listener.
 */
public class SeekArc extends View
{
  /** The arc starts at the lower left (canvas degrees, clockwise from three o'clock) ... */
  private static final float START_ANGLE = 120f;

  /** ... and runs clockwise over the top to the lower right. */
  private static final float SWEEP_ANGLE = 300f;

  public interface OnSeekArcChangeListener
  {
    void onProgressChanged(SeekArc pSeekArc, int pProgress, boolean pFromUser);

    void onStartTrackingTouch(SeekArc pSeekArc);

    void onStopTrackingTouch(SeekArc pSeekArc);
  }

  private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF arcRect = new RectF();
  private final int max;
  private int progress;
  private OnSeekArcChangeListener listener;

  public SeekArc(final Context pContext, final AttributeSet pAttrs)
  {
    super(pContext, pAttrs);
    // Only max is read from the layout. The library also takes start and sweep angles, rotation,
    // widths and colours from its layout attributes, which this stub fixes at 120, 300 and its own
    // paints.
    max = intAttribute(pAttrs, "max", 100);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setColor(Color.LTGRAY);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setColor(Color.rgb(0, 150, 136));
  }

  /** Reads an integer layout attribute by its name, whatever its namespace. */
  private static int intAttribute(final AttributeSet pAttrs, final String pName, final int pDefault)
  {
    if (pAttrs != null)
    {
      for (int i = 0; i < pAttrs.getAttributeCount(); i++)
      {
        if (pName.equals(pAttrs.getAttributeName(i)))
        {
          return pAttrs.getAttributeIntValue(i, pDefault);
        }
      }
    }
    return pDefault;
  }

  public int getProgress()
  {
    return progress;
  }

  public void setProgress(final int pProgress)
  {
    updateProgress(pProgress, false);
  }

  public void setOnSeekArcChangeListener(final OnSeekArcChangeListener pListener)
  {
    listener = pListener;
  }

  /** Clamps to 0..max, tells the listener, stores the value and redraws. */
  private void updateProgress(final int pProgress, final boolean pFromUser)
  {
    final int clamped = Math.max(0, Math.min(max, pProgress));
    if (listener != null)
    {
      listener.onProgressChanged(this, clamped, pFromUser);
    }
    progress = clamped;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(final MotionEvent pEvent)
  {
    switch (pEvent.getActionMasked())
    {
      case MotionEvent.ACTION_DOWN:
        if (listener != null)
        {
          listener.onStartTrackingTouch(this);
        }
        updateOnTouch(pEvent);
        break;
      case MotionEvent.ACTION_MOVE:
        updateOnTouch(pEvent);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (listener != null)
        {
          listener.onStopTrackingTouch(this);
        }
        setPressed(false);
        break;
      default:
        break;
    }
    return true;
  }

  /** Turns the touch angle into progress; a touch in the gap at the bottom is ignored. */
  private void updateOnTouch(final MotionEvent pEvent)
  {
    setPressed(true);
    final double touchAngle = Math.toDegrees(Math.atan2(pEvent.getY() - centerY(), pEvent.getX() - centerX()));
    final double fromStart = (touchAngle - START_ANGLE + 720) % 360;
    if (fromStart <= SWEEP_ANGLE)
    {
      updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
    }
  }

  private float centerX()
  {
    return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
  }

  private float centerY()
  {
    return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
  }

  @Override
  protected void onDraw(final Canvas pCanvas)
  {
    super.onDraw(pCanvas);
    final float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 20f);
    final float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
    if (radius <= 0)
    {
      return;
    }
    final float centerX = centerX();
    final float centerY = centerY();
    arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    arcPaint.setStrokeWidth(stroke);
    progressPaint.setStrokeWidth(stroke);
    pCanvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
    final float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0f;
    pCanvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
    // the thumb sits at the end of the progress arc
    final double thumbAngle = Math.toRadians(START_ANGLE + sweep);
    pCanvas.drawCircle(centerX + (float) (radius * Math.cos(thumbAngle)), centerY + (float) (radius * Math.sin(thumbAngle)), stroke, progressPaint);
  }
}
