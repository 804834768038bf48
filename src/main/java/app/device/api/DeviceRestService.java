package app.device.api;

import M4.p_2;

import O6.a_2;
import O6.c_2;
import O6.e_2;
import O6.f_2;
import O6.o_2;
import O6.s_2;
import O6.t_2;
import O6.x_2;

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

import java.util.List;

/**
 * Endpoint declarations for the device API. Each placeholder in braces is filled from the
 * parameter whose annotation carries the same name. Calls taking AccessKeyId, Signature and
 * Expires are signed by DeviceRestClient over a map whose keys must match the names used here, for
 * example orientation, lastHeartBeat and hdmiActive. Renaming one side without the other leaves
 * the signature covering different values from those sent. getAssets and getPlaylists take no
 * signing values at all. Expires is a long, while the other two signing values are strings, all
 * three taken from the ApiSecure that DeviceRestClient builds.
 */
public interface DeviceRestService {

    /**
     * API that returns list of assets
     *
     * @param uuid Device UUID
     */
    @f_2("/api/assets/{id}")
    p_2<List<Assets>> getAssets(
            @x_2 String domain,
            @s_2("id") String uuid
    );

    /**
     * API that returns list of playlist which paired with provided device.
     *
     * @param uuid Device UUID
     */
    @f_2("/api/playlists/{id}")
    p_2<List<Playlists>> getPlaylists(
            @x_2 String domain,
            @s_2("id") String uuid
    );

    /**
     * API that returns device details
     *
     * @param activeDate  date used in the path
     * @param uuid        Device UUID
     * @param hash        request signature
     * @param accessKeyId access key id
     * @param expires     access key expiry
     * @param startDate   last updated date
     */
    @f_2("/api/v5.0/getDeviceByUUID/{id}/{time}")
    p_2<DeviceRestV5> getDeviceByUuid(
            @x_2 String domain,
            @s_2("id") String uuid,
            @s_2("time") String activeDate,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String hash,
            @t_2("Expires") long expires,
            @t_2("lastUpdatedDate") String startDate
    );

    /**
     * API that returns list of scheduled items of provided schedule id
     *
     * @param scheduleId  schedule id
     * @param accessKeyId access key id
     * @param expires     access key expiry
     */
    @f_2("/api/v5.0/scheduleItems/{id}/{time}")
    p_2<List<ScheduleItem>> getScheduleItems(
            @x_2 String domain,
            @s_2("id") String scheduleId,
            @s_2("time") String scheduleDate,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String hash,
            @t_2("Expires") long expires
    );


    /**
     * {appType} is filled with either "android-dev" or "android-fireos" by DeviceRestClient,
     * depending on the server config type. The app type is not in the signed map; only the request
     * path is signed for this call.
     */
    @f_2("/api/v5.0/appCfgs/{appType}")
    p_2<List<DeviceConfig>> getAppConfigs(
            @x_2 String domain,
            @s_2("appType") String appType,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String hash,
            @t_2("Expires") long expires
    );

    /**
     * API that auto pairs the device
     *
     * @param accessKeyId access key id
     * @param secret      request signature
     * @param expires     access key expiry
     */
    @o_2("/api/v5.0/autoPairAndroid")
    p_2<DeviceRest> autoPair(
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 AutoPairData data
    );

    /**
     * API that provisions the device
     *
     * @param uuid Device UUID
     * @param cfg  provisioning config
     */
    @o_2("/api/v5.0/provisionDevice/{id}")
    p_2<DeviceRest> provisionDevice(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 ProvisioningCfg cfg
    );
    /**
     * Takes no domain and no path id, as with autoPair. The body is the same RegisterDevice whose
     * toMap() entries DeviceRestClient signed, so any field change on that object before sending
     * would alter what the signature covers.
     */
    @o_2("/api/v5.0/registerDevice")
    p_2<DeviceRest> registerDevice(
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 RegisterDevice registerDevice
    );

    /**
     * API that make device unpaired at server end.
     *
     * @param uuid Device UUID
     */
    @o_2("/api/v5.0/unpairDevice/{id}")
    p_2<DeviceRest> unpairDevice(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires
    );

    /**
     * update device features
     *
     * @param uuid    Device UUID
     * @param feature Values for update
     */
    @o_2("/api/v5.0/updateDeviceFeature/{id}")
    p_2<DeviceRest> updateDeviceFeature(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 UpdateDeviceFeature feature
    );

    /**
     * update some device details
     * @param uuid Device UUID
     * @param deviceInfo Values for update
     */
    @o_2("/api/v5.0/updateDeviceInfo/{id}")
    p_2<DeviceRest> updateDeviceInfo(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 DeviceInfo deviceInfo
    );

    /**
     * update esper information
     * @param uuid Device UUID
     * @param meta Values for update
     */
    @o_2("/api/v5.0/updateEsperMeta/{id}")
    p_2<EsperDeviceRes> updateEsperMeta(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @a_2 EsperInfo meta
    );

    /**
     * rotate device screen
     *
     * @param uuid        Device UUID
     * @param orientation new orientation
     */
    @e_2
    @o_2("/api/v5.0/rotateScreen/{id}")
    p_2<DeviceRest> rotateScreen(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @c_2("orientation") String orientation
    );

    /**
     * Update device heartbeat date and HDMI status
     *
     * @param uuid              Device UUID
     * @param isHdmi            "Y" if HDMI is active, otherwise "N"
     * @param lastHeartbeatDate heartbeat date
     */
    @e_2
    @o_2("/api/v5.0/updateHeartBeat/{id}")
    p_2<HeartBeatRes> updateHeartBeat(
            @x_2 String domain,
            @s_2("id") String uuid,
            @t_2("AccessKeyId") String accessKeyId,
            @t_2("Signature") String secret,
            @t_2("Expires") long expires,
            @c_2("lastHeartBeat") String lastHeartbeatDate,
            @c_2("hdmiActive") String isHdmi
    );
}
