/*
 * A WorkManager worker whose doWork, run on a background thread, sleeps 100 ms and reports success
 * even if the sleep is interrupted.
 */
package com.melrizo.player.view.main;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PeriodicIntervalWorker extends Worker {
    public PeriodicIntervalWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ListenableWorker.Result.success();
    }
}
