// Stand-in for the IndicatorSeekBar library's listener (com.warkiz.widget, not on the class path): only the members the app calls.
package com.warkiz.widget;

public interface OnSeekChangeListener
{
  void onSeeking(SeekParams pSeekParams);

  void onStartTrackingTouch(IndicatorSeekBar pSeekBar);

  void onStopTrackingTouch(IndicatorSeekBar pSeekBar);
}
