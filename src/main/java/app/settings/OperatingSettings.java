/*
 * Tracks the operating flags in two ways: booleans for the current state, which parse reads from
 * hex, and the pending change masks a and b, which markChanged builds from those booleans. A
 * caller flips a boolean and then calls markChanged with that setting's number, so the change
 * lands in the right mask.
 */
package app.settings;

import app.util.HexUtils;

/**
 * The operating flags of a room's thermostats (command A3). The thermostat reports them (and the
 * room stores them) as two bytes: the flags that are on, then a byte c kept as it is. Bit 0x04 is
 * the key lock, 0x01 daylight saving, 0x20 manual mode, 0x02 the rotated display.
 *
 * A change is sent as five bytes: a (flags to switch on), b (flags to switch off), then three zero
 * bytes. markChanged collects each change in a or b.
 */
public final class OperatingSettings
{
  public static final int LOCK = 0x04;
  public static final int DAYLIGHT_SAVING = 0x01;
  public static final int MANUAL = 0x20;
  public static final int ROTATE = 0x02;

  public int a;
  public int b;
  public int c;

  public boolean keyLock;
  public boolean daylightSaving;
  public boolean manual;
  public boolean displayRotated;

  public OperatingSettings(final String pHex)
  {
    parse(pHex);
  }

  /**
   * Takes the flags of a reported or stored value; a first byte of 0xFF (unknown) or text that is
   * not hex leaves them as they are.
   */
  public final void parse(final String pHex)
  {
    if (pHex == null || pHex.length() < 2 || !HexUtils.isHex(pHex.substring(0, 2)))
    {
      return;
    }
    // Only the first two hex digits hold the flags. For example, "25" turns on key lock, daylight
    // saving and manual (0x04 | 0x01 | 0x20) and turns rotation off.
    final int flags = Integer.parseInt(pHex.substring(0, 2), 16);
    if (flags != 0xFF)
    {
      this.keyLock = (flags & LOCK) != 0;
      this.daylightSaving = (flags & DAYLIGHT_SAVING) != 0;
      this.manual = (flags & MANUAL) != 0;
      this.displayRotated = (flags & ROTATE) != 0;
    }
    // c changes only when a valid second byte is present; otherwise it keeps its previous value,
    // which starts at 0.
    if (pHex.length() >= 4 && HexUtils.isHex(pHex.substring(2, 4)))
    {
      this.c = Integer.parseInt(pHex.substring(2, 4), 16);
    }
  }

  /**
   * Records the change of one setting (1 key lock, 2 daylight saving, 3 manual, 4 rotated display)
   * for the next A3 command.
   */
  public final void markChanged(final int pFlag)
  {
    final boolean on;
    final int bit;
    switch (pFlag)
    {
      case 1:
        on = this.keyLock;
        bit = LOCK;
        break;
      case 2:
        on = this.daylightSaving;
        bit = DAYLIGHT_SAVING;
        break;
      case 3:
        on = this.manual;
        bit = MANUAL;
        break;
      case 4:
        on = this.displayRotated;
        bit = ROTATE;
        break;
      default:
        // An unknown setting number leaves both masks unchanged.
        return;
    }
    // Each change sets the bit in one mask and clears it in the other, so only the latest state of
    // a setting is sent. For example, locking and then unlocking leaves 0x04 in b and not in a.
    if (on)
    {
      this.a |= bit;
      this.b &= ~bit;
    }
    else
    {
      this.b |= bit;
      this.a &= ~bit;
    }
  }
}
