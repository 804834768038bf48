package com.melrizo.player.data.updater;

import M4.p_2;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.c_2;

import updater.AppUpdater;

import com.melrizo.player.util.AppNotifier;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.AutoUpdate;

import e0.h_2;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each run checks for an update, then calls rescheduleUpdate with the same settings, so the
 * schedule is a chain of single delayed requests.
 */
public class UpdateAppWorker extends RxWorker {
  /**
   * This is a process-wide flag, set by cancelWork and cleared by enqueueUpdate. A run that starts
   * after cancelWork returns failure without checking.
   */
  private static final AtomicBoolean cancelled = new AtomicBoolean(false);
  private final AppUpdater updateService;

  public UpdateAppWorker(Context context, WorkerParameters parameters) {
    super(context, parameters);
    updateService = new AppUpdater(context);
  }

  @Override
  public p_2<c_2.a_2> q() {
    if (j() || cancelled.get()) return p_2.q(c_2.a_2.a());
    // The settings are read back from the keys written in buildWorkRequest, so renaming a key on
    // one side breaks the next reschedule.
    Context context = a();
    //get param
    AutoUpdate autoUpdate = new AutoUpdate(g().i("type", 0),
            g().i("everyHour", 0),
            g().i("everydayHour", 0),
            g().i("everydayMinute", 0));

    return updateService.checkForUpdate(context, "45.17.26")
            .k(message -> showMessage(context, message))
            .h(() -> rescheduleUpdate(context, autoUpdate))
            .r(UpdateAppWorker::toSuccessResult)
            .u(UpdateAppWorker::toFailureResult);
  }

  private static void showMessage(Context context, String message) {
    AppNotifier.show(context, message);
  }

  private static void rescheduleUpdate(Context context, AutoUpdate autoUpdate) {
    enqueueUpdate(context, autoUpdate);
  }

  private static c_2.a_2 toSuccessResult(String result) {
    return c_2.a_2.c();
  }

  private static c_2.a_2 toFailureResult(Throwable throwable) {
    return c_2.a_2.a();
  }


  public static void enqueueUpdate(Context context, AutoUpdate autoUpdate) {
    //auto update off
    if (autoUpdate.type == 2) {
      cancelWork(context);
      return;
    }

    Logger.log("UpdateAppWorker::requestWork");
    // Cleared before enqueuing, so the new run is not skipped by the check in q.
    cancelled.set(false);

    h_2 request = buildWorkRequest(autoUpdate);
    // A unique name with REPLACE keeps at most one pending run, and a new call replaces any
    // pending one.
    WorkManager.h(context)
            .f("UpdateAppWorker", ExistingWorkPolicy.REPLACE, request);
  }

  public static void cancelWork(Context context) {
    Logger.log("UpdateAppWorker::cancelWork");
    cancelled.set(true);
    WorkManager.h(context).b("UpdateAppWorker");
  }

  private static long computeDelayMillis(AutoUpdate autoUpdate) {
    // Type 0 waits until the next hour that is a multiple of everyHour, on the hour. With
    // everyHour 4 at 13:20 this gives 40 + 2*60 = 160 minutes, so 16:00, or 9,600,000 ms. An
    // everyHour of 0 makes the modulo throw ArithmeticException.
    if (autoUpdate.type == 0) {
      Calendar calendar = Calendar.getInstance();
      int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
      int currentMinute = calendar.get(Calendar.MINUTE);

      int nextHourMinute = 60 - currentMinute;
      int hoursRemaining = (autoUpdate.everyHour - currentHour % autoUpdate.everyHour) - 1;
      if (hoursRemaining > 0) {
        nextHourMinute = (hoursRemaining * 60) + nextHourMinute;
      }

      return nextHourMinute * 60 * 1000L;
    } else if (autoUpdate.type == 1) {
      Calendar now = Calendar.getInstance();

      Calendar nextUpdate = Calendar.getInstance();
      nextUpdate.set(Calendar.HOUR_OF_DAY, autoUpdate.everydayHour);
      nextUpdate.set(Calendar.MINUTE, autoUpdate.everydayMinute);
      nextUpdate.set(Calendar.SECOND, 0);
      nextUpdate.set(Calendar.MILLISECOND, 0);

      // A time that has already passed today moves to tomorrow, so the delay is never negative.
      if (nextUpdate.before(now)) {
        nextUpdate.add(Calendar.HOUR_OF_DAY, 24);
      }

      return nextUpdate.getTimeInMillis() - now.getTimeInMillis();
    } else {
      // enqueueUpdate returns before reaching here for type 2, so only unknown types get this far.
      throw new RuntimeException("Not support auto update type " + autoUpdate.type);
    }
  }

  private static h_2 buildWorkRequest(AutoUpdate autoUpdate) {
    // Runs also wait for a connected network.
    e0.a_2 constraints = new e0.a_2.a_3()
            .b(NetworkType.CONNECTED)
            .a();

    // The settings travel with the request so that q can rebuild them and reschedule.
    androidx.work.b_2 inputData = new androidx.work.b_2.a_2()
            .f("type", autoUpdate.type)
            .f("everyHour", autoUpdate.everyHour)
            .f("everydayHour", autoUpdate.everydayHour)
            .f("everydayMinute", autoUpdate.everydayMinute)
            .a();

    long delayMillis = computeDelayMillis(autoUpdate);
    Logger.log("UpdateAppWorker::getWorkRequest " + delayMillis);

    return new h_2.a_2(UpdateAppWorker.class)
            .i(constraints)
            .l(inputData)
            .k(delayMillis, TimeUnit.MILLISECONDS)
            .b();
  }
}
