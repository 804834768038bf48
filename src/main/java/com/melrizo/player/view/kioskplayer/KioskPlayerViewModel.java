/*
 * Produces the content state for one kiosk player and tracks loading. create starts load, which
 * publishes a URL state for web links. For Melrizo content, load resolves display data on the io
 * scheduler: an asset or playlist already on the player is used as is; otherwise it is fetched
 * through RequestProxy, retried after errors, downloaded, stored on the player and turned into
 * DisplayData. The result is posted to content, which the fragment observes, and loading stays
 * true from subscription until the stream ends.
 */
package com.melrizo.player.view.kioskplayer;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import media.AssetDownloader;
import downloader.PlaylistDownloader;

import store.AutoUpdateStore;

import org.reactivestreams.Publisher;

import api.ApiService;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.LoadingView;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.Playlists;

import java.util.concurrent.TimeUnit;

public class KioskPlayerViewModel extends BaseViewModel<LoadingView> {

    /**
     * Bound through the layout; it is true between subscription and termination of the background
     * load.
     */
    public final ObservableBoolean loading = new ObservableBoolean(false);
    /**
     * Empty until load posts a state. It stays empty if the load fails or the player is neither
     * Melrizo content nor a web link.
     */
    public final MutableLiveData<ContentState> content = new MutableLiveData<>();
    public final KioskPlayer kioskPlayer;
    private final AutoUpdateStore autoUpdateStore;
    private final RequestProxy requestProxy;

    public KioskPlayerViewModel(Context context,
                                ApiService apiService,
                                AutoUpdateStore autoUpdateStore,
                                RequestProxy requestProxy,
                                KioskPlayer kioskPlayer) {
        super(context, apiService);
        this.autoUpdateStore = autoUpdateStore;
        this.requestProxy = requestProxy;
        this.kioskPlayer = kioskPlayer;
    }

    @Override
    public void create() {
        super.create();
        load();
    }

    /**
     * Only Melrizo content goes through the background load. A web link is published at once as
     * a URL state. Any other player publishes nothing, so content stays empty.
     */
    private void load() {
        if (kioskPlayer.isMelrizoContent()) {
            // Registered with addDisposable. Errors are only printed, which leaves content unset,
            // while doFinally still resets loading.
            addDisposable(resolveContent()
                    .doOnSubscribe(this::startLoading)
                    .doFinally(this::stopLoading)
                    .subscribeOn(schedulers.io())
                    .observeOn(schedulers.ui())
                    .subscribe(this::publishContent, Throwable::printStackTrace));
        }
        else if (kioskPlayer.isWebLink()) {
            // postValue hands the state to the main thread, where observers receive it.
            content.postValue(ContentState.ofUrl(kioskPlayer.url));
        }
    }

    private Single<DisplayData> resolveContent() {
        DeviceData device = currentDevice();
        // Without a stored device, the load fails before any fetch.
        if (device == null) {
            return Single.error(new Exception("Device data is null"));
        }

        if ("asset".equals(kioskPlayer.type)) {
            return assetSource(device);
        }

        if ("playlist".equals(kioskPlayer.type)) {
            return playlistSource(device);
        }

        // Any type other than "asset" or "playlist" ends in an error, so nothing is published.
        return Single.error(new Exception("Not support type: " + kioskPlayer.type));
    }

    /**
     * Builds the device data from the stored device, or returns null when there is none.
     */
    private DeviceData currentDevice() {
        Device device = autoUpdateStore.getDevice();
        if (device == null) {
            return null;
        }

        return DeviceData.fromKioskPlayer(device);
    }

    private Single<DisplayData> assetSource(DeviceData device) {
        // An asset already on the player skips both the network fetch and the download.
        if (kioskPlayer.asset != null) {
            return Single.just(kioskPlayer.getDisplayData(device));
        }

        // retryWhen resubscribes to the fetch 5 seconds after each error, whatever the error. The
        // download then runs, and the fetched asset is written onto the player before display data
        // is built.
        return requestProxy.fetchAsset(kioskPlayer.id)
                .retryWhen(KioskPlayerViewModel::retryAssetOnError)
                .flatMap(KioskPlayerViewModel::downloadAssets)
                .map(asset -> applyAsset(device, asset));
    }

    private static Single<Assets> downloadAssets(Assets asset) {
        Assets x = asset;
        // The download's own result is discarded; the map passes on the original Assets once the
        // download finishes.
        return new AssetDownloader(asset, false).download().map(__ -> x);
    }

    private static Publisher<Long> retryAssetOnError(Flowable<Throwable> source) {
        return source.flatMap(x -> assetRetryDelay(x));
    }

    private static Publisher<Long> assetRetryDelay(Throwable x) {
        return Flowable.timer(5L, TimeUnit.SECONDS);
    }

    private DisplayData applyAsset(DeviceData device, Assets asset) {
        // Changes the shared KioskPlayer, so a later load finds a non-null asset and skips the
        // fetch.
        kioskPlayer.asset = asset;
        return kioskPlayer.getDisplayData(device);
    }

    private Single<DisplayData> playlistSource(DeviceData device) {
        if (kioskPlayer.playlist != null) {
            return Single.just(kioskPlayer.getDisplayData(device));
        }

        // Follows the same flow as assets: retry 5 seconds after each error, download the
        // playlist, then store it on the player.
        return requestProxy.fetchPlaylist(kioskPlayer.id)
                .retryWhen(KioskPlayerViewModel::retryPlaylistOnError)
                .flatMap(KioskPlayerViewModel::downloadPlaylists)
                .map(playlist -> applyPlaylist(device, playlist));
    }

    private DisplayData applyPlaylist(DeviceData device, Playlists playlist) {
        kioskPlayer.playlist = playlist;
        return kioskPlayer.getDisplayData(device);
    }

    private static Single<Playlists> downloadPlaylists(Playlists playlist) {
        Playlists x = playlist;
        return new PlaylistDownloader(playlist).download().map(__ -> x);
    }

    private static Publisher<Long> retryPlaylistOnError(Flowable<Throwable> source) {
        return source.flatMap(x -> playlistRetryDelay(x));
    }

    private static Publisher<Long> playlistRetryDelay(Throwable x) {
        return Flowable.timer(5L, TimeUnit.SECONDS);
    }

    /**
     * The Disposable is unused; only the flag changes.
     */
    private void startLoading(Disposable d) {
        loading.set(true);
    }

    private void stopLoading() {
        loading.set(false);
    }

    private void publishContent(DisplayData displayData) {
        content.postValue(ContentState.of(displayData));
    }

    static class ContentState {

        final String url;
        final DisplayData data;

        static ContentState of(DisplayData data) {
            return new ContentState(null, data);
        }

        static ContentState ofUrl(String url) {
            return new ContentState(url, null);
        }

        ContentState(String url, DisplayData data) {
            this.url = url;
            this.data = data;
        }

        public boolean isWebContent() {
            // Web content is either a URL state, or display data of type "asset" whose asset
            // reports isWeb. For example, of(data) with currentType "playlist" gives false, while
            // ofUrl with any non-null url gives true.
            if (url == null
                    && (data == null
                        || !"asset".equals(data.currentType)
                        || data.asset == null
                        || !data.asset.isWeb())) {
                return false;
            }
            return true;
        }
    }

}
