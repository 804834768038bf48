/*
 * Declares the device calls to the content server. Each returns an Rx Single that yields one
 * response object or an error. Most take the server domain and the device uuid, while autoPair and
 * registerDevice take only a request object.
 */
package app.device.api;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperDeviceRes;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.ScheduleItem;
import com.melrizo.player.vo.UpdateDeviceFeature;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * The device calls of the content server's REST API. The domain argument is the server to call.
 */
public interface DeviceApi {

    Single<Assets> getAssets(String domain, String uuid);

    Single<Playlists> getPlaylists(String domain, String uuid);

    Single<DeviceRest> autoPair(AutoPairData data);

    /**
     * Keyed by schedule id, not device uuid; the date goes as a string, so its format is the
     * caller's to match.
     */
    Single<List<ScheduleItem>> getScheduleItems(String domain, String scheduleId, String scheduleDate);

    Single<DeviceRest> provisionDevice(String domain, String uuid, ProvisioningCfg cfg);

    Single<DeviceRest> registerDevice(RegisterDevice registerDevice);

    Single<DeviceRest> unpairDevice(String domain, String uuid);

    Single<DeviceRest> updateDeviceFeature(String domain, String uuid, UpdateDeviceFeature feature);

    Single<DeviceRest> updateDeviceInfo(String domain, String uuid, DeviceInfo deviceInfo);

    Single<EsperDeviceRes> updateEsperMeta(String domain, String uuid, EsperInfo meta);

    /**
     * The direction is a plain string, and valid values are not checked here.
     */
    Single<DeviceRest> rotateScreen(String domain, String uuid, String direction);

    Single<HeartBeatRes> updateHeartBeat(String domain, String uuid, boolean hdmiStatus, String heartBeatDate);

    Single<List<DeviceConfig>> getAppConfigs(String domain);

    /**
     * Note the order: endDate comes before startDate, so swapped arguments still compile.
     */
    Single<DeviceRestV5> getDeviceByUuid(String domain, String uuid, String endDate, String startDate);
}
