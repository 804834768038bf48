package com.melrizo.player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the content server (ISO 8601 in UTC, with or without milliseconds) and the times the app
 * shows. A date that is null or can't be read counts as 0.
 */
public abstract class DateUtils {
    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long parseMillis(String date) {
        if (date != null) {
            for (String pattern : SERVER_FORMATS) {
                try {
                    return utcFormat(pattern).parse(date).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        return 0;
    }

    public static long toMillis(String date) {
        return parseMillis(date);
    }

    public static long parseDate(String date) {
        return parseMillis(date);
    }

    public static long parseTime(String date) {
        return parseMillis(date);
    }

    public static long parseTimeMillis(String date) {
        return parseMillis(date);
    }

    public static Long toTimestamp(String date) {
        return parseMillis(date);
    }

    /**
     * The current time as the server writes dates.
     */
    public static String currentDate() {
        return utcFormat(SERVER_FORMATS[0]).format(new Date());
    }

    /**
     * The device's local time with its offset from UTC.
     */
    public static String getDeviceTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String formatTimeMillis(long millis) {
        return formatTime(millis);
    }

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
