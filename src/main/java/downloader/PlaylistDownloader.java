/*
 * Builds a Single that runs one asset download per asset, in list order, and collects the results
 * in that order.
 */
package downloader;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;

import download.DownloadResult;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.List;

import media.AssetDownloader;

/**
 * Downloads the assets of a playlist one after another when subscribed.
 */
public class PlaylistDownloader {
    private final Playlists playlist;

    public PlaylistDownloader(Playlists playlist) {
        this.playlist = playlist;
    }

    public Single<List<DownloadResult>> download() {
        // A null asset list counts as empty, so the Single emits an empty list. concatMapSingle
        // starts each download only after the previous one succeeds, and the first failure ends
        // the whole Single.
        return Observable.fromIterable(playlist.assets != null ? playlist.assets : Collections.<Assets>emptyList())
                .concatMapSingle(assets -> new AssetDownloader(assets, false).download())
                .toList();
    }
}
