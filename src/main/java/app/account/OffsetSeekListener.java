package app.account;

import com.triggertrap.seekarc.SeekArc;

/**
 * Only progress changes matter here; each one refreshes the dialog's offset label, and the other
 * two callbacks stay empty.
 */
public final class OffsetSeekListener implements SeekArc.OnSeekArcChangeListener {
    public final OffsetDialog dialog;

    public OffsetSeekListener(OffsetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c(int progress) {
        this.dialog.updateOffsetText(progress);
    }
}
