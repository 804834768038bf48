/*
 * Runs one session's background work for a device: a heartbeat stream, periodic device polling, an
 * optional socket connection and a one-shot timer for the next scheduled change. runWorking stores
 * the PollingData, and startWorking tears down polling, the socket session and the heartbeat
 * before starting them again from that data. Each fetch goes through requestDevice into
 * onDeviceFetched, which keeps lastUpdated for later polls, starts or stops the ScheduleManager
 * and arms the next-update timer. Socket callbacks switch the polling period between
 * pollingInterval (disconnected) and ensurePollingInterval (connected). cancel stops every task
 * and clears pollingData, so callbacks that still arrive find no data and do nothing.
 */
package com.melrizo.player.data;

import app.player.ui.ScheduleManager;

import android.text.TextUtils;

import androidx.databinding.ObservableBoolean;

import app.device.api.ServerDomainManager;
import app.device.AppPreferences;
import app.socket.SocketApi;
import app.socket.SocketListener;
import app.socket.ResultCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.Logger;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Schedule;

import api.ApiService;

import content.DisplayPowerController;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import org.reactivestreams.Publisher;

import java.util.List;
import java.util.concurrent.TimeUnit;

import store.AutoUpdateStore;

public class AppWorkingController implements SocketListener, ScheduleManager.ChangeListener {

    private final SocketApi workingHost;
    private final RequestProxy requestProxy;
    private final AutoUpdateStore deviceMapper;
    private final ApiService schedulers;
    private final DisplayPowerController eventSource;
    private final ServerDomainManager configStore;
    private final AppPreferences statsTracker;

    private final ScheduleManager scheduleManager;
    private final WorkingListener listener;

    /**
     * Fixed for the controller's life; used both to open the socket session and to clear it in
     * releaseSession.
     */
    private final String sessionId;
    /**
     * Null means not running; every callback copies it to a local and returns early when it is
     * null.
     */
    private PollingData pollingData;
    private Disposable heartbeatTask;
    private Disposable pollingTask;
    private Disposable fetchTask;
    /**
     * Period in seconds of the current polling stream, compared against pollingData's intervals to
     * decide whether polling must be rebuilt or schedules run.
     */
    private int pollingInterval;
    private Disposable scheduleTask;
    /**
     * lastUpdatedDate of the last valid device, sent with incremental polls; reset to null on
     * start and cancel so the next poll sends none.
     */
    private String lastUpdated;

    public AppWorkingController(String sessionId,
                                SocketApi workingHost,
                                RequestProxy requestProxy,
                                AutoUpdateStore deviceMapper,
                                ApiService schedulers,
                                DisplayPowerController eventSource,
                                ServerDomainManager configStore,
                                AppPreferences statsTracker,
                                WorkingListener listener) {
        this.workingHost = workingHost;
        this.requestProxy = requestProxy;
        this.deviceMapper = deviceMapper;
        this.schedulers = schedulers;
        this.eventSource = eventSource;
        this.configStore = configStore;
        this.statsTracker = statsTracker;
        this.sessionId = sessionId;
        this.listener = listener;

        scheduleManager = new ScheduleManager(requestProxy, schedulers);

        Logger.info("AppWorkingController sessionId: " + sessionId);
    }

    private boolean isHeartbeatRunning() {
        return heartbeatTask != null && !heartbeatTask.isDisposed();
    }

    /**
     * Requires pollingData to be set, since its fields are read without a null check; stopping the
     * old tasks first keeps only one of each stream alive.
     */
    private void startWorking() {
        lastUpdated = null;
        cancelPolling();
        releaseSession();
        cancelHeartbeat();

        final PollingData data = pollingData;
        startHeartbeat(data.uuid, data.heartbeatInterval, data.paired);
        // An initial delay of 0 fetches at once, with lastUpdated already null.
        startPolling(0, data.pollingInterval);
        // Only wsEnabled sessions connect; the resulting onConnected callback then switches
        // polling to ensurePollingInterval.
        if (data.wsEnabled) {
            workingHost.connect(sessionId, data.uuid);
        }
    }

