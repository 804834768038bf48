package com.melrizo.player.vo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Trigger rules match only inside their hours and on the days of their recurrence, in the
 * screen's own time zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TriggerRuleTest {
    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private final TimeZone zone = TimeZone.getDefault();
    private String today;
    private String tomorrow;

    @Before
    public void farFromUtc() {
        // A zone whose day differs from the day in UTC right now.
        TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .get(Calendar.HOUR_OF_DAY) >= 12 ? "Etc/GMT-14" : "Etc/GMT+12"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        today = DAYS[day - 1];
        tomorrow = DAYS[day % 7];
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void triggerRuleMatchesInsideItsHoursOnItsDays() {
        // Hours through midnight that hold now: from an hour ago until two hours ago.
        assertTrue(rule(hoursFromNow(-1), hoursFromNow(-2), "RRULE:FREQ=WEEKLY;BYDAY=" + today).isMatch());
        assertFalse(rule(hoursFromNow(1), hoursFromNow(2), "RRULE:FREQ=WEEKLY;BYDAY=" + today).isMatch());
        assertFalse(rule(hoursFromNow(-1), hoursFromNow(-2), "RRULE:FREQ=WEEKLY;BYDAY=" + tomorrow).isMatch());
    }

    private static TriggerRule rule(String startTime, String endTime, String rrule) {
        TriggerRule rule = new TriggerRule();
        rule.startTime = startTime;
        rule.endTime = endTime;
        rule.rrule = rrule;
        return rule;
    }

    private static String hoursFromNow(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        return String.format(Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }
}
