package app.databinding;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Static helpers for reading a finished future and for handing its outcome to a callback on a
 * chosen executor.
 */
public abstract class b_2 {
  // Runs the callback on the given executor once the future has completed.
  public static <V> void a(
      ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
    Preconditions.checkNotNull(callback);
    Runnable callbackListener = new a_2(future, callback);
    future.addListener(callbackListener, executor);
  }

  // Returns the result of a future that must already be done.
  public static <V> V b(Future<V> future) throws ExecutionException {
    Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
    return Uninterruptibles.getUninterruptibly(future);
  }

  // Hands the finished future's value or failure to the callback.
  private static final class a_2<V> implements Runnable {
    final Future<V> n;
    final FutureCallback<? super V> o;

    a_2(Future<V> future, FutureCallback<? super V> callback) {
      this.n = future;
      this.o = callback;
    }

    @Override
    public void run() {
      final V value;
      try {
        // This only runs as a listener after completion, so the isDone check in b() holds.
        value = b(n);
      } catch (ExecutionException e) {
        // Pass the cause rather than the wrapper, so the callback sees the future's own failure.
        o.onFailure(e.getCause());
        return;
      } catch (RuntimeException | Error e) {
        o.onFailure(e);
        return;
      }
      // This is outside the try, so an exception thrown by onSuccess is not reported to onFailure.
      o.onSuccess(value);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).addValue(o).toString();
    }
  }
}
