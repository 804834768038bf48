/*
 * Counts retry requests within a six-second window and asks for confirmation once enough arrive.
 * The first startRetry starts the timer, and later calls in the window raise the count. Reaching
 * six shows the dialog at once and resets. When the timer fires, the count and timer reset. With a
 * null or empty user id the callback runs directly. Otherwise it runs only when the text entered
 * in the dialog equals the user id.
 */
package com.melrizo.player.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import api.ApiService;

import app.device.AppPreferences;
import app.dialogs.TextInputDialog;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

public class ConnectionRetryHandler {
  private final Context context;
  private final ApiService scheduler;
  private final AppPreferences repository;
  private RetryCallback callback;

  private Disposable timerDisposable;
  /**
   * The number of calls in the current window. It is 0 when no window is open.
   */
  private int attempts;

  public ConnectionRetryHandler(Context context, ApiService scheduler, AppPreferences repository) {
    this.context = context;
    this.scheduler = scheduler;
    this.repository = repository;
  }

  public void setCallback(RetryCallback callback) {
    this.callback = callback;
  }

  public void startRetry(String userId) {
    if (timerDisposable == null) {
      attempts = 1;
      // The timer's tick is delivered on scheduler.ui(), where onTick may build the dialog.
      timerDisposable = Single.timer(6, TimeUnit.SECONDS)
              .observeOn(scheduler.ui())
              .subscribe(val -> onTick(userId, val));
    } else {
      attempts++;
      // six attempts before the timer fires show the dialog at once
      if (attempts >= 6) {
        showDialog(userId);
        reset();
      }
    }
  }

  /**
   * Disposing drops a pending tick, and nulling the field makes the next startRetry open a new
   * window.
   */
  public void reset() {
    attempts = 0;
    if (timerDisposable != null) {
      timerDisposable.dispose();
      timerDisposable = null;
    }
  }

  private void onTick(String userId, Long interval) {
    if (attempts >= 6) showDialog(userId);
    reset();
  }

  private void onConfirmed(String userId, String value) {
    // Exact, case-sensitive match. userId is non-null here because showDialog handles null first.
    if (userId.equals(value) && callback != null)
      callback.onAction();
  }

  private void showDialog(String userId) {
    if (userId == null || userId.isEmpty()) {
      if (callback != null) callback.onAction();
    } else {
      TextInputDialog retryDialog = new TextInputDialog(context,
              repository.getRotation(),
              value -> onConfirmed(userId, value));
      retryDialog.show();
    }
  }

  public interface RetryCallback {
    void onAction();
  }
}
