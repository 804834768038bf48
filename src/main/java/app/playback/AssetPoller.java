/*
 * Keeps the assets of a device's resolved asset up to date while active and feeds them into a
 * TriggerHandler. setDevice resolves an AssetRef through the subclass, then activates, switches or
 * deactivates. Activation registers for socket events and starts a repeating fetch whose results
 * go to showAssets and then, on the main thread, to onAssetsLoaded. Socket state picks the poll
 * interval: when connected, the asset room is joined and the longer ensure interval is used; when
 * disconnected, the shorter one. Deactivation tears down the timer, refresh subscription, room,
 * socket listener and trigger state before notifying the AssetListener.
 */
package app.playback;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;

import app.socket.SocketApi;
import app.socket.SocketListener;
import app.socket.ResultCallback;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.TriggerRule;

import org.reactivestreams.Publisher;

import api.ApiService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import usage.UsageTracker;

import store.AutoUpdateStore;

public abstract class AssetPoller implements SocketListener, TriggerHandler.TriggerListener {
  /**
   * Receives activation changes and, only while active, each player data change from the trigger
   * handler, including null when a trigger resets.
   */
  public interface AssetListener {
    void onActivated();
    void onDeactivated();
    void onPlayerDataChanged(PlayerData playerData);
  }

  private final RequestProxy requestProxy;
  private final ApiService schedulers;
  private final SocketApi registry;
  private final AssetListener listener;

  protected final Context context;
  protected final UsageTracker reporter;
  protected final AutoUpdateStore settings;
  protected final TriggerHandler trigger;
  protected String assetId;
  /**
   * Set by setDevice whenever resolveAsset returns a ref, and cleared on deactivation.
   */
  protected AssetRef currentAsset;
  /**
   * True between activate and deactivate; it gates onAssetsLoaded and player data forwarding.
   */
  private boolean active;
  private Disposable pollTimer;
  private Disposable refreshSubscription;
  /**
   * Interval of the running poll timer, compared on socket connect and disconnect so an unchanged
   * live timer is not rebuilt.
   */
  private int pollSeconds;

  public AssetPoller(TriggerHandler triggerHandler, AssetListener listener) {
    // Registers as the handler's listener so trigger results flow back through
    // onPlayerDataUpdated.
    triggerHandler.setListener(this);
    context = App.getInstance().getApplicationContext();
    requestProxy = App.getInstance().requestProxy;
    schedulers = App.getInstance().apiService;
    settings = App.getInstance().autoUpdateStore;
    registry = App.getInstance().socketApi;
    reporter = App.getInstance().usageTracker;
    this.listener = listener;
    trigger = triggerHandler;
  }

  public PlayerData getPlayerData() {
    return trigger.getPlayerData();
  }

  protected void onAssetsLoaded(Assets assets) {
    // Results arriving after deactivation are dropped, since the trigger state has already been
    // released.
    if (!active) return;
    trigger.setAssets(assets);
  }

  public boolean isActive() {
    return active;
  }

  protected void forwardEvent(PlaybackEvent event) {
    // Does nothing unless the handler already has a device and assets, which setDevice and
    // onAssetsLoaded provide.
    trigger.start(event);
  }

  //region SocketListener
  @Override
  public boolean onHdmiCec(boolean activated) {
    return false;
  }

  @Override
  public boolean onRs232(ComConnection connection, List commands, ResultCallback payload) {
    return false;
  }

  @Override
  public boolean onRefreshApp(ResultCallback payload) {
    return false;
  }

  @Override
  public void onAssetChanged(String assetId) {
    // Events match by suffix, so an event id abc refreshes a current id screens/abc; without a
    // current id the event is ignored.
    if (this.assetId == null || !this.assetId.endsWith(assetId)) return;
    // showAssets runs in doOnSuccess before the hop to the main thread; only onAssetsLoaded is
    // delivered on schedulers.mainThread().
    refreshSubscription = requestProxy.fetchAsset(this.assetId)
        .doOnSuccess(assets -> showAssets((Assets) assets))
        .subscribeOn(schedulers.io())
        .observeOn(schedulers.mainThread())
        .subscribe(assets -> onAssetsLoaded((Assets) assets));
  }

  @Override
  public void onDisconnected() {
    // Without the socket, asset changes are seen only by polling, so the shorter interval applies,
    // 30 seconds by default.
    int pollingInterval = getPollingInterval();
    if (assetId == null) return;
    // If the interval is unchanged and the existing timer is present and not disposed,
    // rescheduling is skipped.
    if (pollSeconds == pollingInterval && pollTimer != null && !pollTimer.isDisposed()) return;
    schedulePolling(pollingInterval);
  }

  @Override
  public void onConnected() {
    if (assetId == null) return;
    registry.joinRoom("asset", assetId);
    int pollingInterval = getEnsurePollingInterval();
    // With default config, a reconnect moves polling from 30 to 300 seconds and rebuilds the
    // timer.
    if (pollSeconds == pollingInterval && pollTimer != null && !pollTimer.isDisposed()) return;
    schedulePolling(pollingInterval);
  }
  //endregion

  //region TriggerHandler.TriggerListener
  @Override
  public void onPlayerDataUpdated(TriggerRule rule, PlayerData playerData) {
    if (!active) return;
    listener.onPlayerDataChanged(playerData);
  }
  //endregion

