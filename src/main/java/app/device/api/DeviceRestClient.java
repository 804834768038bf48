/*
 * Wraps the device REST endpoints as RxJava Singles and adds a request signature to most of them.
 * Each signed public method builds a map of the values to be signed and passes it, with a route
 * path, to buildSignedRequest. It then flatMaps the resulting ApiSecure into a private helper that
 * calls DeviceRestService with the access key id, signature and expiry as extra arguments. Signing
 * waits until the returned Single is subscribed. getAssets and getPlaylists skip signing and
 * reduce the returned list to its first element.
 */
package app.device.api;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import app.device.AppPreferences;

import com.melrizo.player.util.AppConfig2;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.vo.ApiSecure;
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

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class DeviceRestClient implements DeviceApi {

    /**
     * Supplies the V5 access key id and secret for every signature, and the apiSuffix appended to
     * every signed route except the one in getDeviceByUuid.
     */
    private final AppConfig2 appCredentials;
    /**
     * Read only by getAppConfigs, to choose the app type path segment.
     */
    private final AppPreferences appSettings;
    /**
     * Performs the HTTP calls; every request, signed or not, goes through it.
     */
    private final DeviceRestService restService;


    /**
     * Only stores the three collaborators, so construction makes no network call and does no
     * signing.
     */
    public DeviceRestClient(
            AppConfig2 config,
            DeviceRestService service,
            AppPreferences settings) {
        this.appCredentials = config;
        this.restService = service;
        this.appSettings = settings;
    }

    /**
     * signRequest throws checked exceptions, so it is wrapped in a lambda handed to Single.fromCallable instead
     * of being called directly here.
     */
    private Single<ApiSecure> buildSignedRequest(
            Map params,
            String requestPath
    ) {
        // Because signing runs on each subscription, a resubscribed Single gets a new signature
        // and expiry, and failures from signRequest arrive through onError instead of being thrown
        // to the caller.
        return Single.fromCallable(() -> signRequest(params, requestPath));
    }

    /**
     * Each private Request helper copies the three ApiSecure fields into the service's
     * AccessKeyId, Signature and Expires query arguments, and passes the payload object whose
     * values were signed, here the AutoPairData body.
     */
    private SingleSource<DeviceRest> autoPairRequest(
            AutoPairData data,
            ApiSecure secure
    ) {
        return restService.autoPair(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                data);
    }

    private SingleSource<DeviceRestV5> getDeviceByUuidRequest(
            String domain,
            String uuid,
            String endDate,
            String startDate,
            ApiSecure secure
    ) {
        // Argument order matters: endDate fills the time path segment and startDate the
        // lastUpdatedDate query, matching the name under which getDeviceByUuid signed startDate.
        return restService.getDeviceByUuid(
                domain,
                uuid,
                endDate,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                startDate);
    }

    private SingleSource<List<DeviceConfig>> getAppConfigsRequest(
            String domain,
            String appType,
            ApiSecure secure
    ) {
        // appType fills a path segment but is not among the signed values, which for this call
        // hold only the Name entry.
        return restService.getAppConfigs(
                domain,
                appType,
                secure.accessKeyId,
                secure.signature,
                secure.expires);
    }


    /**
     * Writes the route into the caller's map under Name, overwriting any existing Name entry, then
     * passes the key id, secret and map to SignatureUtil. Its checked exceptions surface as the
     * Single's error through buildSignedRequest.
     */
    private ApiSecure signRequest(
            Map params,
            String requestPath
    ) throws InvalidKeyException, NoSuchAlgorithmException {
        // the request path is signed together with the parameters
        params.put("Name", requestPath);
        return SignatureUtil.buildSignedParams(appCredentials.accessKeyIdApiV5, appCredentials.secretAccessKeyApiV5, params);
    }

    /**
     * A null or empty list fails with NoSuchElementException. Entries after the first are dropped.
     */
    private static Assets firstAssets(List<Assets> assets) {
        if (assets != null && assets.size() > 0) {
            return assets.get(0);
        }
        throw new NoSuchElementException();
    }

    /**
     * Same rule as firstAssets: a null or empty list fails with NoSuchElementException, and
     * entries after the first are dropped.
     */
    private static Playlists firstPlaylists(List<Playlists> playlists) {
        if (playlists != null && playlists.size() > 0) {
            return playlists.get(0);
        }
        throw new NoSuchElementException();
    }

    @Override
    public Single<Assets> getAssets(String domain, String uuid) {
        // Unsigned call; the NoSuchElementException thrown inside map for an empty list reaches
        // subscribers through onError, not as an exception from this method.
        return restService.getAssets(domain, uuid)
                .map(DeviceRestClient::firstAssets);
    }

    @Override
    public Single<Playlists> getPlaylists(String domain, String uuid) {
        return restService.getPlaylists(domain, uuid)
                .map(DeviceRestClient::firstPlaylists);
    }

    @Override
    public Single<DeviceRest> autoPair(AutoPairData data) {
        // apiSuffix is part of the signed route only; it is not passed to the service call.
        String requestPath = "/api/v5.0/autoPairAndroid/" + appCredentials.apiSuffix;

        // The signed values come from data.toMap(), while the object itself travels as the request
        // body.
        return buildSignedRequest(data.toMap(), requestPath)
                .flatMap(secure -> autoPairRequest(data, secure));
    }

    @Override
    public Single<List<ScheduleItem>> getScheduleItems(
            String domain,
            String scheduleId,
            String scheduleDate
    ) {
        // Signs the schedule id and date under schedule_id and date; the same two strings also
        // fill the path segments of the request.
        Map<String, String> params = new HashMap<>();
        params.put("schedule_id", scheduleId);
        params.put("date", scheduleDate);

        String requestPath = "/api/v5.0/findScheduleItemsByIdAndDate/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> getScheduleItemsRequest(domain, scheduleId, scheduleDate, secure));
    }

    @Override
    public Single<DeviceRest> provisionDevice(
            String domain,
            String uuid,
            ProvisioningCfg cfg
    ) {
        Map<String, String> params = new HashMap<>();
        // Only cfg.id and the UUID are signed, while the whole cfg is sent as the body.
        params.put("Id", cfg.id);
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/provisionDevice/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> provisionDeviceRequest(domain, uuid, cfg, secure));
    }

    @Override
    public Single<DeviceRest> registerDevice(RegisterDevice registerDevice) {
        String requestPath = "/api/v5.0/registerDevice/" + appCredentials.apiSuffix;

        // Same pattern as autoPair: the values from registerDevice.toMap() are signed and the
        // object is sent as the body.
        return buildSignedRequest(registerDevice.toMap(), requestPath)
                .flatMap(secure -> registerDeviceRequest(registerDevice, secure));
    }

    private SingleSource<DeviceRest> provisionDeviceRequest(
            String domain,
            String uuid,
            ProvisioningCfg cfg,
            ApiSecure secure
    ) {
        return restService.provisionDevice(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                cfg);
    }

    private SingleSource<DeviceRest> registerDeviceRequest(RegisterDevice registerDevice, ApiSecure secure) {
        return restService.registerDevice(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                registerDevice
        );
    }

    private SingleSource<List<ScheduleItem>> getScheduleItemsRequest(
            String domain,
            String scheduleId,
            String scheduleDate,
            ApiSecure secure
    ) {
        return restService.getScheduleItems(
                domain,
                scheduleId,
                scheduleDate,
                secure.accessKeyId,
                secure.signature,
                secure.expires);
    }

    @Override
    public Single<DeviceRest> unpairDevice(String domain, String uuid) {
        // Only the UUID is signed, and this request carries no body.
        Map<String, String> params = new HashMap<>();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/unpairDevice/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> unpairDeviceRequest(domain, uuid, secure));
    }

    @Override
    public Single<DeviceRest> updateDeviceFeature(
            String domain,
            String uuid,
            UpdateDeviceFeature feature
    ) {
        // Adds UUID to the map returned by feature.toMap() before signing, while the body sent is
        // feature itself; updateDeviceInfo and updateEsperMeta follow the same pattern.
        Map<String, Object> params = feature.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateDeviceFeature/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> updateFeatureRequest(domain, uuid, feature, secure));
    }

    @Override
    public Single<DeviceRest> updateDeviceInfo(
            String domain,
            String uuid,
            DeviceInfo deviceInfo
    ) {
        Map<String, Object> params = deviceInfo.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateDeviceInfo/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> updateInfoRequest(domain, uuid, deviceInfo, secure));
    }

    @Override
    public Single<EsperDeviceRes> updateEsperMeta(
            String domain,
            String uuid,
            EsperInfo meta
    ) {
        // Differs from updateDeviceInfo only in its route, payload type and EsperDeviceRes result.
        Map<String, Object> params = meta.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateEsperMeta/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> updateEsperMetaRequest(domain, uuid, meta, secure));
    }

    private SingleSource<DeviceRest> unpairDeviceRequest(String domain, String uuid, ApiSecure secure) {
        return restService.unpairDevice(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires);
    }

    private SingleSource<DeviceRest> updateFeatureRequest(
            String domain,
            String uuid,
            UpdateDeviceFeature feature,
            ApiSecure secure
    ) {
        return restService.updateDeviceFeature(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                feature
        );
    }

    private SingleSource<DeviceRest> updateInfoRequest(
            String domain,
            String uuid,
            DeviceInfo deviceInfo,
            ApiSecure secure
    ) {
        return restService.updateDeviceInfo(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                deviceInfo
        );
    }

    private SingleSource<EsperDeviceRes> updateEsperMetaRequest(
            String domain,
            String uuid,
            EsperInfo meta,
            ApiSecure secure
    ) {
        return restService.updateEsperMeta(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                meta
        );
    }

    @Override
    public Single<DeviceRest> rotateScreen(String domain, String uuid, String direction) {
        Map<String, String> params = new HashMap<>();
        // direction is signed under orientation and sent as the form field of that name, so the
        // signed value and the sent value are the same string.
        params.put("orientation", direction);
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/rotateScreen/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> rotateScreenRequest(domain, uuid, direction, secure));
    }

    @Override
    public Single<HeartBeatRes> updateHeartBeat(
            String domain,
            String uuid,
            boolean hdmiStatus,
            String heartBeatDate
    ) {
        // Converts the flag once, so the signed hdmiActive value and the sent form field match;
        // for example, true gives Y for both.
        String hdmiActive = hdmiStatus ? "Y" : "N";

        Map<String, String> params = new HashMap<>();
        params.put("lastHeartBeat", heartBeatDate);
        params.put("UUID", uuid);
        params.put("hdmiActive", hdmiActive);

        String requestPath = "/api/v5.0/updateHeartBeat/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> updateHeartBeatRequest(domain, uuid, heartBeatDate, hdmiActive, secure));
    }

    private SingleSource<DeviceRest> rotateScreenRequest(
            String domain,
            String uuid,
            String direction,
            ApiSecure secure
    ) {
        return restService.rotateScreen(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                direction
        );
    }

    private SingleSource<HeartBeatRes> updateHeartBeatRequest(
            String domain,
            String uuid,
            String lastHeartBeat,
            String hdmiActive,
            ApiSecure secure
    ) {
        return restService.updateHeartBeat(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                lastHeartBeat,
                hdmiActive
        );
    }

    @Override
    public Single<List<DeviceConfig>> getAppConfigs(String domain) {
        String apiAppType;

        // Type 1 selects android-dev and any other value selects android-fireos; for example, type
        // 3 gives android-fireos.
        switch (appSettings.getServerConfigType()) {
            case 1:
                apiAppType = "android-dev";
                break;
            default:
                apiAppType = "android-fireos";
        }

        String requestPath = "/api/v5.0/appCfgs/" + appCredentials.apiSuffix;

        // Signs a new empty map, so the signature covers only the Name entry added by signRequest.
        return buildSignedRequest(new HashMap<>(), requestPath)
                .flatMap(secure -> getAppConfigsRequest(domain, apiAppType, secure));
    }

    @Override
    public Single<DeviceRestV5> getDeviceByUuid(
            String domain,
            String uuid,
            String endDate,
            String startDate
    ) {
        // The signed route is the bare path without apiSuffix, unlike the other signed calls in
        // this class.
        String requestPath = "/api/v5.0/getDeviceByUUID";

        Map<String, String> params = new HashMap<>();
        // startDate is signed as lastUpdatedDate and sent under that query name, while endDate
        // goes only into the path and is not signed.
        params.put("lastUpdatedDate", startDate);
        params.put("UUID", uuid);

        return buildSignedRequest(params, requestPath)
                .flatMap(secure -> getDeviceByUuidRequest(domain, uuid, endDate, startDate, secure));
    }
}
