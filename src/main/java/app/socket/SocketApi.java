package app.socket;

import source.LazySource;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

/**
 * Command channel between device and server. LazySource results complete with the server's reply,
 * or fail when not connected or on emit timeout.
 */
public interface SocketApi {

    boolean isConnected();

    void clearDevice(String fromDeviceId);

    void applyConfig(DeviceConfig config);

    /**
     * Rooms are remembered and rejoined after reconnecting.
     */
    void joinRoom(String deviceId, String uuid);

    LazySource getDeviceSince(String since, String last);

    LazySource unpairDevice();

    void removeListener(SocketListener listener);

    LazySource rotateScreen(String orientation);

    void addListener(SocketListener listener);

    LazySource updateDeviceInfo(DeviceInfo deviceInfo);

    LazySource updateDeviceFeature(UpdateDeviceFeature features);

    LazySource findAssetById(String iterableId);

    void leaveRoom(String uuid);

    void connect(String deviceId, String uuid);

    LazySource updateHeartBeat(boolean hdmiStatus);

    LazySource findScheduleItems(String id, String dateStr);
}
