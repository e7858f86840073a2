/*
 * Checked-state listener bound to one Chip. Its group branch checks or unchecks that chip in a
 * CheckGroup, and the uncheck passes the group's selectionRequired flag. The group is notified
 * only when check or uncheck reports a change. After that it forwards the event to a second
 * listener.
 */
package app.ui.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import app.checkable.CheckGroup;
import app.checkable.CheckableView;
import app.checkable.GroupCheckedListener;

public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The chip passed to the group's check and uncheck calls.
     */
    public final Chip chip;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // No internal listener is set, so the GroupCheckedListener branch below does not run.
        CheckableView.OnCheckedListener<Chip> internalListener = null;
        if (internalListener != null) {
            GroupCheckedListener groupListener = (GroupCheckedListener) internalListener;
            if (isChecked) {
                // A false return from check skips notifyCheckedChanged.
                if (groupListener.group.check(chip)) {
                    groupListener.group.notifyCheckedChanged();
                }
            }
            else {
                CheckGroup chipGroup = groupListener.group;
                // A false return from uncheck likewise leaves the group un-notified.
                if (chipGroup.uncheck(chip, chipGroup.selectionRequired)) {
                    groupListener.group.notifyCheckedChanged();
                }
            }
        }
        // No listener is set, so none is called after the group update.
        CompoundButton.OnCheckedChangeListener listener = null;
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }
}
