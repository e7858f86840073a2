package app.checkable;

/**
 * A view that can be checked, such as a chip.
 */
public interface CheckableView
{
  /**
   * Told when a checkable view of type T is checked or unchecked (ChipCheckListener tells its group itself).
   */
  interface OnCheckedListener<T>
  {
  }
}
