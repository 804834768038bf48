/*
 * Declares the device socket operations: connection and room management, listener registration,
 * and requests that resolve as RxJava Singles carrying the server's JSON reply.
 */
package app.socket;

import io.reactivex.rxjava3.core.Single;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.UpdateDeviceFeature;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SocketApi {

    boolean isConnected();

    void clearDevice(String fromDeviceId);

    void applyConfig(DeviceConfig config);

    /**
     * In SocketClient, the room is remembered and sent as "deviceId/uuid", so joins made while
     * offline are replayed after connecting.
     */
    void joinRoom(String deviceId, String uuid);

    Single<JSONObject> getDeviceSince(String since, String last);

    Single<JSONObject> unpairDevice();

    void removeListener(SocketListener listener);

    Single<JSONObject> rotateScreen(String orientation);

    void addListener(SocketListener listener);

    Single<JSONObject> updateDeviceInfo(DeviceInfo deviceInfo);

    Single<JSONObject> updateDeviceFeature(UpdateDeviceFeature features);

    Single<JSONObject> findAssetById(String iterableId);

    void leaveRoom(String uuid);

    void connect(String deviceId, String uuid);

    Single<JSONObject> updateHeartBeat(boolean hdmiStatus);

    Single<JSONArray> findScheduleItems(String id, String dateStr);
}
