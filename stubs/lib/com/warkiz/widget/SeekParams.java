// Stand-in for the IndicatorSeekBar library's SeekParams (com.warkiz.widget, not on the class path): what onSeeking reports.
package com.warkiz.widget;

public class SeekParams
{
  public final IndicatorSeekBar seekBar;
  public final int progress;
  public final boolean fromUser;

  SeekParams(final IndicatorSeekBar pSeekBar, final int pProgress, final boolean pFromUser)
  {
    seekBar = pSeekBar;
    progress = pProgress;
    fromUser = pFromUser;
  }
}
