package app.checkable;

import com.google.android.material.chip.Chip;

/**
 * Passes a chip's checked state on to its group; the group is notified when its selection changed.
 */
public final class GroupCheckedListener implements CheckableView.OnCheckedListener<Chip>
{
  public final CheckGroup group;

  public GroupCheckedListener(final CheckGroup pGroup)
  {
    group = pGroup;
  }

  @Override
  public void onCheckedChanged(final Chip pChip, final boolean pChecked)
  {
    if (pChecked ? group.check(pChip) : group.uncheck(pChip, group.selectionRequired))
    {
      group.notifyCheckedChanged();
    }
  }
}
