/*
 * A WorkManager watchdog that brings the app back when none of its activities has started.
 * Scheduling enqueues a unique periodic request and a unique one-time backup request, and every
 * run that gets past the cancel check schedules both again. A run may send the device home and ask
 * App for a refresh, limited to five recoveries in a 100-second window. The window start, count
 * and max flag live in SharedPreferences, so the limit holds across process restarts. The static
 * cancel flag lets cancelWork stop runs in the same process, and requestWork clears it.
 */
package com.melrizo.player.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrizo.player.App;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Worker that recovers the app after a crash
@SuppressLint("ApplySharedPref")
public class AppRecoverWorker extends Worker {
    /**
     * Shared by every worker instance in the process. It is not persisted, so after a restart it
     * is false again until cancelWork sets it.
     */
    private static final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    private final SharedPreferences preferences;

    public AppRecoverWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // Every setter below writes with commit(), which blocks until the value is written; the
        // SuppressLint on the class covers that.
        preferences = context.getSharedPreferences("AppRecoverWorker", Context.MODE_PRIVATE);
    }

    // PREF_KEY_RECOVER_MAX = false; Can recover
    // PREF_KEY_RECOVER_MAX = true; Recover max limitation is made
    // PREF_KEY_RECOVER_COUNT = recover count;
    // PREF_KEY_RECOVER_TIME = start time to recover;

    private void setMaxReached(boolean maxReached) {
        preferences.edit().putBoolean("PREF_KEY_RECOVER_MAX", maxReached).commit();
    }

    private void setRecoverTime(long time) {
        preferences.edit().putLong("PREF_KEY_RECOVER_TIME", time).commit();
    }

    /**
     * Example within one window: runs one to five store counts 1 to 5 and return true. The sixth
     * finds count 5, sets the max flag and returns false. The next run sees the flag, takes the
     * reset branch and starts a new window at count 1.
     */
    private boolean attemptRecovery() {
        long recoverTime = getRecoverTime();
        int recoverCount = getRecoverCount();

        long currentTimeStamp = System.currentTimeMillis();
        boolean maxReached = isMaxReached();

        // A run more than 100 s after the window start, or one after the max was hit, starts a new
        // window.
        if (System.currentTimeMillis() - recoverTime <= 100 * 1000 && !maxReached) {
            if (recoverCount < 5) {
                recoverCount++;
            } else {
                setMaxReached(true);
                // Returns before the writes below, so the window start and count stay as they
                // were.
                return false;
            }
        } else {
            recoverTime = currentTimeStamp;
            recoverCount = 1;
        }

        setRecoverTime(recoverTime);
        setRecoverCount(recoverCount);
        setMaxReached(false);

        return true;
    }

    /**
     * Cancels both unique names that scheduleWork enqueues, and sets the flag so a run already in
     * progress fails instead of rescheduling.
     */
    public static void cancelWork(Context context) {
        Logger.log("AppRecoverWorker::cancelWork");
        cancelRequested.set(true);

        WorkManager.getInstance(context).cancelUniqueWork("RecoverAppWorker");
        WorkManager.getInstance(context).cancelUniqueWork("BackupRecoverAppWorker");
    }

    private int getRecoverCount() {
        return preferences.getInt("PREF_KEY_RECOVER_COUNT", 0);
    }

    private boolean isMaxReached() {
        return preferences.getBoolean("PREF_KEY_RECOVER_MAX", false);
    }

    private long getRecoverTime() {
        return preferences.getLong("PREF_KEY_RECOVER_TIME", 0);
    }

    /**
     * Any context other than App yields false, so doWork skips recovery and only reschedules.
     */
    private boolean isActivityNotStarted(Context context) {
        if (context instanceof App) {
            return App.getInstance().isActivityNotStarted();
        }

        return false;
    }

    /**
     * CANCEL_AND_REENQUEUE and REPLACE make each call replace the existing periodic and backup
     * work instead of adding to it.
     */
    private static void scheduleWork(Context context, int delayInSeconds) {
        final Data data = new Data.Builder()
                .putBoolean("IS_BACKUP_DATA", false)
                .build();

        // 900000 ms is a 15-minute period.
        PeriodicWorkRequest watchdogWorkRequest = new PeriodicWorkRequest.Builder(AppRecoverWorker.class, 900000L, TimeUnit.MILLISECONDS)
                .setInitialDelay(delayInSeconds, TimeUnit.SECONDS)
                .setInputData(data)
                .build();

        final Data inputData = new Data.Builder()
                .putBoolean("IS_BACKUP_DATA", true)
                .build();

        // The backup starts 60 s after the periodic request's first run, for example 70 s with the
        // default 10 s delay.
        OneTimeWorkRequest watchdogOneTimeRequest = new OneTimeWorkRequest.Builder(AppRecoverWorker.class)
                .setInitialDelay(delayInSeconds + 60, TimeUnit.SECONDS)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "RecoverAppWorker",
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                watchdogWorkRequest);

        WorkManager.getInstance(context).enqueueUniqueWork(
                "BackupRecoverAppWorker",
                ExistingWorkPolicy.REPLACE,
                watchdogOneTimeRequest);
    }

    /**
     * Clears the flag first; otherwise a cancel made earlier in this process would make every new
     * run fail.
     */
    public static void requestWork(Context context) {
        Logger.log("AppRecoverWorker::requestWork");
        cancelRequested.set(false);

        scheduleWork(context, 10);
    }

    private void performRecovery(Context context) {
        if (!AppUtils.isOverlayAllowed(context)) {
            return;
        }

        // Nothing happens unless overlay permission is granted, but the attempt still counts
        // toward the limit.
        DeviceUtils.goHome(context);
        App.getInstance().scheduleRefresh(1);
    }

    @Override
    public Result doWork() {
        // Fails without rescheduling, so a cancelled chain does not restart itself.
        if (isStopped() || cancelRequested.get()) {
            return Result.failure();
        }

        try {
            boolean isBackupData = getInputData().getBoolean("IS_BACKUP_DATA", false);
            Context context = getApplicationContext();

            int time = 10;
            // Recovery is tried only when the application context is the App and none of its
            // activities has started. Backup runs never try it.
            if (!isBackupData && isActivityNotStarted(context)) {
                boolean recover = attemptRecovery();
                if (!recover) {
                    // After the limit is hit, the next runs are pushed back 600 s. By then the max
                    // flag makes attemptRecovery start a new window.
                    time = 60 * 10; // 10 mins
                } else {
                    performRecovery(context);
                }
            }

            // Backup runs reschedule as well, so either request keeps the chain alive.
            scheduleWork(context, time);

            return Result.success();
        } catch (Exception e) {
            // Any exception ends the chain, because scheduleWork is not reached.
            return Result.failure();
        }
    }

    private void setRecoverCount(int count) {
        preferences.edit().putInt("PREF_KEY_RECOVER_COUNT", count).commit();
    }

}
