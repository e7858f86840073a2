// Stand-in for the IndicatorSeekBar library view (com.warkiz.widget, not on the class path): only the members the app calls.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar over min..max (layout attributes "isb_min", "isb_max"; 0 and 100 if absent)
 * with "isb_ticks_count" ticks the thumb snaps to, each labelled with its custom tick text.
 * Changing the progress, by code or by dragging, tells the listener.
 */
public class IndicatorSeekBar extends View
{
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float min;
  private final float max;
  private final int ticksCount;
  private float progress;
  private String[] tickTexts = new String[0];
  private OnSeekChangeListener listener;

  public IndicatorSeekBar(final Context pContext, final AttributeSet pAttrs)
  {
    super(pContext, pAttrs);
    min = floatAttribute(pAttrs, "isb_min", 0f);
    max = Math.max(min, floatAttribute(pAttrs, "isb_max", 100f));
    ticksCount = (int) floatAttribute(pAttrs, "isb_ticks_count", 0f);
    progress = min;
    trackPaint.setColor(Color.LTGRAY);
    trackPaint.setStrokeWidth(6f);
    thumbPaint.setColor(Color.rgb(0, 150, 136));
    thumbPaint.setStrokeWidth(6f);
    textPaint.setColor(Color.DKGRAY);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(28f);
  }

  /** Reads a numeric layout attribute by its name, whatever its namespace. */
  private static float floatAttribute(final AttributeSet pAttrs, final String pName, final float pDefault)
  {
    if (pAttrs != null)
    {
      for (int i = 0; i < pAttrs.getAttributeCount(); i++)
      {
        if (pName.equals(pAttrs.getAttributeName(i)))
        {
          return Float.parseFloat(pAttrs.getAttributeValue(i));
        }
      }
    }
    return pDefault;
  }

  public void customTickTexts(final String[] pTickTexts)
  {
    tickTexts = pTickTexts.clone();
    invalidate();
  }

  public void setOnSeekChangeListener(final OnSeekChangeListener pListener)
  {
    listener = pListener;
  }

  public int getProgress()
  {
    return Math.round(progress);
  }

  public synchronized void setProgress(final float pProgress)
  {
    updateProgress(pProgress);
  }

  /** Clamps to min..max and, with more than two ticks, snaps to the closest tick. */
  private float adjust(final float pProgress)
  {
    final float clamped = Math.max(min, Math.min(max, pProgress));
    if (ticksCount > 2)
    {
      final float step = (max - min) / (ticksCount - 1);
      return min + Math.round((clamped - min) / step) * step;
    }
    return clamped;
  }

  /** Stores the adjusted value and, when it changed, tells the listener. */
  private void updateProgress(final float pProgress)
  {
    final float adjusted = adjust(pProgress);
    final boolean changed = adjusted != progress;
    progress = adjusted;
    if (changed && listener != null)
    {
      // Passes an empty SeekParams, unlike the library, whose SeekParams carries the progress, the
      // tick text and whether the user made the change.
      listener.onSeeking(new SeekParams());
    }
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

  private void updateOnTouch(final MotionEvent pEvent)
  {
    setPressed(true);
    final float trackWidth = trackEnd() - trackStart();
    if (trackWidth > 0)
    {
      updateProgress(min + (pEvent.getX() - trackStart()) / trackWidth * (max - min));
    }
  }

  private float trackStart()
  {
    return getPaddingLeft() + textPaint.getTextSize();
  }

  private float trackEnd()
  {
    return getWidth() - getPaddingRight() - textPaint.getTextSize();
  }

  /** The x position of a value on the track. */
  private float xOf(final float pValue)
  {
    return max > min ? trackStart() + (pValue - min) / (max - min) * (trackEnd() - trackStart()) : trackStart();
  }

  @Override
  protected void onDraw(final Canvas pCanvas)
  {
    super.onDraw(pCanvas);
    final float trackY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    pCanvas.drawLine(trackStart(), trackY, trackEnd(), trackY, trackPaint);
    pCanvas.drawLine(trackStart(), trackY, xOf(progress), trackY, thumbPaint);
    // ticks and their texts; without a tick count, one tick per custom text
    final int ticks = ticksCount > 0 ? ticksCount : tickTexts.length;
    for (int i = 0; i < ticks; i++)
    {
      final float tickX = ticks > 1 ? trackStart() + i * (trackEnd() - trackStart()) / (ticks - 1) : trackStart();
      pCanvas.drawCircle(tickX, trackY, 5f, trackPaint);
      if (i < tickTexts.length)
      {
        pCanvas.drawText(tickTexts[i], tickX, trackY + 2.5f * textPaint.getTextSize(), textPaint);
      }
    }
    pCanvas.drawCircle(xOf(progress), trackY, 14f, thumbPaint);
  }
}
