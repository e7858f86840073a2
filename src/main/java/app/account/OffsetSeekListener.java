/*
 * Forwards every progress change the arc reports, whatever its fromUser flag, to
 * OffsetDialog.updateOffsetText so the shown offset follows the arc; touch start and stop do
 * nothing.
 */
package app.account;

import com.triggertrap.seekarc.SeekArc;

public final class OffsetSeekListener implements SeekArc.OnSeekArcChangeListener {
    public final OffsetDialog dialog;

    public OffsetSeekListener(OffsetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStartTrackingTouch(SeekArc seekArc) {
    }

    @Override
    public final void onStopTrackingTouch(SeekArc seekArc) {
    }

    @Override
    public final void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        this.dialog.updateOffsetText(progress);
    }
}