  @Override
  public void onDeviceChanged() {

  }

  public void setDevice(Device device) {
    trigger.setDevice(device);
    // A null ref means the device has no asset: an active poller deactivates and an inactive one
    // stays idle.
    AssetRef next = resolveAsset(device);

    if (next != null) {
      currentAsset = next;

      // An active poller keeps its socket listener and timer and only changes id; otherwise
      // activation registers everything from scratch.
      if (active) {
        switchAsset(next);
      } else {
        activate(next);
      }
    } else if (active) {
      deactivate();
    }
  }

  /**
   * Subclasses may override this; the default restarts polling only when the id actually differs.
   */
  protected void switchAsset(AssetRef info) {
    updateAssetId(info.assetId);
  }

  public void stop() {
    if (!active) return;
    deactivate();
  }

  private void activate(AssetRef info) {
    // Polling starts before applyAsset and before active is set; onAssetsLoaded ignores any result
    // that arrives while active is still false.
    startAsset(info.assetId);
    applyAsset(info);
    active = true;
    listener.onActivated();
  }

  private void deactivate() {
    // Resources are released before the subclass hook and before active becomes false, so
    // onDeactivated sees a fully torn-down poller.
    releaseResources();
    onDeactivate();
    active = false;
    currentAsset = null;
    listener.onDeactivated();
  }

  private void startAsset(String newAssetId) {
    assetId = newAssetId;
    registry.addListener(this);
    startPolling();
  }

  private void updateAssetId(String newAssetId) {
    if (newAssetId.equals(assetId)) return;
    assetId = newAssetId;
    startPolling();
  }

  private void startPolling() {
    int interval;
    // When connected, socket events report asset changes, so polling only backs them up at the
    // longer interval.
    if (registry.isConnected()) {
      interval = getEnsurePollingInterval();
      registry.joinRoom("asset", assetId);
    } else {
      interval = getPollingInterval();
    }
    schedulePolling(interval);
  }

  private void releaseResources() {
    // The id is kept locally so the room can still be left after the field is cleared.
    String lastId = assetId;
    assetId = null;
    trigger.release();

    if (pollTimer != null) {
      pollTimer.dispose();
      pollTimer = null;
    }

    if (refreshSubscription != null) {
      refreshSubscription.dispose();
      refreshSubscription = null;
    }

    if (lastId != null) {
      registry.leaveRoom(lastId);
    }
    registry.removeListener(this);
  }

  private void schedulePolling(int intervalSeconds) {
    pollSeconds = intervalSeconds;
    if (pollTimer != null) pollTimer.dispose();
    // The first tick fires at once, then every intervalSeconds; fetch failures become fallback
    // assets in fetchAssets, so retryWhen sees only other errors.
    pollTimer = Flowable.interval(0, intervalSeconds, TimeUnit.SECONDS)
        .onBackpressureDrop()
        .flatMapSingle(tick -> fetchAssets(tick))
        .retryWhen(ticks -> retryOnError(intervalSeconds, (Flowable) ticks))
        .doOnNext(assets -> showAssets((Assets) assets))
        .subscribeOn(schedulers.io())
        .observeOn(schedulers.mainThread())
        .subscribe(assets -> onAssetsLoaded((Assets) assets));
  }

  private SingleSource<Assets> fetchAssets(Long tick) {
    // Reads assetId at each tick, so a changed id takes effect on the next fetch; an error becomes
    // getFallbackAssets(), which flows on like a normal result.
    return requestProxy.fetchAsset(assetId)
        .onErrorReturn(throwable -> onLoadError((Throwable) throwable));
  }

  // On error, retry after the current polling interval
  private static Publisher retryOnError(int seconds, Flowable ticks) {
    return ticks.flatMap(throwable -> delayedRetry(seconds, (Throwable) throwable));
  }

  private static Publisher delayedRetry(int seconds, Throwable throwable) {
    // When the timer fires, the chain resubscribes and the interval restarts with zero delay, so
    // with 30 seconds the retry fetch comes 30 seconds after the error.
    return Flowable.timer(seconds, TimeUnit.SECONDS);
  }

  private Assets onLoadError(Throwable throwable) {
    return getFallbackAssets();
  }

  private int getPollingInterval() {
    // Any failure reading the config leaves 0, and zero or negative values fall back to 30
    // seconds.
    int time = 0;
    try {
      time = settings.getDeviceConfig().aiPollingInterval;
    } catch (Exception ignored) {
    }
    return time <= 0 ? 30 : time;
  }

  private int getEnsurePollingInterval() {
    // Uses the same fallback rule as getPollingInterval, with 300 seconds.
    int time = 0;
    try {
      time = settings.getDeviceConfig().ensureAIPollingInterval;
    } catch (Exception ignored) {
    }
    return time <= 0 ? 300 : time;
  }

  /**
   * Returning null makes setDevice deactivate, or stay idle if not active.
   */
  protected abstract AssetRef resolveAsset(Device device);

  protected abstract void applyAsset(AssetRef info);

  protected abstract void onDeactivate();

  protected abstract void showAssets(Assets assets);

  protected abstract Assets getFallbackAssets();
}
