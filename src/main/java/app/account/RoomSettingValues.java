package app.account;

import app.util.HexUtils;

/**
 * A room's values: the set temperature (A0) in type, the window-open sensitivity and duration (A5)
 * in high and low, the temperature offset (A2) in hour and the measured temperature in flag. Built
 * from an hour alone, it formats that hour as a time.
 */
public final class RoomSettingValues {
    public int type;
    public int high;
    public int low;
    public int hour;
    public int flag;

    /**
     * typeHex and hourHex are parsed as base 16 and throw NumberFormatException when invalid. A
     * pairHex that is not exactly 4 chars leaves high and low at 0.
     */
    public RoomSettingValues(String typeHex, String pairHex, String hourHex) {
        high = 0;
        low = 0;
        flag = 255;
        type = Integer.parseInt(typeHex, 16);
        if(pairHex.length() == 4) {
            high = HexUtils.parsePair(pairHex)[0];
            low = HexUtils.parsePair(pairHex)[1];
        }
        hour = Integer.parseInt(hourHex, 16);
    }

    /**
     * 255 means unset and prints "--"; values under 10 get a leading zero, e.g. 7 gives "07".
     */
    public final String hourPrefix() {
        return (hour != 255
                        ? hour < 10 ? "0".concat(String.valueOf(hour)) : String.valueOf(hour)
                        : "--")
                + ":";
    }

    /**
     * flag becomes 0 here instead of the 255 set by the parsing constructor.
     */
    public RoomSettingValues(int hour) {
        this.hour = hour;
        flag = 0;
    }

    /**
     * Examples: 5 gives "05.", 12 gives "12.", 255 gives "--.".
     */
    public static String formatDatePart(int value) {
        return value != 255
                ? value < 10 ? String.format("0%s.", Integer.valueOf(value)) : String.format("%s.", Integer.valueOf(value))
                : "--.";
    }

    public final String pairHex() {
        return HexUtils.padHex(Integer.toHexString(high)) + HexUtils.padHex(Integer.toHexString(low));
    }

    public final String timeText() {
        // Minutes always show "00", or "--" when hour is 255.
        if(hour != 255) {
            return "" + hourPrefix() + "00";
        }
        return "" + hourPrefix() + "--";
    }
}
