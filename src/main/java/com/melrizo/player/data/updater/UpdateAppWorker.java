/*
 * Runs an update check as a chain of one-time WorkManager jobs. Each run reads its schedule from
 * its input data, checks for an update, shows the returned message as a notification, and then
 * enqueues the next run with the same schedule, whether the check succeeded or failed.
 * enqueueUpdate works out the first delay from the schedule type and replaces any pending job
 * under one unique name. cancelWork cancels that job and sets a static flag that makes a run
 * starting afterwards fail without rescheduling.
 */
package com.melrizo.player.data.updater;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.rxjava3.RxWorker;

import updater.AppUpdater;

import com.melrizo.player.util.AppNotifier;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.AutoUpdate;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateAppWorker extends RxWorker {
  /**
   * Shared by every instance in the process. cancelWork sets it and enqueueUpdate clears it, so
   * only an explicit cancel with no later enqueue stops the chain.
   */
  private static final AtomicBoolean cancelled = new AtomicBoolean(false);
  private final AppUpdater updateService;

  public UpdateAppWorker(Context context, WorkerParameters parameters) {
    super(context, parameters);
    updateService = new AppUpdater(context);
  }

  @Override
  public Single<ListenableWorker.Result> createWork() {
    // Returning here skips doFinally, so no next run is enqueued and the chain ends.
    if (isStopped() || cancelled.get()) return Single.just(ListenableWorker.Result.failure());
    // The keys match those written in buildWorkRequest. A missing key reads as 0, which gives type
    // 0 with everyHour 0, and that resolves to the default interval.
    Context context = getApplicationContext();
    //get param
    AutoUpdate autoUpdate = new AutoUpdate(getInputData().getInt("type", 0),
            getInputData().getInt("everyHour", 0),
            getInputData().getInt("everydayHour", 0),
            getInputData().getInt("everydayMinute", 0));

    // doFinally re-enqueues on success, error or disposal. onErrorReturn turns a failed check into
    // a failure result instead of an error signal.
    return updateService.checkForUpdate(context, "45.17.26")
            .doOnSuccess(message -> showMessage(context, message))
            .doFinally(() -> rescheduleUpdate(context, autoUpdate))
            .map(UpdateAppWorker::toSuccessResult)
            .onErrorReturn(UpdateAppWorker::toFailureResult);
  }

  private static void showMessage(Context context, String message) {
    AppNotifier.notifyUpdate(context, message);
  }

  private static void rescheduleUpdate(Context context, AutoUpdate autoUpdate) {
    enqueueUpdate(context, autoUpdate);
  }

  private static ListenableWorker.Result toSuccessResult(String result) {
    return ListenableWorker.Result.success();
  }

  private static ListenableWorker.Result toFailureResult(Throwable throwable) {
    return ListenableWorker.Result.failure();
  }


  /**
   * Type 2 cancels instead of scheduling. Because of REPLACE, a new request displaces any pending
   * one, so at most one request under this name waits at a time.
   */
  public static void enqueueUpdate(Context context, AutoUpdate autoUpdate) {
    //auto update off
    if (autoUpdate.type == 2) {
      cancelWork(context);
      return;
    }

    Logger.log("UpdateAppWorker::requestWork");
    // Cleared before enqueueing so the new run is not refused by the check in createWork.
    cancelled.set(false);

    OneTimeWorkRequest request = buildWorkRequest(autoUpdate);
    WorkManager.getInstance(context)
            .enqueueUniqueWork("UpdateAppWorker", ExistingWorkPolicy.REPLACE, request);
  }

  public static void cancelWork(Context context) {
    Logger.log("UpdateAppWorker::cancelWork");
    cancelled.set(true);
    WorkManager.getInstance(context).cancelUniqueWork("UpdateAppWorker");
  }

  private static long computeDelayMillis(AutoUpdate autoUpdate) {
    // Type 0 waits until the next hour that is a multiple of everyHour, on the hour. With
    // everyHour 4 at 13:20 this gives 40 + 2*60 = 160 minutes, so 16:00, or 9,600,000 ms. An
    // unset everyHour of 0 takes the default.
    if (autoUpdate.type == 0) {
      int everyHour = autoUpdate.everyHour > 0 ? autoUpdate.everyHour : AutoUpdate.EVERY_HOUR_DEFAULT;
      Calendar calendar = Calendar.getInstance();
      int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
      int currentMinute = calendar.get(Calendar.MINUTE);

      int nextHourMinute = 60 - currentMinute;
      // If the current hour is already a multiple, the whole period is waited. At 12:20 with
      // everyHour 4, hoursRemaining is 3, so the delay is 40 + 180 = 220 minutes and the run lands
      // at 16:00.
      int hoursRemaining = (everyHour - currentHour % everyHour) - 1;
      if (hoursRemaining > 0) {
        nextHourMinute = (hoursRemaining * 60) + nextHourMinute;
      }

      return nextHourMinute * 60 * 1000L;
    } else if (autoUpdate.type == 1) {
      // Type 1 targets everydayHour:everydayMinute today at second zero, moved 24 hours ahead if
      // that moment has passed. At 18:00 with 07:30 set, the delay is 13.5 hours, or 48,600,000
      // ms. A target equal to now gives 0.
      Calendar now = Calendar.getInstance();

      Calendar nextUpdate = Calendar.getInstance();
      nextUpdate.set(Calendar.HOUR_OF_DAY, autoUpdate.everydayHour);
      nextUpdate.set(Calendar.MINUTE, autoUpdate.everydayMinute);
      nextUpdate.set(Calendar.SECOND, 0);
      nextUpdate.set(Calendar.MILLISECOND, 0);

      if (nextUpdate.before(now)) {
        nextUpdate.add(Calendar.HOUR_OF_DAY, 24);
      }

      return nextUpdate.getTimeInMillis() - now.getTimeInMillis();
    } else {
      // Type 2 never gets here because enqueueUpdate returns first. Any other type throws out of
      // enqueueUpdate.
      throw new RuntimeException("Not support auto update type " + autoUpdate.type);
    }
  }

  /**
   * The schedule travels in the input data so each run can rebuild the next request. The network
   * constraint can hold a run past its delay.
   */
  private static OneTimeWorkRequest buildWorkRequest(AutoUpdate autoUpdate) {
    Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

    Data inputData = new Data.Builder()
            .putInt("type", autoUpdate.type)
            .putInt("everyHour", autoUpdate.everyHour)
            .putInt("everydayHour", autoUpdate.everydayHour)
            .putInt("everydayMinute", autoUpdate.everydayMinute)
            .build();

    long delayMillis = computeDelayMillis(autoUpdate);
    Logger.log("UpdateAppWorker::getWorkRequest " + delayMillis);

    return new OneTimeWorkRequest.Builder(UpdateAppWorker.class)
            .setConstraints(constraints)
            .setInputData(inputData)
            .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
            .build();
  }
}
