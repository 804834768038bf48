/*
 * Keeps a shown screen-capture asset current by polling the server and by reacting to socket
 * change events, passing each newer downloaded file to the AssetShowListener. start records the
 * asset, registers as a socket listener, joins the asset's room when connected, and polls at the
 * ensure interval (default 300 s) when connected or the poll interval (default 60 s) when offline;
 * stop undoes all of this. onConnected and onDisconnected switch between the two intervals. Each
 * poll or change event fetches the asset, keeps it only if isScreenCaptureChange reports a change
 * for the same id, downloads it and delivers it on the main scheduler.
 */
package app.playlist.slide;

import android.content.Context;

import api.ApiService;
import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.ToastUtil;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.ComConnection;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceConfig;
import download.DownloadResult;
import media.AssetDownloader;
import app.socket.SocketApi;
import app.socket.ResultCallback;
import app.socket.SocketListener;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import store.AutoUpdateStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScreenCaptureAssetWatcher implements SocketListener {

    public interface AssetShowListener {
        void onShowAsset(Assets asset, File file);
    }

    private static class AssetHolder {
        private final Assets asset;
        private final File file;

        private AssetHolder(Assets asset, File file) {
            this.asset = asset;
            this.file = file;
        }
    }

    private final AssetShowListener listener;

    private final Context context;

    public final AutoUpdateStore assetStore;

    private final RequestProxy requestProxy;
    private final ApiService scheduler;
    private final SocketApi monitor;

    private final DeviceConfig config;

    /**
     * The asset now shown; null after stop, and the callbacks and fetches check it so late events
     * do nothing.
     */
    private AssetHolder currentAsset;
    /**
     * Interval-driven poll; replaced by startPolling and disposed by stop.
     */
    private Disposable pollSubscription;
    /**
     * One-off fetch started by an asset-changed event; a newer event disposes the previous one.
     */
    private Disposable refreshSubscription;
    private boolean active;
    /**
     * Interval the running poll was started with, compared on connect and disconnect to decide
     * whether to restart it.
     */
    private int pollIntervalSeconds;

    public ScreenCaptureAssetWatcher(AssetShowListener assetShowListener) {
        super();
        context = App.getInstance().getApplicationContext();
        assetStore = App.getInstance().autoUpdateStore;
        requestProxy = App.getInstance().requestProxy;
        scheduler = App.getInstance().apiService;
        monitor = App.getInstance().socketApi;
        // Read once here; it supplies both polling intervals.
        config = assetStore.getDeviceConfig();
        listener = assetShowListener;
    }

    public void start(Assets asset, File file) {
        // Set before polling starts, because the poll's first tick fires at once (delay 0) and
        // needs an asset to fetch.
        currentAsset = new AssetHolder(asset, file);
        active = true;
        monitor.addListener(this);
        int interval;
        if (monitor.isConnected()) {
            interval = getEnsureIntervalSeconds();
            monitor.joinRoom("asset", asset._id);
        } else {
            interval = getPollIntervalSeconds();
        }
        // Start polling
        startPolling(interval);
    }

    public void stop() {
        // Cleared first so any fetch or result arriving during teardown finds no asset and is
        // dropped.
        AssetHolder asset = currentAsset;
        currentAsset = null;
        if (pollSubscription != null) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
        if (asset != null) {
            // The room is left with the id captured before clearing.
            monitor.leaveRoom(asset.asset._id);
        }
        monitor.removeListener(this);
        active = false;
    }

    @Override
    public boolean onRs232(ComConnection connection, List bytes, ResultCallback callback) {
        // This and the next two callbacks do nothing here and return false.
        return false;
    }

    @Override
    public boolean onRefreshApp(ResultCallback callback) {
        return false;
    }

    @Override
    public boolean onHdmiCec(boolean on) {
        return false;
    }

    @Override
    public void onAssetChanged(String assetId) {
        // Matches by suffix: the stored asset id must end with the event's id.
        if (currentAsset != null && currentAsset.asset._id.endsWith(assetId)) {
            // Refresh due to asset changed
            if (refreshSubscription != null) {
                refreshSubscription.dispose();
            }
            // Fetched on the io scheduler and shown on the main one; an unchanged server copy
            // makes the fetch empty, so nothing is shown.
            refreshSubscription = fetchLatestAsset().subscribeOn(scheduler.ioScheduler()).observeOn(scheduler.mainScheduler())
                    .subscribe(asset -> showAssetFromRefresh(asset));
        }
    }

    @Override
    public void onDeviceChanged() {
    }

    @Override
    public void onDisconnected() {
        int interval = getPollIntervalSeconds();
        // Switches to the offline poll interval. Polling restarts only if the interval differs, no
        // subscription exists, or it is disposed; otherwise the running subscription is kept.
        if (currentAsset != null && (pollIntervalSeconds != interval
                || pollSubscription == null || pollSubscription.isDisposed())) {
            startPolling(interval);
        }
    }

    @Override
    public void onConnected() {
        if (currentAsset != null) {
            // After reconnecting the room is rejoined and polling moves to the ensure interval;
            // the poll restarts only if the interval differs or no live subscription exists.
            monitor.joinRoom("asset", currentAsset.asset._id);
            int interval = getEnsureIntervalSeconds();
            if (pollIntervalSeconds != interval
                    || pollSubscription == null || pollSubscription.isDisposed()) {
                startPolling(interval);
            }
        }
    }

    public boolean isActive() { return active; }

    private Maybe<AssetHolder> fetchLatestAsset() {
        if (currentAsset == null) {
            // With no asset the fetch fails; inside the poll this error goes to retryWhen.
            return Maybe.error(new Exception("Asset is empty"));
        }
        Assets asset = currentAsset.asset;
        logDebug("Fetching asset " + asset.aWSS3ID);
        // Empty unless the server copy is a screen-capture change with the same id; only then is
        // it downloaded, so an unchanged poll emits nothing.
        return requestProxy.fetchAsset(asset._id)
                .filter(newer -> asset.isScreenCaptureChange(newer))
                .filter(newer -> isSameAsset(asset, newer))
                .flatMap(newer -> downloadAsset(newer));
    }

    private MaybeSource<AssetHolder> downloadAsset(Assets asset) {
        logDebug("Downloading asset " + asset.aWSS3ID);
        return prepareDownload(asset).toMaybe();
    }

    private Single<AssetHolder> prepareDownload(Assets asset) {
        return Single.just(asset).flatMap(item -> loadForDevice(item));
    }

    private SingleSource<AssetHolder> loadForDevice(Assets asset) {
        // The device is read when the chain runs, not when it is built.
        return Single.fromCallable(assetStore::getDevice)
                .flatMap(device -> downloadForDevice(asset, device));
    }

    private static Single<AssetHolder> downloadForDevice(Assets asset, Device device) {
        return new AssetDownloader(asset, true).download()
                .map(dRes -> toAssetHolder(asset, dRes));
    }

    private static AssetHolder toAssetHolder(Assets asset, DownloadResult result) {
        // The download's file becomes the holder's file; a null file is ignored later by
        // showAsset.
        return new AssetHolder(asset, result.file);
    }

    private static boolean isSameAsset(Assets expected, Assets actual) {
        // Ids must match exactly, unlike the suffix match in onAssetChanged.
        return expected._id.equals(actual._id) && expected.isScreenCaptureChange(actual);
    }

    private void showAsset(AssetHolder asset) {
        logDebug("Show asset " + asset.asset.aWSS3ID);
        // Shown only while started and only with a file; the holder then replaces currentAsset, so
        // the next poll compares against this version.
        if (currentAsset != null && asset.file != null) {
            currentAsset = asset;
            listener.onShowAsset(asset.asset, asset.file);
        }
    }

    private void showAssetFromRefresh(AssetHolder refreshedAsset) {
        logDebug("Show asset " + refreshedAsset.asset.aWSS3ID);
        if (currentAsset != null && refreshedAsset.file != null) {
            currentAsset = refreshedAsset;
            listener.onShowAsset(refreshedAsset.asset, refreshedAsset.file);
        }
    }

    private int getPollIntervalSeconds() {
        int interval = config.screenCaptureAppPollingInterval;
        // Zero or negative config values fall back to 60 seconds.
        return interval > 0 ? interval : 60;
    }

    private int getEnsureIntervalSeconds() {
        int interval = config.screenCaptureAppEnsurePollingInterval;
        // Zero or negative config values fall back to 300 seconds.
        return interval > 0 ? interval : 300;
    }

    private void startPolling(int intervalSec) {
        // The interval is stored first so that onConnected and onDisconnected compare against the
        // rate now in use. The old subscription is disposed before it is replaced.
        pollIntervalSeconds = intervalSec;
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        // Ticks start at once and repeat every intervalSec, and onBackpressureDrop discards ticks
        // downstream cannot take; any fetch or download error waits one interval, then
        // resubscribes the interval, which fires again at once.
        pollSubscription =
                Flowable.interval(0L, intervalSec, TimeUnit.SECONDS).onBackpressureDrop()
                        .flatMap(ignored -> fetchLatestAsset().toFlowable())
                        .retryWhen(errors ->
                                errors.flatMap(error ->
                                        Flowable.timer(intervalSec, TimeUnit.SECONDS)))
                        .subscribeOn(scheduler.ioScheduler())
                        .observeOn(scheduler.mainScheduler())
                        .subscribe(asset -> showAsset(asset));
    }

    private void logDebug(String msg) {
        // Toasts appear only in debug mode and are posted to the main thread, since fetches and
        // downloads may log from other threads.
        if (App.getInstance().preferences.isDebugMode()) {
            AppUtils.postOnMainThread(() -> logMessage(msg));
        }
    }

    private void logMessage(String msg) {
        ToastUtil.showToast(context, msg);
    }
}
