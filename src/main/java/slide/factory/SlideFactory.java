/*
 * Picks the builder for an asset; the caller then calls build on the result. Checks run in a fixed
 * order: split screen with zones, then file assets by file type, then local-drive folders, then
 * web assets by service or app type. An asset matching none of these, or a file asset with an
 * unknown file type, gets null, so callers must check before building.
 */
package slide.factory;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.text.TextUtils;

import com.melrizo.player.vo.AppType;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import download.TaskListener;

/**
 * Entry for creating slide builders from assets.
 */
public class SlideFactory {
    private final DisplayData displayData;

    public SlideFactory(DisplayData displayData) {
        this.displayData = displayData;
    }

    public SlideBuilder createSlide(Assets assets, SingleEmitter cache, TaskListener listener) {
        // Split screen is checked first, so a split-screen asset with zones never reaches the type
        // checks below; with null zones it falls through to them.
        if (assets.isSplitScreen() && assets.screenZones != null) {
            return new SplitScreenSlideBuilder(displayData, assets, cache, listener);
        }

        // The file check ignores case, while "web" below must match exactly, so a type of "Web"
        // gets null.
        if ("file".equalsIgnoreCase(assets.type)) {
            return createFileSlide(assets, cache, listener);

        }

        // This check comes before the web branch, so a local-drive asset with a directory gets the
        // folder builder unless its type is file.
        if (AppType.LOCAL_DRIVE.getName().equals(assets.mAppType) && !TextUtils.isEmpty(assets.directory)) {
            return new LocalFolderSlideBuilder(displayData, assets);
        }

        if ("web".equals(assets.type)) {
            return createWebSlide(assets);
        }

        return null;
    }


    /**
     * Only the exact lowercase values "image", "video" and "document" are recognised; anything
     * else returns null.
     */
    private SlideBuilder createFileSlide(Assets assets, SingleEmitter cache, TaskListener listener) {
        if ("image".equals(assets.fileType)) {
            return new ImageSlideBuilder(displayData, assets, cache, listener);

        } else if ("video".equals(assets.fileType)) {
            return new VideoSlideBuilder(displayData, assets, cache, listener);

        } else if ("document".equals(assets.fileType)) {
            return new DocumentSlideBuilder(displayData, assets, cache, listener);
        }

        return null;
    }

    private SlideBuilder createWebSlide(Assets assets) {
        // Order decides overlaps: a vimeo web type wins over the streaming and RTSP app types. Any
        // unmatched web asset becomes a generic web slide, so this method never returns null.
        if ("vimeo".equalsIgnoreCase(assets.webType)) {
            return new VimeoSlideBuilder(displayData, assets);

        } else if (AppType.VIDEO_STREAMING.getName().equals(assets.mAppType)) {
            return new VideoStreamSlideBuilder(displayData, assets);

        } else if (AppType.RTSP_STREAM.getName().equals(assets.mAppType)) {
            return new RtspSlideBuilder(displayData, assets);

        } else if ("youtube".equals(assets.webType)) {
            return new YoutubeSlideBuilder(displayData, assets);
        }
        return new WebSlideBuilder(displayData, assets);
    }
}
