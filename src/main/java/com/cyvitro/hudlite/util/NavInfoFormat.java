/*
 * Turns seconds and metres into short Chinese strings.
 */
package com.cyvitro.hudlite.util;

/**
 * Formats a route's duration and length for the route panel.
 */
public class NavInfoFormat {
    /** Seconds, e.g. 4500 gives "1小时15分钟" and 90 gives "2分钟" (minutes rounded up). */
    public static String getTime(int seconds) {
        // Adding 59 rounds up: 61 seconds gives 2 minutes, 60 gives 1, and 0 gives "0分钟".
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        // Whole hours drop the minute part, e.g. 3600 gives "1小时".
        return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
    }

    /** Metres, e.g. 800 gives "800米" and 12345 gives "12.3公里". */
    public static String getDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // Locale.US keeps a dot as the decimal separator; 1000 gives "1.0公里".
        return String.format(java.util.Locale.US, "%.1f公里", meters / 1000f);
    }
}