    /**
     * Fired by the schedule timer; passes no lastUpdated so the fetch is not incremental.
     */
    private void onRefreshTick(Long tick) {
        final PollingData data = pollingData;
        if (data != null) {
            fetchDevice(data.uuid, null);
        }
    }

    /**
     * Valid devices are stored through deviceMapper and its result is emitted; invalid ones pass
     * through unchanged so onDeviceFetched still records the check time but skips the rest.
     */
    private SingleSource toDeviceObservable(DeviceRestV5 deviceRespond) {
        final Device device = deviceRespond.convertToDevice();
        if (device.isValid()) {
            return deviceMapper.saveDevice(device);
        } else {
            return Single.just(device);
        }
    }

    /**
     * Failed fetches are dropped; the next poll tick or socket event fetches again.
     */
    private static void ignoreError(Throwable err) {
        // do nothing
    }

    private void onPollTickWithLastUpdate(Long tick) {
        final PollingData data = pollingData;
        if (data != null) {
            fetchDevice(data.uuid, lastUpdated);
        }
    }

    /**
     * Reads the ObservableBoolean on every tick, so pairing changes take effect without restarting
     * the heartbeat.
     */
    private static boolean isPaired(ObservableBoolean androidPaired, Long tick) {
        return androidPaired.get();
    }

    private static Boolean passThrough(Long tick, Boolean eventSync) {
        return eventSync;
    }

    /**
     * Call time and the sent mark are recorded before the request, so they update even when the
     * request fails.
     */
    private SingleSource requestHeartbeat(String uuid, Boolean eventSync) {
        statsTracker.setDayLastHeartbeatCall(System.currentTimeMillis());
        eventSource.markHeartbeatSent();
        return requestProxy.sendHeartBeat(uuid, eventSync);
    }

    private static Publisher retryDelay(int heartbeatInterval, Throwable err) {
        return Flowable.timer(heartbeatInterval, TimeUnit.SECONDS);
    }

    /**
     * Each error becomes a heartbeatInterval-second timer; when it fires retryWhen resubscribes
     * the whole chain, restarting the interval. With 60 s, an error at t gives a resubscribe at
     * t+60 and the next heartbeat at t+61.
     */
    private static Publisher retryAfterDelay(int heartbeatInterval, Flowable errObservable) {
        return errObservable.flatMap(err -> retryDelay(heartbeatInterval, (Throwable) err));
    }

    /**
     * Only successful responses reach here, so this time lags the call time while requests fail.
     */
    private void onHeartbeat(HeartBeatRes res) {
        statsTracker.setDayLastHeartbeat(System.currentTimeMillis());
    }

    /**
     * Disposing the previous stream keeps a single poll stream per controller.
     */
    private void startPolling(int initialDelay, int interval) {
        pollingInterval = interval;
        if (pollingTask != null) {
            pollingTask.dispose();
        }
        // An error ends the stream; isPollingActive then reports false and restartIfNeeded
        // rebuilds it.
        pollingTask = Flowable.interval(initialDelay, interval, TimeUnit.SECONDS)
                .observeOn(schedulers.mainThread())
                .subscribe(this::onPollTickWithLastUpdate, FirebaseCrashlytics.getInstance()::recordException);
    }

    private boolean isPollingActive() {
        return pollingTask != null && !pollingTask.isDisposed();
    }

