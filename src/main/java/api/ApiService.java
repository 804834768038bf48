package api;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Hands out the Rx schedulers of the app: io for network and disk work, main for the UI thread,
 * computation for background work. Callers use several names for each of the three.
 */
public class ApiService {

  public Scheduler io() {
    return Schedulers.io();
  }

  public Scheduler ioScheduler() {
    return io();
  }

  public Scheduler downloads() {
    return io();
  }

  public Scheduler scheduler() {
    return io();
  }

  public Scheduler mainThread() {
    return AndroidSchedulers.mainThread();
  }

  public Scheduler main() {
    return mainThread();
  }

  public Scheduler mainScheduler() {
    return mainThread();
  }

  public Scheduler ui() {
    return mainThread();
  }

  public Scheduler getScheduler() {
    return mainThread();
  }

  public Scheduler computation() {
    return Schedulers.computation();
  }

  public Scheduler background() {
    return computation();
  }

  public Scheduler backgroundScheduler() {
    return computation();
  }
}
