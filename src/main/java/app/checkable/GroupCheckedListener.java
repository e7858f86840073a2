/*
 * Listener that ties a chip to its CheckGroup; group stays null until assigned.
 */
package app.checkable;

import com.google.android.material.chip.Chip;

/**
 * The listener of a chip that belongs to a group: ChipCheckListener passes the chip's checked state on to the group.
 */
public final class GroupCheckedListener implements CheckableView.OnCheckedListener<Chip>
{
  public CheckGroup group;
}
