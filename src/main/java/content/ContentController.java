package content;

import android.text.TextUtils;

import androidx.databinding.ObservableFloat;

import api.ApiService;

import com.melrizo.player.util.ExternalPort;
import com.melrizo.player.util.ScheduleRecurrenceUtil;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ScheduleFeature;
import com.melrizo.player.vo.ScheduleItem;

import java.util.List;

import schedule.ScheduleView;

/**
 * Applies the device's operational schedule. The ops item in force sets the volume, and a
 * power-off item replaces playback: mode 1 keeps the sound, mode 2 is muted; mode 0 plays content.
 * The item in force is looked up on each device update; the working controller fetches the device
 * again when the next item starts.
 */
public class ContentController {
    public interface ContentListener extends ScheduleView.RefreshListener {
        /**
         * The mode changed, so what the screen shows is chosen again.
         */
        void onWakeCheck();

        void onVolumeChange(int volume);
    }

    private final ObservableFloat volumeLevel;
    private final ContentListener listener;

    private Device device;
    private ScheduleItem currentItem;
    private int mode;
    private String modeData;
    private int volume = -1;

    public ContentController(ApiService schedulers, DisplayPowerController displayPowerController,
                             ExternalPort externalPort, ObservableFloat volumeLevel,
                             boolean isProvisioningEnabled, ContentListener listener) {
        this.volumeLevel = volumeLevel;
        this.listener = listener;
    }

    public void update(Device device, boolean isNetworkConnected) {
        this.device = device;
        apply();
    }

    /**
     * The volume of the item in force, else the device's own, is handed on as 0..1: 80 gives 0.8.
     */
    private void apply() {
        ScheduleItem item = getState() == Boolean.TRUE ? findCurrentItem(device.scheduleOps) : null;
        ScheduleFeature feature = item != null ? item.feature : null;
        int newMode = 0;
        int newVolume = device.feature != null ? device.feature.volume : 100;
        if (feature != null) {
            if (feature.isEnableVolume) {
                newVolume = feature.volume;
            }
            if (feature.isEnableMute && feature.isMute) {
                newVolume = 0;
            }
            if (feature.isEnablePowerOff && feature.powerOff) {
                newMode = newVolume > 0 ? 1 : 2;
            }
        }
        boolean isItemChanged = (item == null) != (currentItem == null)
                || (item != null && !TextUtils.equals(item._id, currentItem._id));
        currentItem = item;
        modeData = String.valueOf(newVolume);
        if (newVolume != volume) {
            volume = newVolume;
            volumeLevel.set(newVolume / 100f);
            listener.onVolumeChange(newVolume);
        }
        if (newMode != mode) {
            mode = newMode;
            listener.onWakeCheck();
        } else if (isItemChanged) {
            listener.onRefreshView();
        }
    }

    /**
     * The first item whose recurrence covers now, or null.
     */
    static ScheduleItem findCurrentItem(List<ScheduleItem> items) {
        if (items == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (ScheduleItem item : items) {
            if (item.range != null && item.repeat != null
                    && ScheduleRecurrenceUtil.isActiveAt(item.repeat, item.getStartDate(), now, item.range)) {
                return item;
            }
        }
        return null;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The volume, 0 to 100, as text.
     */
    public String getModeData() {
        return modeData;
    }

    /**
     * Whether an operational schedule is assigned; null without a device or feature block.
     */
    public Boolean getState() {
        if (device == null || device.feature == null) {
            return null;
        }
        return device.feature.isScheduleOps(true, device.scheduleOps);
    }

    /**
     * Forgets what was applied, so the next update applies everything again.
     */
    public void release() {
        currentItem = null;
        mode = 0;
        volume = -1;
    }
}
