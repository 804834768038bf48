/*
 * Runs a chain of connectivity checks for one device and publishes each result in observable
 * fields bound by the layout, while a separate poller refreshes a device report every five
 * seconds. The chain goes internet reachability, socket connect to the selected server, device
 * fetch over REST, signed-URL probe, an extra socket check on tablets, and finally a test
 * download. Each step's subscribe callback records the result and starts the next step, reusing
 * checkSubscription for whichever step is active. After the download, running is cleared and
 * checkAllReady decides allReadyStatus and ready. stop disposes the active step, the ready timer
 * and the poller.
 */
package app.connectivity;

import AppResources.DimenIds;

import api.ApiService;

import app.device.AppPreferences;
import app.socket.ServerSelector;

import download.DownloadResult;
import download.Downloader;

import androidx.lifecycle.ViewModel;

import android.content.Context;
import android.provider.Settings;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.melrizo.player.App;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.WSServer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityViewModel extends ViewModel {
    /**
     * Weak so a retained view model does not keep a destroyed fragment alive; volatile because the
     * poll thread reads it while setView runs on the main thread.
     */
    private volatile WeakReference<DeviceStateSource> view;
    /**
     * Supplies the io, downloads and mainThread schedulers used by every step.
     */
    private final ApiService schedulers;
    private final RestDataDomain restDomain;
    private final ServerSelector wsServerProvider;
    private final AppConfig2 secureConfig;
    private final AppPreferences appSettings;
    /**
     * Updated by TestDownloadListener during the test download and cleared to null when a run
     * starts.
     */
    public final ObservableField<TransferProgress> downloadProgress;
    /**
     * Latest device report from the poller, replaced every five seconds while polling runs.
     */
    public final ObservableField<DeviceInfoReport> elapsed;


    private final Context context;
    private final String deviceUuid;
    /**
     * One 10 s limit shared by the HTTP connect and read timeouts, the socket timeout option and
     * the overall timeout on each socket Single.
     */
    private final int timeoutMillis = 10000;
    /**
     * Same object path for all three signed-URL probes and for the test download.
     */
    private final String testPath = "ops/testing-download.jpg";

    /**
     * Disposable of the step in flight; each step overwrites it when it subscribes, so stopChecks
     * only has to dispose this one.
     */
    private Disposable checkSubscription;
    private Disposable pollSubscription;
    /**
     * Holds the 2 s timer that sets ready; clearRetry cancels it.
     */
    private Disposable retrySubscription;

    // Status values: 0 idle, 1 checking, 2 passed, 3 failed
    public final ObservableBoolean running = new ObservableBoolean();
    public final ObservableBoolean ready = new ObservableBoolean(false);
    public final ObservableInt internetStatus = new ObservableInt();
    public final ObservableInt restStatus = new ObservableInt();
    public final ObservableInt signatureStatus = new ObservableInt();
    public final ObservableInt downloadStatus = new ObservableInt();
    public final ObservableInt mdmStatus = new ObservableInt();
    public final ObservableInt allReadyStatus = new ObservableInt();
    public final ObservableInt wsStatus = new ObservableInt();
    public final ObservableBoolean isTablet;
    public final ObservableBoolean isDeviceEnabled;
    public final ObservableBoolean isDebug;

    /**
     * Wall-clock millis at which the current test download started; 0 until
     * TestDownloadListener.onStart sets it.
     */
    private long transferStart;

    @Override
    protected void onCleared() {
        super.onCleared();
        stop();
    }

    public ConnectivityViewModel(String uuid) {
        downloadProgress = new ObservableField<>();
        elapsed = new ObservableField<>();
        deviceUuid = uuid;
        context = App.getInstance().getApplicationContext();
        // isTablet and isDebug come from boolean resources read once here and are not refreshed
        // afterwards; isTablet decides whether the extra socket step runs.
        isTablet = new ObservableBoolean(context.getResources().getBoolean(DimenIds.TABLET));
        secureConfig = App.getInstance().appConfig;
        restDomain = App.getInstance().restDataDomain;
        schedulers = App.getInstance().apiService;
        appSettings = App.getInstance().preferences;
        wsServerProvider = App.getInstance().serverSelector;
        // Holds whether the saved rotation counts as portrait according to DeviceUtils.isPortrait,
        // read once at construction.
        isDeviceEnabled = new ObservableBoolean(DeviceUtils.isPortrait(App.getInstance().preferences.getRotation()));
        isDebug = new ObservableBoolean(context.getResources().getBoolean(DimenIds.DEBUG));
    }

    private DeviceStateSource getView() {
        // Reads the volatile field once so the null check and get act on the same reference.
        WeakReference<DeviceStateSource> ref = view;
        return ref == null ? null : ref.get();
    }

    public void setView(DeviceStateSource view) {
        this.view = new WeakReference<>(view);
    }

    long getTransferStart() {
        return transferStart;
    }

    void setTransferStart(long transferStart) {
        this.transferStart = transferStart;
    }

    /**
     * Cancels a pending ready timer and lowers ready and allReadyStatus, so a result from an
     * earlier run cannot leave the dialog marked ready.
     */
    private void clearRetry() {
        if (retrySubscription != null) {
            retrySubscription.dispose();
            retrySubscription = null;
        }
        ready.set(false);
        allReadyStatus.set(0);
    }

    /**
     * Returns the listed step statuses to 0 (idle), drops the progress snapshot and transfer
     * start, and clears the ready state before a new run.
     */
    private void resetStatuses() {
        internetStatus.set(0);
        restStatus.set(0);
        signatureStatus.set(0);
        downloadStatus.set(0);
        mdmStatus.set(0);
        transferStart = 0L;
        downloadProgress.set(null);
        clearRetry();
    }

    private void startChecks() {
        // Guard so a second start while a run is in progress does not restart it; a finished or
        // stopped run has running false and can start again.
        if (running.get()) return;
        running.set(true);
        resetStatuses();
        runInternetCheck();
    }

    private void startPolling() {
        // Disposes an existing poller so repeated starts never leave two running.
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        // With an initial delay of 0 the interval emits at once and then every 5 s, so a report
        // appears as soon as the dialog shows. The map runs on the interval's thread; if building
        // a report throws, onErrorResumeWith ends the stream quietly and elapsed keeps its last
        // value until the next start.
        pollSubscription = Observable.interval(0L, 5L, TimeUnit.SECONDS)
                .map(ignored -> createStatusReport(ignored))
                .onErrorResumeWith(Observable.empty())
                .observeOn(schedulers.mainThread())
                .subscribe(elapsed::set);
    }

    private void stopChecks() {
        // Cleared first so any callback that still arrives returns early instead of starting the
        // next step.
        running.set(false);
        if (checkSubscription != null) {
            checkSubscription.dispose();
            checkSubscription = null;
        }
        clearRetry();
    }

    private void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
    }

    private Single<Boolean> buildRestCheck() {
        // Any successful fetch counts as a pass regardless of the returned device; every error
        // becomes FALSE, so this Single does not fail downstream.
        return restDomain.fetchDeviceV5(deviceUuid, DateUtils.currentDate(), null)
                .map(ConnectivityViewModel::alwaysTrue)
                .onErrorReturnItem(Boolean.FALSE);
    }

    /**
     * Third step: the device fetch is shown in restStatus, then the signed-URL probe follows.
     */
    private void runRestCheck() {
        // doOnSubscribe runs as the chain is subscribed, so restStatus shows 1 (checking) before
        // the fetch starts; the callback then records 2 or 3.
        checkSubscription = buildRestCheck()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markSignatureChecking)
                .subscribe(this::onSignatureChecked);
    }

    private void markSignatureChecking(Disposable disposable) {
        restStatus.set(1);
    }

    /**
     * The two-argument subscribe passes ok as null together with a Throwable on error, so an error
     * is recorded as 3 just like FALSE; the chain continues either way, so one failed step does
     * not stop the later ones.
     */
    private void onSignatureChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        restStatus.set(ok != null && ok ? 2 : 3);
        runSignatureCheck();
    }

    private Single<Boolean> buildSignatureCheck() {
        // Single.create lets checkSignature throw its checked signing exceptions; a throw becomes
        // an error and ends as signatureStatus 3.
        return Single.create(this::checkSignature);
    }

    /**
     * Fourth step: the signed-URL probe, reported in signatureStatus. Tablets then run the MDM
     * socket check before the test download.
     */
    private void runSignatureCheck() {
        checkSubscription = buildSignatureCheck()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markDownloadChecking)
                .subscribe(this::onDownloadChecked);
    }

    private void markDownloadChecking(Disposable disposable) {
        signatureStatus.set(1);
    }

    private void onDownloadChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        signatureStatus.set(ok != null && ok ? 2 : 3);
        // mdmStatus is only set through this branch, so on other devices it stays 0 and
        // checkAllReady does not look at it.
        if (isTablet.get()) {
            runMdmCheck();
        } else {
            runDownloadCheck();
        }
    }

    private Single<Boolean> buildDownloadCheck() {
        return Single.create(this::checkDownload);
    }

    /**
     * Last step: runs on the downloads scheduler. Its result goes to downloadStatus and ends the run.
     */
    private void runDownloadCheck() {
        checkSubscription = buildDownloadCheck()
                .subscribeOn(schedulers.downloads())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markWsChecking)
                .subscribe(this::onWsChecked);
    }

    private void markWsChecking(Disposable disposable) {
        downloadStatus.set(1);
    }

    /**
     * Callback of the final step: records downloadStatus, then ends the run through onWsComplete.
     */
    private void onWsChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        downloadStatus.set(ok != null && ok ? 2 : 3);
        onWsComplete();
    }

    private SingleSource<Boolean> retryWsCheck(Throwable t) {
        // Builds a fresh socket check with its own 10 s timeout, so this step takes at most about
        // 20 s. A connect_error yields FALSE rather than an error and therefore does not trigger
        // this retry; only a timeout or a thrown exception does.
        return buildWsCheck();
    }

    /**
     * Second step: a socket connect to the selected server, reported in wsStatus. The device
     * fetch follows.
     */
    private void runWsCheck() {
        checkSubscription = buildWsCheck()
                .onErrorResumeNext(this::retryWsCheck)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markRestChecking)
                .subscribe(this::onRestChecked);
    }

    private void markRestChecking(Disposable disposable) {
        wsStatus.set(1);
    }

    private void onRestChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        wsStatus.set(ok != null && ok ? 2 : 3);
        runRestCheck();
    }

    /**
     * Second URL, subscribed only if the first check signals an error rather than emitting FALSE.
     */
    private SingleSource<Boolean> buildInternetCheck2IfGoogleFails(Throwable t) {
        return buildUrlCheck("https://www.signage-vendor.example");
    }

    private void runInternetCheck() {
        // checkHttpUrl reports a non-200 code or an IOException as FALSE, so the fallback URL is
        // used only on other errors.
        checkSubscription = buildUrlCheck("https://www.google.com")
                .onErrorResumeNext(this::buildInternetCheck2IfGoogleFails)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markInternetChecking)
                .subscribe(this::onInternetChecked);
    }

    private void markInternetChecking(Disposable disposable) {
        internetStatus.set(1);
    }

    private void onInternetChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        internetStatus.set(ok != null && ok ? 2 : 3);
        runWsCheck();
    }

    private Single<Boolean> buildWsCheck() {
        // fromCallable defers server selection and header signing to subscription time, on the io
        // thread set downstream, and turns an exception there into an error; the 10 s timeout
        // covers selection and connect together.
        return Single.fromCallable(this::createWsEndpoint)
                .flatMap(ep -> buildWsConnect(ep))
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Same shape as buildWsCheck, but with a fixed server URL, the "/ws" path and headers from
     * buildMdmHeaders.
     */
    private Single<Boolean> buildMdmCheck(String url) {
        return Single.fromCallable(() -> createEndpoint(url))
                .flatMap(ep -> buildWsConnect(ep))
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private SingleSource<Boolean> buildMdmCheck2IfMdmFails(Throwable t) {
        // Second fixed server, tried once if the first times out or errors; a connect_error on the
        // first yields FALSE and does not lead here.
        return buildMdmCheck("https://mdm-ws-prod-2.signage-vendor.example/");
    }

    private void runMdmCheck() {
        checkSubscription = buildMdmCheck("https://mdm-ws-prod-1.signage-vendor.example/")
                .onErrorResumeNext(this::buildMdmCheck2IfMdmFails)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .doOnSubscribe(this::markMdmChecking)
                .subscribe(this::onMdmChecked);
    }

    private void markMdmChecking(Disposable disposable) {
        mdmStatus.set(1);
    }

    private void onMdmChecked(Boolean ok, Throwable t) {
        if (!running.get()) return;
        // Like the other callbacks, a failure here still moves on to the download step.
        mdmStatus.set(ok != null && ok ? 2 : 3);
        runDownloadCheck();
    }

    /**
     * allReadyStatus becomes 2 only when wsStatus, restStatus, signatureStatus and downloadStatus
     * all passed (2), and on tablets mdmStatus too; ready then follows 2 s later.
     * Otherwise both stay cleared.
     */
    private void checkAllReady() {
        // Clearing first also cancels a timer left from an earlier pass, so ready can only follow
        // the statuses checked just below.
        clearRetry();
        if (wsStatus.get() == 2 && restStatus.get() == 2 && signatureStatus.get() == 2
                && downloadStatus.get() == 2) {
            if (!isTablet.get() || mdmStatus.get() == 2) {
                allReadyStatus.set(2);
                // Kept in retrySubscription so clearRetry or stop can cancel it before ready is
                // set.
                retrySubscription = Single
                        .timer(2L, TimeUnit.SECONDS)
                        .observeOn(schedulers.mainThread())
                        .subscribe(this::markReady);
            }
        }
    }

    private void markReady(Long ignored) {
        ready.set(true);
    }

    /**
     * Starts a run unless one is already in progress, and always restarts the poller.
     */
    public void start() {
        startChecks();
        startPolling();
    }

    /**
     * Called from onStop and from onCleared; each disposal checks for null, so a second call
     * changes nothing further.
     */
    public void stop() {
        stopChecks();
        stopPolling();
    }

    /**
     * Device details come from the view's DeviceState only when both the view and its state are
     * present; IP address, MAC address and device name are set on every report, even when they are
     * null.
     */
    private DeviceInfoReport createStatusReport(Long ignored) {
        DeviceInfoReport report2 = new DeviceInfoReport();
        DeviceStateSource view = getView();
        if (view != null) {
            DeviceState s = view.getDeviceState();
            if (s != null) {
                report2.populate(context, appSettings, s);
            }
        }
        report2.setNetwork(AddressFormatter.getIpAddress(context), AddressFormatter.getMacAddress(context), getDeviceName());
        return report2;
    }

    private static Boolean alwaysTrue(DeviceRestV5 r) {
        return Boolean.TRUE;
    }

    /**
     * The emitter is handed to the Downloader builder along with a TestDownloadListener for
     * progress. Only a result status of 2 counts as a pass, and nothing is emitted once the Single
     * is disposed.
     */
    private void checkDownload(SingleEmitter<Boolean> token) {
        DownloadResult downloadResult = new Downloader.Builder(testPath, token)
                .setOverwrite(true)
                .setSkipSpaceCheck(true)
                .setListener(new TestDownloadListener(this))
                .build()
                .download();
        if (!token.isDisposed()) {
            token.onSuccess(downloadResult.status == 2);
        }
    }

    private void checkSignature(SingleEmitter<Boolean> token) throws InvalidKeyException, NoSuchAlgorithmException {
        // Tries the origin-signed URL with flag false, then with flag true, then the plain signed
        // URL, and stops at the first success or once the Single is disposed. Example: if the
        // first probe gets 403 and the second 200, the third is never requested and the result is
        // TRUE.
        boolean ok = isUrlReachable(SignatureUtil.signS3UrlWithOrigin(null, null, testPath, false), token);
        if (!ok && !token.isDisposed()) {
            ok = isUrlReachable(SignatureUtil.signS3UrlWithOrigin(null, null, testPath, true), token);
            if (!ok && !token.isDisposed()) {
                ok = isUrlReachable(SignatureUtil.signS3Url(null, null, testPath), token);
            }
        }
        if (!token.isDisposed()) {
            token.onSuccess(ok);
        }
    }

    /**
     * Builds a new client per call with only a 10 s connect timeout. Registering call::cancel
     * means disposing the Single cancels a request in flight. Any exception, including that
     * cancellation, gives false; isSuccessful accepts any 2xx code, and try-with-resources closes
     * the response.
     */
    private boolean isUrlReachable(String url, SingleEmitter<Boolean> token) {
        try {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = httpClient.newCall(request);
            token.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only code 200 passes, so a 204 yields FALSE; IOExceptions also become FALSE rather than an
     * error, and the connection is released in finally.
     */
    private void checkHttpUrl(String urlString, SingleEmitter<Boolean> token) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (!token.isDisposed()) {
                token.onSuccess(responseCode == 200);
            }
        } catch (IOException e) {
            if (!token.isDisposed()) {
                token.onSuccess(Boolean.FALSE);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Single<Boolean> buildUrlCheck(String urlString) {
        // Deferred: each subscription opens its own connection, so the fallback in
        // runInternetCheck makes a separate request.
        return Single.create(token -> checkHttpUrl(urlString, token));
    }

    private Single<Boolean> buildWsConnect(SocketEndpoint endpoint) {
        return Single.create(token -> connectWebSocket(endpoint, token));
    }

    /**
     * Restricted to the websocket transport. Whichever of connect or connect_error fires first
     * settles the token, and both handlers disconnect the socket even if the token is already
     * disposed. A failure while building the options or the socket gives FALSE.
     */
    private void connectWebSocket(SocketEndpoint endpoint, SingleEmitter<Boolean> token) {
        try {
            IO.Options options =
                    IO.Options.builder()
                            .setPath(SocketEndpoint.getPath(endpoint))
                            .setTransports(new String[]{"websocket"})
                            .setExtraHeaders(SocketEndpoint.getHeaders(endpoint))
                            .setReconnection(false)
                            .setTimeout(timeoutMillis)
                            .build();
            Socket socket = IO.socket(SocketEndpoint.getUrl(endpoint), options);
            socket.on("connect", args -> onSocketConnect(token, socket, args));
            socket.on("connect_error", args -> onSocketConnectError(token, socket, args));
            socket.connect();
        } catch (Exception e) {
            if (!token.isDisposed()) {
                token.onSuccess(Boolean.FALSE);
            }
        }
    }

    private static void onSocketConnect(SingleEmitter<Boolean> token, Socket socket, Object[] args) {
        if (!token.isDisposed()) {
            token.onSuccess(Boolean.TRUE);
        }
        // The socket is only a probe, so it is closed right after the result is emitted.
        socket.disconnect();
    }

    private static void onSocketConnectError(SingleEmitter<Boolean> token, Socket socket, Object[] args) {
        if (!token.isDisposed()) {
            token.onSuccess(Boolean.FALSE);
        }
        socket.disconnect();
    }

    private void onWsComplete() {
        // running is cleared before checkAllReady, so startChecks and the step guards treat the
        // run as finished.
        running.set(false);
        checkAllReady();
    }

    private SocketEndpoint createWsEndpoint() {
        // A throw from selectServer or header building here becomes an error in buildWsCheck and
        // triggers its single retry.
        WSServer wsServer = wsServerProvider.selectServer();
        return new SocketEndpoint(wsServer.url, wsServer.wsPath, buildRestHeaders());
    }

    private SocketEndpoint createEndpoint(String serverUrl) {
        return new SocketEndpoint(serverUrl, "/ws", buildMdmHeaders());
    }

    /**
     * Immutable holder for one socket target; the static accessors give connectWebSocket its URL,
     * path and headers.
     */
    private static class SocketEndpoint {
        private final String url;
        private final String path;
        private final Map<String, List<String>> headers;

        private SocketEndpoint(String url, String path, Map<String, List<String>> headers) {
            this.url = url;
            this.path = path;
            this.headers = headers;
        }

        static Map<String, List<String>> getHeaders(SocketEndpoint e) {
            return e.headers;
        }

        static String getUrl(SocketEndpoint e) {
            return e.url;
        }

        static String getPath(SocketEndpoint e) {
            return e.path;
        }

    }

    private Map<String, List<String>> buildMdmHeaders() {
        Map<String, List<String>> h = new HashMap<>();
        // The UUID header is set before signing, so if buildSignedParams throws, the exception is
        // swallowed and the map carries only this header.
        h.put("UUID", Collections.singletonList(deviceUuid));
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Name", "MDM_WS");
            params.put("UUID", deviceUuid);
            // Signs the Name MDM_WS and the UUID with the MDM key pair; the result fills the
            // Signature, Expires and AccessKeyId headers.
            ApiSecure secure = SignatureUtil.buildSignedParams(secureConfig.accessKeyIdMdm, secureConfig.secretAccessKeyMdm, params);
            h.put("Signature", Collections.singletonList(secure.signature));
            h.put("Expires", Collections.singletonList(String.valueOf(secure.expires)));
            h.put("AccessKeyId", Collections.singletonList(secure.accessKeyId));
        } catch (Exception e) { }
        return h;
    }

    /**
     * Same shape as buildMdmHeaders, but signed with the API v5 key pair and a Name ending in the
     * configured apiSuffix.
     */
    private Map<String, List<String>> buildRestHeaders() {
        Map<String, List<String>> h = new HashMap<>();
        h.put("UUID", Collections.singletonList(deviceUuid));
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Name", "REST_API_WS/" + secureConfig.apiSuffix);
            params.put("UUID", deviceUuid);
            ApiSecure secure = SignatureUtil.buildSignedParams(secureConfig.accessKeyIdApiV5, secureConfig.secretAccessKeyApiV5, params);
            h.put("Signature", Collections.singletonList(secure.signature));
            h.put("Expires", Collections.singletonList(String.valueOf(secure.expires)));
            h.put("AccessKeyId", Collections.singletonList(secure.accessKeyId));
        } catch (Exception e) { }
        return h;
    }

    /**
     * Returns null if the global setting is absent or the lookup throws.
     */
    private String getDeviceName() {
        try {
            return Settings.Global.getString(this.context.getContentResolver(), "device_name");
        } catch (Exception ignored) { }
        return null;
    }

}
