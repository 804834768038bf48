package app.device.api;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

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
    @GET("{domain}/api/assets/{id}")
    Single<List<Assets>> getAssets(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid
    );

    /**
     * API that returns list of playlist which paired with provided device.
     *
     * @param uuid Device UUID
     */
    @GET("{domain}/api/playlists/{id}")
    Single<List<Playlists>> getPlaylists(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid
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
    @GET("{domain}/api/v5.0/getDeviceByUUID/{id}/{time}")
    Single<DeviceRestV5> getDeviceByUuid(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Path("time") String activeDate,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String hash,
            @Query("Expires") long expires,
            @Query("lastUpdatedDate") String startDate
    );

    /**
     * API that returns list of scheduled items of provided schedule id
     *
     * @param scheduleId  schedule id
     * @param accessKeyId access key id
     * @param expires     access key expiry
     */
    @GET("{domain}/api/v5.0/scheduleItems/{id}/{time}")
    Single<List<ScheduleItem>> getScheduleItems(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String scheduleId,
            @Path("time") String scheduleDate,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String hash,
            @Query("Expires") long expires
    );


    /**
     * {appType} is filled with either "android-dev" or "android-fireos" by DeviceRestClient,
     * depending on the server config type. The app type is not in the signed map; only the request
     * path is signed for this call.
     */
    @GET("{domain}/api/v5.0/appCfgs/{appType}")
    Single<List<DeviceConfig>> getAppConfigs(
            @Path(value = "domain", encoded = true) String domain,
            @Path("appType") String appType,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String hash,
            @Query("Expires") long expires
    );

    /**
     * API that auto pairs the device
     *
     * @param accessKeyId access key id
     * @param secret      request signature
     * @param expires     access key expiry
     */
    @POST("/api/v5.0/autoPairAndroid")
    Single<DeviceRest> autoPair(
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body AutoPairData data
    );

    /**
     * API that provisions the device
     *
     * @param uuid Device UUID
     * @param cfg  provisioning config
     */
    @POST("{domain}/api/v5.0/provisionDevice/{id}")
    Single<DeviceRest> provisionDevice(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body ProvisioningCfg cfg
    );
    /**
     * Takes no domain and no path id, as with autoPair. The body is the same RegisterDevice whose
     * toMap() entries DeviceRestClient signed, so any field change on that object before sending
     * would alter what the signature covers.
     */
    @POST("/api/v5.0/registerDevice")
    Single<DeviceRest> registerDevice(
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body RegisterDevice registerDevice
    );

    /**
     * API that make device unpaired at server end.
     *
     * @param uuid Device UUID
     */
    @POST("{domain}/api/v5.0/unpairDevice/{id}")
    Single<DeviceRest> unpairDevice(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires
    );

    /**
     * update device features
     *
     * @param uuid    Device UUID
     * @param feature Values for update
     */
    @POST("{domain}/api/v5.0/updateDeviceFeature/{id}")
    Single<DeviceRest> updateDeviceFeature(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body UpdateDeviceFeature feature
    );

    /**
     * update some device details
     * @param uuid Device UUID
     * @param deviceInfo Values for update
     */
    @POST("{domain}/api/v5.0/updateDeviceInfo/{id}")
    Single<DeviceRest> updateDeviceInfo(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body DeviceInfo deviceInfo
    );

    /**
     * update esper information
     * @param uuid Device UUID
     * @param meta Values for update
     */
    @POST("{domain}/api/v5.0/updateEsperMeta/{id}")
    Single<EsperDeviceRes> updateEsperMeta(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Body EsperInfo meta
    );

    /**
     * rotate device screen
     *
     * @param uuid        Device UUID
     * @param orientation new orientation
     */
    @FormUrlEncoded
    @POST("{domain}/api/v5.0/rotateScreen/{id}")
    Single<DeviceRest> rotateScreen(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Field("orientation") String orientation
    );

    /**
     * Update device heartbeat date and HDMI status
     *
     * @param uuid              Device UUID
     * @param isHdmi            "Y" if HDMI is active, otherwise "N"
     * @param lastHeartbeatDate heartbeat date
     */
    @FormUrlEncoded
    @POST("{domain}/api/v5.0/updateHeartBeat/{id}")
    Single<HeartBeatRes> updateHeartBeat(
            @Path(value = "domain", encoded = true) String domain,
            @Path("id") String uuid,
            @Query("AccessKeyId") String accessKeyId,
            @Query("Signature") String secret,
            @Query("Expires") long expires,
            @Field("lastHeartBeat") String lastHeartbeatDate,
            @Field("hdmiActive") String isHdmi
    );
}
