// Stand-in for the IndicatorSeekBar library's SeekParams (com.warkiz.widget, not on the class path): what onSeeking
// reports (the app's listeners read none of it).
package com.warkiz.widget;

/**
 * Has no fields here, unlike the library's SeekParams, whose public fields hold the seek bar,
 * progress, tick and fromUser values.
 */
public class SeekParams
{
}
