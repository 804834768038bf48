package storage;

import com.melrizo.player.vo.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device the main screen applied last, shared app-wide. reload tells the listeners that the
 * device's local data changed (for example an SD card came or went), so they apply it again.
 */
public class DeviceCache {
    public interface DeviceListener {
        void onDeviceUpdate();
    }

    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void addListener(DeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    public void reload() {
        for (DeviceListener listener : listeners) {
            listener.onDeviceUpdate();
        }
    }
}
