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
import socket.SocketCallback;
import app.socket.SocketListener;
import store.AutoUpdateStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one screen-capture asset current. It polls for a changed version, downloads it and hands
 * it to the listener, and it also refreshes on socket asset-change events.
 */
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

    private AssetHolder currentAsset;
    private P4.b_2 pollSubscription;
    private P4.b_2 refreshSubscription;
    private boolean active;
    private int pollIntervalSeconds;

    public ScreenCaptureAssetWatcher(AssetShowListener assetShowListener) {
        super();
        context = App.getInstance().getApplicationContext();
        assetStore = App.getInstance().autoUpdateStore;
        requestProxy = App.getInstance().requestProxy;
        scheduler = App.getInstance().apiService;
        monitor = App.getInstance().socketApi;
        config = assetStore.getDeviceConfig();
        listener = assetShowListener;
    }

    /**
     * When connected, it joins the asset's socket room and polls at the ensure interval (300 s by
     * default). When offline, it polls at the poll interval (60 s by default).
     */
    public void start(Assets asset, File file) {
        currentAsset = new AssetHolder(asset, file);
        active = true;
        monitor.addListener(this);
        int interval;
        if (monitor.isConnected()) {
            interval = getEnsureIntervalSeconds();
            monitor.join("asset", asset._id);
        } else {
            interval = getPollIntervalSeconds();
        }
        // Start polling
        startPolling(interval);
    }

    public void stop() {
        AssetHolder asset = currentAsset;
        // currentAsset is cleared before the subscriptions are released, so showAsset drops any
        // result that arrives late. The saved holder still names the room to leave.
        currentAsset = null;
        if (pollSubscription != null) {
            pollSubscription.g();
            pollSubscription = null;
        }
        if (refreshSubscription != null) {
            refreshSubscription.g();
            refreshSubscription = null;
        }
        if (asset != null) {
            monitor.leave(asset.asset._id);
        }
        monitor.removeListener(this);
        active = false;
    }

    @Override
    public boolean onRs232(ComConnection connection, List bytes, SocketCallback callback) {
        return false;
    }

    @Override
    public boolean onRefreshApp(SocketCallback callback) {
        return false;
    }

    @Override
    public boolean onHdmiCec(boolean on) {
        return false;
    }

    @Override
    public void onAssetChanged(String assetId) {
        // The event id only needs to be a suffix of the current asset id.
        if (currentAsset != null && currentAsset.asset._id.endsWith(assetId)) {
            // Refresh due to asset changed
            refreshSubscription = fetchLatestAsset().k(scheduler.ioScheduler()).f(scheduler.mainScheduler())
                    .h(asset -> showAssetFromRefresh((AssetHolder) asset));
        }
    }

    @Override
    public void onDeviceChanged() {
    }

    @Override
    public void onDisconnected() {
        int interval = getPollIntervalSeconds();
        // Switches to the offline poll interval. Polling restarts only if the interval differs, no
        // subscription exists, or f() reports true; otherwise the running subscription is kept.
        if (currentAsset != null && (pollIntervalSeconds != interval
                || pollSubscription == null || pollSubscription.f())) {
            startPolling(interval);
        }
    }

    @Override
    public void onConnected() {
        if (currentAsset != null) {
            // Rejoins the asset room after every reconnect, then moves polling to the ensure
            // interval under the same restart rule as onDisconnected.
            monitor.join("asset", currentAsset.asset._id);
            int interval = getEnsureIntervalSeconds();
            if (pollIntervalSeconds != interval
                    || pollSubscription == null || pollSubscription.f()) {
                startPolling(interval);
            }
        }
    }

    public boolean isActive() { return active; }

    private M4.g_2 fetchLatestAsset() {
        // Without a current asset, the fetch fails at once instead of calling the API.
        if (currentAsset == null) {
            return M4.g_2.b(new Exception("Asset is empty"));
        }
        Assets asset = currentAsset.asset;
        logDebug("Fetching asset " + asset.aWSS3ID);
        return requestProxy.fetchAsset(asset._id)
                .n(newer -> asset.isScreenCaptureChange((Assets) newer))
                .c(newer -> isSameAsset(asset, (Assets) newer))
                .d(newer -> downloadAsset((Assets) newer));
    }

    private M4.i_2 downloadAsset(Assets asset) {
        logDebug("Downloading asset " + asset.aWSS3ID);
        return prepareDownload(asset).I();
    }

    private M4.p_2 prepareDownload(Assets asset) {
        return M4.p_2.q(asset).o(item -> loadForDevice((Assets) item));
    }

    private M4.t_2 loadForDevice(Assets asset) {
        return assetStore.getDevice(asset)
                .o(device -> downloadForDevice(asset, (Device) device));
    }

    private static M4.t_2 downloadForDevice(Assets asset, Device device) {
        return new AssetDownloader(asset, true).download()
                .r(dRes -> toAssetHolder(asset, (DownloadResult) dRes));
    }

    private static AssetHolder toAssetHolder(Assets asset, DownloadResult result) {
        return new AssetHolder(asset, result.file);
    }

    /**
     * Besides passing isScreenCaptureChange, the fetched asset must carry the same id.
     */
    private static boolean isSameAsset(Assets expected, Assets actual) {
        return expected._id.equals(actual._id) && expected.isScreenCaptureChange(actual);
    }

    private void showAsset(AssetHolder asset) {
        logDebug("Show asset " + asset.asset.aWSS3ID);
        // Results that arrive after stop, or that have no downloaded file, are ignored. Otherwise
        // the new holder replaces currentAsset, so later fetches compare against it.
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
        // A config value of zero or less falls back to 60 seconds.
        return interval > 0 ? interval : 60;
    }

    private int getEnsureIntervalSeconds() {
        int interval = config.screenCaptureAppEnsurePollingInterval;
        // A config value of zero or less falls back to 300 seconds.
        return interval > 0 ? interval : 300;
    }

    private void startPolling(int intervalSec) {
        // The interval is stored first so that onConnected and onDisconnected compare against the
        // rate now in use. The old subscription gets g() before it is replaced.
        pollIntervalSeconds = intervalSec;
        if (pollSubscription != null) {
            pollSubscription.g();
        }
        pollSubscription =
                M4.e_2.r(0L, intervalSec, TimeUnit.SECONDS).z()
                        .n(ignored -> fetchLatestAsset().m())
                        .D(errors ->
                                ((M4.e_2) errors).n(error ->
                                        M4.e_2.M(intervalSec, TimeUnit.SECONDS)))
                        .K(scheduler.ioScheduler())
                        .u(scheduler.mainScheduler())
                        .F(asset -> showAsset((AssetHolder) asset));
    }

    private void logDebug(String msg) {
        // Toasts only in debug mode, and posts them to the main thread so this works from any
        // calling thread.
        if (App.getInstance().preferences.isDebugEnabled()) {
            AppUtils.postOnMainThread(() -> logMessage(msg));
        }
    }

    private void logMessage(String msg) {
        ToastUtil.showToast(context, msg);
    }
}