    /**
     * The cancel methods null the field so the isXRunning checks read false afterwards.
     */
    private void cancelHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
            heartbeatTask = null;
        }
    }

    private void cancelPolling() {
        if (pollingTask != null) {
            pollingTask.dispose();
            pollingTask = null;
        }
    }

    private void cancelScheduleTimer() {
        if (scheduleTask != null) {
            scheduleTask.dispose();
            scheduleTask = null;
        }
    }

    private void releaseSession() {
        workingHost.clearDevice(sessionId);
    }

    /**
     * withLatestFrom drops ticks until observeEventSync has emitted once, then each heartbeat
     * carries its most recent value; the request runs on the io scheduler and results arrive on
     * the main thread.
     */
    private void startHeartbeat(String uuid, int heartbeatInterval, ObservableBoolean androidPaired) {
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
        }
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // heartbeats are only sent while paired; failed calls retry after one interval
        heartbeatTask = Flowable.interval(1L, heartbeatInterval, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .filter(tick -> isPaired(androidPaired, tick))
                .withLatestFrom(eventSource.observeEventSync().toFlowable(BackpressureStrategy.LATEST),
                        (i, t) -> passThrough(i, t))
                .flatMapSingle(eventSync -> requestHeartbeat(uuid, (Boolean) eventSync))
                .retryWhen(thr -> retryAfterDelay(heartbeatInterval, (Flowable) thr))
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(res -> onHeartbeat((HeartBeatRes) res), err -> crashlytics.recordException((Throwable) err));
    }

    /**
     * The previous timer is always cancelled; the ops timestamp wins over the CEC one. If the time
     * is 90 s ahead, delta is 90000 ms and onRefreshTick fetches then; a past or current time
     * (delta ≤ 0) arms nothing.
     */
    private void scheduleNextUpdate(Device device) {
        cancelScheduleTimer();

        String nextTS = "";
        if (!TextUtils.isEmpty(device.scheduleOpsNextTS)) {
            nextTS = device.scheduleOpsNextTS;
        } else if (!TextUtils.isEmpty(device.scheduleCECNextTS)){
            nextTS = device.scheduleCECNextTS;
        }
        if (!TextUtils.isEmpty(nextTS)) {
            final long currentTime = System.currentTimeMillis();
            final long delta = DateUtils.toMillis(nextTS) - currentTime;
            if (delta > 0) {
                scheduleTask = Single.timer(delta, TimeUnit.MILLISECONDS)
                        .observeOn(schedulers.mainThread())
                        .subscribe(this::onRefreshTick);
            }
        }
    }

    /**
     * The check-call time is recorded when the Single is built, before the request is subscribed.
     */
    private Single requestDevice(String uuid, String lastUpdated) {
        statsTracker.setDayLastCheckCall(System.currentTimeMillis());
        return requestProxy.fetchDeviceV5(uuid, DateUtils.currentDate(), lastUpdated)
                .flatMap(this::toDeviceObservable);
    }

    /**
     * Disposing the in-flight fetch means only the latest request's result is delivered.
     */
    private void fetchDevice(String uuid, String lastUpdated) {
        if (fetchTask != null) {
            fetchTask.dispose();
        }
        fetchTask = requestDevice(uuid, lastUpdated)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(device -> onDeviceFetched((Device) device), err -> ignoreError((Throwable) err));
    }

    private void onDeviceFetched(Device device) {
        try {
            statsTracker.setDayLastCheck(System.currentTimeMillis());
            if (pollingData != null && device.isValid()) {
                lastUpdated = device.lastUpdatedDate;

                final List<Schedule> schedules = device.getSchedules();
                // Schedules run only while the current period is longer than the base one, i.e.
                // connected with a larger ensurePollingInterval. With 30 and 300, polling every
                // 300 s starts the manager at 30 s; polling every 30 s stops it.
                if (pollingInterval > pollingData.pollingInterval && schedules != null && schedules.size() > 0) {
                    scheduleManager.start(schedules, pollingData.pollingInterval, this);
                } else {
                    scheduleManager.stop();
                }

                scheduleNextUpdate(device);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void register() {
        workingHost.addListener(this);
    }

    public void unregister() {
        workingHost.removeListener(this);
    }

    public void setDeviceConfig(DeviceConfig config) {
        configStore.applyConfig(config);
        workingHost.applyConfig(config);
    }

    /**
     * Restarts every task even if already running with the same data.
     */
    public void runWorking(PollingData data) {
        Logger.info("AppWorkingController::run " + sessionId + ", " + data);
        this.pollingData = data;
        startWorking();
    }

    /**
     * pollingData is cleared first so callbacks racing with the teardown return early.
     */
    public void cancel() {
        Logger.info("AppWorkingController::stop " + sessionId);
        lastUpdated = null;
        pollingData = null;

        if (fetchTask != null) {
            fetchTask.dispose();
            fetchTask = null;
        }
        scheduleManager.stop();
        cancelPolling();
        releaseSession();
        cancelHeartbeat();
        cancelScheduleTimer();
    }

    /**
     * Called by ScheduleManager; fetches incrementally with the current lastUpdated.
     */
    @Override
    public void onChanged() {
        final PollingData data = pollingData;
        if (data != null) {
            fetchDevice(data.uuid, lastUpdated);
        }
    }

    @Override
    public boolean onHdmiCec(boolean enabled) {
        listener.setWebSocketEnabled(enabled);
        return true;
    }

    @Override
    public void onAssetChanged(String asset) {
    }

    @Override
    public boolean onRs232(ComConnection config, List scanResults, ResultCallback msg) {
        listener.onConnectionChanged(config, scanResults, msg);
        return true;
    }

    @Override
    public boolean onRefreshApp(ResultCallback msg) {
        return listener.handleCommand(msg);
    }

    /**
     * Rebuilds polling only if the period differs or the stream is dead; the initial delay equals
     * the period, so no immediate fetch.
     */
    @Override
    public void onDisconnected() {
        PollingData data = pollingData;
        if (data != null) {
            if (pollingInterval != data.pollingInterval || (pollingTask == null || pollingTask.isDisposed())) {
                startPolling(data.pollingInterval, data.pollingInterval);
            }
        }
    }

    /**
     * First poll comes pollingInterval seconds after connecting, then every ensurePollingInterval;
     * with 30 and 300, at 30 s, then every 300 s.
     */
    @Override
    public void onConnected() {
        PollingData data = pollingData;
        if (data != null) {
            if (pollingInterval != data.ensurePollingInterval || (pollingTask == null || pollingTask.isDisposed())) {
                startPolling(data.pollingInterval, data.ensurePollingInterval);
            }
        }
    }

    /**
     * Full fetch, without lastUpdated.
     */
    @Override
    public void onDeviceChanged() {
        final PollingData data = pollingData;
        if (data != null) {
            fetchDevice(data.uuid, null);
        }
    }

    /**
     * Restarts with tempData when not running, heartbeat or polling has stopped, or a wsEnabled
     * session lost its socket; otherwise tempData is ignored.
     */
    public void restartIfNeeded(PollingData tempData) {
        if (pollingData == null ||
                !isHeartbeatRunning() ||
                !isPollingActive() ||
                (pollingData.wsEnabled && !workingHost.isConnected())) {
            runWorking(tempData);
        }
    }

    /**
     * Heartbeat interval in seconds, or -1 while not running.
     */
    public int getWorkingState() {
        return pollingData != null ? pollingData.heartbeatInterval : -1;
    }

    /**
     * Current polling period; 0 before the first start and keeps its last value after cancel.
     */
    public int getWorkingInfo() {
        return pollingInterval;
    }

    public interface WorkingListener {
        void setWebSocketEnabled(boolean enabled);

        void onConnectionChanged(ComConnection config, List scanResults, ResultCallback msg);

        boolean handleCommand(ResultCallback msg);
    }

    /**
     * Intervals are in seconds; paired is read live by the heartbeat filter.
     */
    public static class PollingData {
        public final String uuid;
        public final boolean wsEnabled;
        public final int pollingInterval;
        public final int ensurePollingInterval;
        public final int heartbeatInterval;
        public final ObservableBoolean paired;

        public PollingData(String uuid, boolean wsEnabled, int pollingInterval, int ensurePollingInterval, int heartbeatInterval, ObservableBoolean paired) {
            this.uuid = uuid;
            this.wsEnabled = wsEnabled;
            this.pollingInterval = pollingInterval;
            this.ensurePollingInterval = ensurePollingInterval;
            this.heartbeatInterval = heartbeatInterval;
            this.paired = paired;
        }

        @Override
        public String toString() {
            return "PollingData{" +
                    "uuid='" + uuid + '\'' +
                    ", wsEnabled=" + wsEnabled +
                    ", pollingInterval=" + pollingInterval +
                    ", ensurePollingInterval=" + ensurePollingInterval +
                    ", heartbeatInterval=" + heartbeatInterval +
                    ", paired=" + paired +
                    '}';
        }
    }
}
