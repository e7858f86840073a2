package app.checkable;

import com.google.android.material.chip.Chip;

/**
 * The selection of a group of chips: one chip at a time, and with selectionRequired the checked
 * chip cannot be unchecked.
 */
public final class CheckGroup
{
  public boolean selectionRequired = false;

  /** Told after every change of the selection. */
  private final Runnable onCheckedChanged;

  private Chip checkedChip = null;

  public CheckGroup(final Runnable pOnCheckedChanged)
  {
    onCheckedChanged = pOnCheckedChanged;
  }

  /**
   * Makes pChip the checked chip, unchecking the one before. True if the selection changed.
   */
  public boolean check(final Chip pChip)
  {
    if (pChip == checkedChip)
    {
      return false;
    }
    final Chip previous = checkedChip;
    checkedChip = pChip;
    if (previous != null)
    {
      previous.setChecked(false);
    }
    if (!pChip.isChecked())
    {
      pChip.setChecked(true);
    }
    return true;
  }

  /**
   * Unchecks pChip if it is the checked chip; with pSelectionRequired it stays checked. True if the
   * selection changed.
   */
  public boolean uncheck(final Chip pChip, final boolean pSelectionRequired)
  {
    if (pChip != checkedChip)
    {
      return false;
    }
    if (pSelectionRequired)
    {
      pChip.setChecked(true);
      return false;
    }
    checkedChip = null;
    if (pChip.isChecked())
    {
      pChip.setChecked(false);
    }
    return true;
  }

  public void notifyCheckedChanged()
  {
    if (onCheckedChanged != null)
    {
      onCheckedChanged.run();
    }
  }
}
