/*
 * Decides whether a recurring time window is open at a given moment. The window is described by an
 * RFC 5545 RRULE string plus a Range of start and end times. isActiveAt checks the occurrence on
 * the given day and on the day before, so windows that run past midnight still count. isActiveOn
 * walks the rule's occurrences from the series start until one reaches or passes the target day.
 * isWithinTimeWindow then moves the Range start onto that day and keeps its length. Other helpers
 * test a plain "HH:mm" range against now and parse a DTSTART value. An invalid rule yields false,
 * and an unparseable DTSTART yields null.
 */
package com.melrizo.player.util;

import com.melrizo.player.vo.Range;

import app.series.Series;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.dmfs.jems.iterable.decorators.Truncated;
import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public abstract class ScheduleRecurrenceUtil {

    /**
     * A window that runs through midnight is still open after it, in the tail of the day before's
     * occurrence.
     */
    public static boolean isActiveAt(String recurrenceValue, long startDate, long dateInMills, Range timeRange) {
        // The day before is found with Calendar in the default zone. It is passed as the day whose
        // occurrence is checked, while dateInMills stays the moment being tested.
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(dateInMills);
        dayBefore.add(Calendar.DATE, -1);
        // Example: a daily 22:00–02:00 window checked at 01:00 Tuesday. Tuesday's occurrence
        // starts at 22:00 Tuesday, so it fails. Monday's occurrence covers 22:00 Monday to 02:00
        // Tuesday, so it succeeds.
        return isActiveOn(recurrenceValue, startDate, dateInMills, dateInMills, timeRange)
                || isActiveOn(recurrenceValue, startDate, dayBefore.getTimeInMillis(), dateInMills, timeRange);
    }

    /**
     * Whether the occurrence on the day of dayInMills, if there is one, covers dateInMills.
     */
    private static boolean isActiveOn(String recurrenceValue, long startDate, long dayInMills, long dateInMills, Range timeRange) {
        try {
            // Removes the "RRULE:" prefix so RecurrenceRule receives bare rule text such as
            // "FREQ=DAILY;COUNT=1".
            recurrenceValue = recurrenceValue.replaceAll("RRULE:" ,"");

            RecurrenceRule rule = new RecurrenceRule(recurrenceValue);

            DateTime checkedDateTime = new DateTime(TimeZone.getDefault(), dayInMills);

            Integer count = rule.getCount();
            // A single daily occurrence skips the series walk. needUpdateDate is false, so the
            // Range keeps its own date and both calls from isActiveAt test the same span.
            if (count != null && count == 1 && rule.getFreq() == Freq.DAILY)
                return isWithinTimeWindow(dateInMills, dayInMills, timeRange.startDate, timeRange.endDate, false);

            // Finite or not, the occurrences are walked from the start date.
            DateTime ruleStartTime = new DateTime(TimeZone.getDefault(), startDate);
            Series series = new Series(ruleStartTime, rule);
            // Returns false as soon as an occurrence lands on a later calendar day than the
            // checked one. The window is tested on the first occurrence that shares the checked
            // day. If the series ends first, the result is false.
            for (DateTime dateTime : series) {
                if (isAfter(checkedDateTime, dateTime)) {
                    return false;
                } else if (isSameDay(dateTime, checkedDateTime)) {
                    return isWithinTimeWindow(dateInMills, dayInMills, timeRange.startDate, timeRange.endDate, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private static boolean isWithinTimeWindow(long dateInMills, long dayInMills, String startDate, String endDate, boolean needUpdateDate) {
        // The window counts as closed if either end parses to zero or less, or if the end is not
        // after the start.
        long startTime = DateUtils.parseMillis(startDate);
        long endTime = DateUtils.parseMillis(endDate);

        long dif = endTime - startTime;
        if(startTime > 0 && endTime>0 && dif > 0 ) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(dateInMills);

            Calendar startDateTime = Calendar.getInstance();
            startDateTime.setTimeInMillis(startTime);
            // Only the year, month and date are moved; the time of day stays. The end is start
            // plus the original span, so a 4-hour window stays 4 hours even when it crosses
            // midnight.
            if(needUpdateDate) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(dayInMills);
                startDateTime.set(Calendar.YEAR, day.get(Calendar.YEAR));
                startDateTime.set(Calendar.MONTH, day.get(Calendar.MONTH));
                startDateTime.set(Calendar.DATE, day.get(Calendar.DATE));
            }

            Calendar endDateTime = Calendar.getInstance();
            endDateTime.setTimeInMillis(startDateTime.getTimeInMillis()+dif);

            // The start is inclusive and the end exclusive.
            return  currentDate.compareTo( startDateTime) >= 0 && currentDate.before(endDateTime);
        }
        return false;
    }


    /**
     * Builds a series that starts now, keeps only its first occurrence, and reports whether that
     * occurrence falls on the same weekday as now. Only InvalidRecurrenceRuleException is caught
     * here.
     */
    public static boolean hasOccurrenceNow(String recurrenceValue) {
            try {
                recurrenceValue = recurrenceValue.replaceAll("RRULE:" ,"");
                RecurrenceRule rule = new RecurrenceRule(recurrenceValue);

                DateTime nowStartDate = new DateTime(TimeZone.getDefault(), System.currentTimeMillis());
                Series series = new Series(nowStartDate, rule);

                Truncated<DateTime> s2 = new Truncated<>(1, series);
                for (DateTime dateTime : s2) {
                    if (dateTime.getDayOfWeek() == nowStartDate.getDayOfWeek())
                        return true;
                }

            } catch (InvalidRecurrenceRuleException e) {
                e.printStackTrace();
            }
        return false;
    }


    /**
     * Both ends are "HH:mm" times on today's date. If start is before end, now must fall in
     * [start, end). Otherwise the range wraps midnight, so 22:00–06:00 accepts both 23:00 and
     * 05:00. Equal ends take the wrap branch and match any time. A value without exactly one colon
     * gives false, while non-numeric parts throw NumberFormatException.
     */
    public static boolean isNowInTimeRange(String startTime, String endTime) {
        Date now = new Date();
        Date start = parseTimeOfDay(startTime);
        Date end = parseTimeOfDay(endTime);

        return start != null && end != null && (start.before(end) ? now.compareTo(start) >= 0 && now.compareTo(end) < 0
                : now.compareTo(start) >= 0 || now.compareTo(end) < 0);
    }


    public static Date parseStartDate(String dtStartValue) {

        // Removes the "DTSTART:" prefix, then expects a yyyyMMdd'T'HHmmss form followed by Z. The
        // quoted 'Z' is matched as literal text, so the time is read in the formatter's default
        // time zone.
        dtStartValue = dtStartValue.replace("DTSTART:","");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        try {
            Date parsedDate =  inputFormat.parse(dtStartValue);
            return parsedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static boolean isSameDay(DateTime dateTime1,DateTime  dateTime2) {
        return  (dateTime1.getYear() == dateTime2.getYear() &&
                 dateTime1.getMonth() == dateTime2.getMonth() &&
                 dateTime1.getDayOfMonth() == dateTime2.getDayOfMonth());
    }

    /**
     * Returns today's date at the given hour and minute. Any input without exactly one colon
     * returns null.
     */
    private static Date parseTimeOfDay(String value) {
        String[] split = value.split(":");
        if (split.length == 2) {
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(split[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }
        return null;
    }

    /**
     * Compares calendar days only, ignoring time of day. Returns true when dateTime's day is later
     * than checkedDateTime's.
     */
    private static boolean isAfter(DateTime checkedDateTime, DateTime dateTime) {
        if (dateTime.getYear() > checkedDateTime.getYear()) {
            return true;
        } else if (dateTime.getYear() == checkedDateTime.getYear()) {
            if (dateTime.getMonth() > checkedDateTime.getMonth()) {
                return true;
            } else if (dateTime.getMonth() == checkedDateTime.getMonth()) {
                if (dateTime.getDayOfMonth() > checkedDateTime.getDayOfMonth()) {
                    return true;
                }
            }
        }
        return false;
    }
}
