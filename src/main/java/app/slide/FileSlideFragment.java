/*
 * Gives file-backed slides one shared check, handleEmptyFile, which the image and page slides call
 * at the end of onResume. When the slide data has no file, it may show a missing-file toast and
 * asks a hosting MainActivity to reset its data. Nothing happens while the fragment has no
 * context.
 */
package app.slide;

import android.content.Context;

import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.ToastUtil;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.slide.data.FileSlideData;

import AppResources.StringIds;

public abstract class FileSlideFragment<DATA extends FileSlideData> extends BaseSlideFragment<DATA> {
    protected void handleEmptyFile() {
        Context context = getContext();

        if (context != null) {
            if (!slideData.hasFile()) {
                // Only show toast if cache size is less than threshold.
                if (AppUtils.getCacheSizeMb() < 1024) {
                    ToastUtil.showToast(getContext(), context.getResources().getString(StringIds.missingFileToast));
                }

                // No reset happens when the host is not a MainActivity.
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).resetData();
                }
            }
        }
    }
}
