/*
 * Holds a room's thermostat values read from hex fields and turns them back into hex and display
 * text. The parsing constructor reads the set temperature and hour as base-16 numbers and the
 * window sensitivity and duration from a four-character pair. pairHex writes that pair out again,
 * while hourPrefix, timeText and formatDatePart render times in which 255 stands for an unset
 * value.
 */
package app.account;

import app.util.HexUtils;

public final class RoomSettingValues {
    public int setTemperature;
    public int windowSensitivity;
    public int windowDuration;
    public int hour;
    public int measuredTemperature;

    /**
     * typeHex and hourHex are parsed as base 16 and throw NumberFormatException when invalid. A
     * pairHex that is not exactly 4 chars leaves windowSensitivity and windowDuration at 0.
     */
    public RoomSettingValues(String typeHex, String pairHex, String hourHex) {
        windowSensitivity = 0;
        windowDuration = 0;
        // 255 is the same unset value the formatters print as dashes.
        measuredTemperature = 255;
        // For example typeHex "2A" gives 42.
        setTemperature = Integer.parseInt(typeHex, 16);
        // The pair is parsed twice, once for each half; any other length keeps both at 0.
        if(pairHex.length() == 4) {
            windowSensitivity = HexUtils.parsePair(pairHex)[0];
            windowDuration = HexUtils.parsePair(pairHex)[1];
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
     * measuredTemperature becomes 0 here instead of the 255 set by the parsing constructor.
     */
    public RoomSettingValues(int hour) {
        this.hour = hour;
        measuredTemperature = 0;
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
        // Integer.toHexString writes lowercase digits without padding, e.g. 10 gives "a", before
        // HexUtils.padHex sees each half.
        return HexUtils.padHex(Integer.toHexString(windowSensitivity)) + HexUtils.padHex(Integer.toHexString(windowDuration));
    }

    public final String timeText() {
        // Minutes always show "00", or "--" when hour is 255.
        if(hour != 255) {
            // For example hour 7 gives "07:00" and hour 255 gives "--:--".
            return "" + hourPrefix() + "00";
        }
        return "" + hourPrefix() + "--";
    }
}
