package content;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.util.ExternalPort;
import com.melrizo.player.vo.Device;

/**
 * Applies the device's HDMI-CEC schedule: with one assigned, the screen is on while one of its
 * items is in force and off otherwise; without one it is on. Each device update checks it again.
 */
public class PlayerDataManager {
    private final DisplayPowerController displayPowerController;

    public PlayerDataManager(DisplayPowerController displayPowerController, ExternalPort externalPort,
                             ObservableFloat volumeLevel, boolean isProvisioningEnabled) {
        this.displayPowerController = displayPowerController;
    }

    public void update(Device device, boolean isNetworkConnected) {
        boolean isScheduled = device.feature != null && device.feature.isScheduleCec();
        if (!isScheduled || ContentController.findCurrentItem(device.scheduleCEC) != null) {
            displayPowerController.screenOn();
        } else {
            displayPowerController.screenOff();
        }
    }
}
