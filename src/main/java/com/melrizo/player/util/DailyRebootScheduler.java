/*
 * Schedules a single device reboot at a time of day taken from AppPreferences. It uses an RxJava
 * Single.timer, observes the result on the scheduler from ApiService, and then calls
 * SystemControl.rebootDevice. start reads the stored settings and calls scheduleNextReboot. That
 * method disposes any pending timer first, so rebootTimer holds at most one. Scheduling happens
 * only when AppUtils.isOverlayAllowed is true for the context. The timer fires once, and this
 * class does not reschedule after it fires.
 */
package com.melrizo.player.util;

import android.content.Context;

import com.melrizo.player.App;

import api.ApiService;
import app.device.AppPreferences;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyRebootScheduler {
    /**
     * Used only for getScheduler, which decides the thread the reboot callback runs on.
     */
    private final ApiService appSchedulers;
    private final Context context;
    private final AppPreferences settingsStore;
    private Disposable rebootTimer;

    public DailyRebootScheduler() {
        App app = App.getInstance();
        context = app.getApplicationContext();
        this.settingsStore = app.preferences;
        appSchedulers = app.apiService;
    }




    /**
     * Returns the milliseconds until the first hour:minute that lies at least
     * maxTimeOfDayUpdatesMills from now. Example: now 02:00, reboot 03:00, max 23h. The gap is 1h,
     * so 22h remain. fullDays is 0 and the remainder is positive, so one day is added and the
     * delay becomes 25h. With max 0 the remainder is negative and no days are added.
     */
    private long computeDelayMillis(int rebootHour, int rebootMinute, long maxTimeOfDayUpdatesMills) {

        Calendar nextFire = Calendar.getInstance();
        Calendar scheduledFire = Calendar.getInstance();
        scheduledFire.set(Calendar.HOUR_OF_DAY, rebootHour);
        scheduledFire.set(Calendar.MINUTE, rebootMinute);
        scheduledFire.set(Calendar.SECOND, 0);
        scheduledFire.set(Calendar.MILLISECOND, 0);
        // A time exactly equal to now is kept. Only earlier times move to tomorrow.
        if (scheduledFire.before(nextFire)) {
            scheduledFire.add(Calendar.DATE, 1);
        }

        long getTimeBetweenWithRandomUpdatesInMill = maxTimeOfDayUpdatesMills - (scheduledFire.getTimeInMillis() - nextFire.getTimeInMillis());
        if(getTimeBetweenWithRandomUpdatesInMill > 0) {
            int fullDays = (int) (getTimeBetweenWithRandomUpdatesInMill / (24 * 60 * 60 * 1000));
            // The remainder is below one day (86,400,000 ms), so it fits in an int.
            int reminingMills = (int)(getTimeBetweenWithRandomUpdatesInMill % (24 * 60 * 60 * 1000));
            scheduledFire.add(Calendar.DATE, reminingMills > 0 ? fullDays + 1 : fullDays);
        }

        return scheduledFire.getTimeInMillis() - nextFire.getTimeInMillis();
    }

    /**
     * tick is the timer's value (0L). It is only there to match the Consumer<Long> signature.
     */
    private void rebootDevice(Long tick) {
        SystemControl.rebootDevice(context);
    }

    private void scheduleAt(int rebootHour, int rebootMinute, long maxTimeOfRandomUpdatesMills) {
        // The delay is computed once, at scheduling time. The Disposable is kept so stop can
        // cancel it.
        rebootTimer = Single.timer(computeDelayMillis(rebootHour, rebootMinute, maxTimeOfRandomUpdatesMills), TimeUnit
                .MILLISECONDS).observeOn(appSchedulers.getScheduler()).subscribe(this::rebootDevice);
    }


    public String[] getRebootTimeParts() {
        String reboot = settingsStore.getAlarmTime();
        return splitTime(reboot);
    }

    /**
     * Expects "HH:mm"; "03:30" gives ["03", "30"].
     */
    public String[] splitTime(String reboot) {
        return reboot.split(":");
    }


    /**
     *  Schedules the next reboot from the stored settings
     */
    public void start() {
        boolean customRebootTimeUse = settingsStore.isAlarm();
        String rebootTime = settingsStore.getAlarmTime();
        scheduleNextReboot(customRebootTimeUse, rebootTime);
    }


    public void scheduleNextReboot(boolean customRebootTimeUse, String rebootTime) {
        // Cancels first, so rescheduling replaces the pending timer instead of adding a second
        // one.
        stop();
        if (AppUtils.isOverlayAllowed(context)) {
            // Defaults to 03:00 with no minimum delay when nothing parses.
            int rebootHour = 3;
            int rebootMinute = 0;
            long maxTimeOfRandomUpdatesMills = 0;
            if (customRebootTimeUse) {
                String[] parts = splitTime(rebootTime);
                // The hour is assigned before the minute is parsed. So "4" sets hour 4, then
                // parts[1] throws and is caught, leaving the reboot at 4:00.
                try {
                    rebootHour = Integer.parseInt(parts[0]);
                    rebootMinute = Integer.parseInt(parts[1]);
                } catch (Exception e) {
                    // ignore and use default
                }
            } else {
                // Without a custom time the minute stays 0. If the hour parses but the duration
                // does not, the parsed hour is kept and 23 hours is used.
                long maxSyncTime = 23;
                try {
                    rebootHour = Integer.parseInt(settingsStore.getDayRestartHour());
                    maxSyncTime = Integer.parseInt(settingsStore.getForceRestartDuration());
                } catch (Exception e) {
                }
                // maxSyncTime is a long, so the multiplication is done in long. 23h gives
                // 82,800,000 ms.
                maxTimeOfRandomUpdatesMills = (maxSyncTime)*60*60*1000;
            }
            scheduleAt(rebootHour, rebootMinute, maxTimeOfRandomUpdatesMills);
        }
    }


    /**
     * With no timer pending this does nothing, so it can be called repeatedly.
     */
    public void stop() {
        if(rebootTimer != null) {
            rebootTimer.dispose();
            rebootTimer = null;
        }
    }

}
