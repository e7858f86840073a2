/*
 * Minimal chip group state that ChipCheckListener queries: check always reports a change, uncheck
 * reports one unless selection is required, and notifyCheckedChanged does nothing.
 */
package app.checkable;

import com.google.android.material.chip.Chip;

/**
 * The group of a chip as ChipCheckListener uses it: whether a checked chip must stay checked, and
 * whether checking or unchecking a chip changed the selection.
 */
public final class CheckGroup
{
  /**
   * False by default, so an uncheck counts as a change until a caller sets it.
   */
  public boolean selectionRequired = false;

  /** True if checking pChip changed the selection. */
  public boolean check(final Chip pChip)
  {
    return true;
  }

  /** True if unchecking pChip changed the selection; with pSelectionRequired it stays checked. */
  public boolean uncheck(final Chip pChip, final boolean pSelectionRequired)
  {
    return !pSelectionRequired;
  }

  public void notifyCheckedChanged()
  {
  }
}
