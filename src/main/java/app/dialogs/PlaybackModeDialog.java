/*
 * Lets the user choose between playlist video and background audio playback. onCreate checks and
 * focuses the radio matching the stored background-music-priority flag before attaching the
 * listener, so the initial checks do not fire it; a later choice stores the flag, notifies the
 * ModeListener and dismisses the dialog.
 */
package app.dialogs;

import app.databinding.ModeDialogBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import app.device.AppPreferences;

import com.melrizo.player.util.StringBinder;

import AppResources.ColorIds;
import AppResources.ViewIds;

public class PlaybackModeDialog
        extends BaseBindingDialog {
    private final AppPreferences settings;
    private final ModeListener listener;

    public PlaybackModeDialog(Context context, ModeListener listener, AppPreferences settings) {
        super(context);
        this.settings = settings;
        this.listener = listener;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onModeChecked(RadioGroup group, int checkedId) {
        // Only secondOption means background-music priority; any other checked id stores false.
        boolean bool = false;
        if (checkedId == ViewIds.secondOption)
            bool = true;
        // The preference is written before the listener runs, so a listener reading the settings
        // sees the new value.
        this.settings.setBackgroundMusicPriority(bool);
        this.listener.onBackgroundAudioChanged(bool);
        dismiss();
    }

    protected int getLayoutId() {
        return ColorIds.dialogMode;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBinder.applyRotationLayout(((ModeDialogBinding)this.binding).titleText, this.settings.getRotation());
        boolean bool = this.settings.isBackgroundMusicPriority();
        ((ModeDialogBinding)this.binding).playlistVideoRadio.setText("Playlist Video");
        ((ModeDialogBinding)this.binding).playlistVideoRadio.setChecked(bool ^ true);
        ((ModeDialogBinding)this.binding).backgroundAudioRadio.setText("Background Audio");
        ((ModeDialogBinding)this.binding).backgroundAudioRadio.setChecked(bool);
        // Focus goes to whichever radio is checked, e.g. backgroundAudioRadio when the flag is
        // true.
        View view;
        if (bool) {
            view = ((ModeDialogBinding)this.binding).backgroundAudioRadio;
        } else {
            view = ((ModeDialogBinding)this.binding).playlistVideoRadio;
        }
        view.requestFocus();
        ((ModeDialogBinding)this.binding).modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChecked(group, checkedId));
        ((ModeDialogBinding)this.binding).closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Called once per choice with the value just stored.
     */
    public static interface ModeListener {
        void onBackgroundAudioChanged(boolean musicPriority);
    }
}
