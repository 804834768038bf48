package app.device.api;

import M4.p_2;
import M4.t_2;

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

/**
 * Signs each v5.0 call with the app's access key pair and forwards it to DeviceRestService. Every
 * public method builds a map of values to sign plus a request path. The service call must then
 * send those same values, or the signature will not cover what is actually sent.
 */
public class DeviceRestClient implements DeviceApi {

    private final AppConfig2 appCredentials;
    private final AppPreferences appSettings;
    private final DeviceRestService restService;


    public DeviceRestClient(
            AppConfig2 config,
            DeviceRestService service,
            AppPreferences settings) {
        this.appCredentials = config;
        this.restService = service;
        this.appSettings = settings;
    }

    /**
     * signRequest throws checked exceptions, so it is wrapped in a lambda handed to p_2.p instead
     * of being called directly here.
     */
    private p_2<ApiSecure> buildSignedRequest(
            Map<String, String> params,
            String requestPath
    ) {
        return p_2.p(() -> signRequest(params, requestPath));
    }

    private t_2<DeviceRest> autoPairRequest(
            AutoPairData data,
            ApiSecure secure
    ) {
        return restService.autoPair(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                data);
    }

    private t_2<DeviceRestV5> getDeviceByUuidRequest(
            String domain,
            String uuid,
            String endDate,
            String startDate,
            ApiSecure secure
    ) {
        // endDate fills the {time} path segment and startDate the lastUpdatedDate value, matching
        // the parameter order of DeviceRestService.getDeviceByUuid.
        return restService.getDeviceByUuid(
                domain,
                uuid,
                endDate,
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                startDate);
    }

    private t_2<List<DeviceConfig>> getAppConfigsRequest(
            String domain,
            String appType,
            ApiSecure secure
    ) {
        return restService.getAppConfigs(
                domain,
                appType,
                secure.accessKeyId,
                secure.signature,
                secure.expires);
    }


    /**
     * Puts the path under "Name" into the caller's map before signing, so the map passed in is
     * changed. Every caller here passes a map built, or taken from toMap(), for this one request
     * only.
     */
    private ApiSecure signRequest(
            Map<String, String> params,
            String requestPath
    ) throws InvalidKeyException, NoSuchAlgorithmException {
        // the request path is signed together with the parameters
        params.put("Name", requestPath);
        return SignatureUtil.buildSignedParams(appCredentials.accessKeyId, appCredentials.accessKeySecret, params);
    }

    /**
     * A null or empty list gives null, so callers of getAssets must expect null when the server
     * lists no assets. Entries after the first are dropped.
     */
    private static Assets firstAssets(List<Assets> assets) {
        if (assets != null && assets.size() > 0) {
            return assets.get(0);
        }
        return null;
    }

    private static Playlists firstPlaylists(List<Playlists> playlists) {
        if (playlists != null && playlists.size() > 0) {
            return playlists.get(0);
        }
        return null;
    }

    @Override
    public p_2<Assets> getAssets(String domain, String uuid) {
        return restService.getAssets(domain, uuid)
                .r(DeviceRestClient::firstAssets);
    }

    @Override
    public p_2<Playlists> getPlaylists(String domain, String uuid) {
        return restService.getPlaylists(domain, uuid)
                .r(DeviceRestClient::firstPlaylists);
    }

    @Override
    public p_2<DeviceRest> autoPair(AutoPairData data) {
        // No domain is taken here; the service's autoPair has no domain argument, unlike most
        // signed calls.
        String requestPath = "/api/v5.0/autoPairAndroid/" + appCredentials.apiSuffix;

        return buildSignedRequest(data.toMap(), requestPath)
                .o(secure -> autoPairRequest(data, secure));
    }

    @Override
    public p_2<List<ScheduleItem>> getScheduleItems(
            String domain,
            String scheduleId,
            String scheduleDate
    ) {
        // schedule_id and date are signed, but the service sends them as the {id} and {time} path
        // segments rather than under these keys.
        Map<String, String> params = new HashMap<>();
        params.put("schedule_id", scheduleId);
        params.put("date", scheduleDate);

        String requestPath = "/api/v5.0/findScheduleItemsByIdAndDate/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .o(secure -> getScheduleItemsRequest(domain, scheduleId, scheduleDate, secure));
    }

    @Override
    public p_2<DeviceRest> provisionDevice(
            String domain,
            String uuid,
            ProvisioningCfg cfg
    ) {
        Map<String, String> params = new HashMap<>();
        // The config's id is signed as "Id", while the whole cfg object is sent by the service as
        // its body.
        params.put("Id", cfg.id);
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/provisionDevice/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .o(secure -> provisionDeviceRequest(domain, uuid, cfg, secure));
    }

    @Override
    public p_2<DeviceRest> registerDevice(RegisterDevice registerDevice) {
        String requestPath = "/api/v5.0/registerDevice/" + appCredentials.apiSuffix;

        return buildSignedRequest(registerDevice.toMap(), requestPath)
                .o(secure -> registerDeviceRequest(registerDevice, secure));
    }

    private t_2<DeviceRest> provisionDeviceRequest(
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

    private t_2<DeviceRest> registerDeviceRequest(RegisterDevice registerDevice, ApiSecure secure) {
        return restService.registerDevice(
                secure.accessKeyId,
                secure.signature,
                secure.expires,
                registerDevice
        );
    }

    private t_2<List<ScheduleItem>> getScheduleItemsRequest(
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
    public p_2<DeviceRest> unpairDevice(String domain, String uuid) {
        Map<String, String> params = new HashMap<>();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/unpairDevice/" + appCredentials.apiSuffix;

        return buildSignedRequest(params, requestPath)
                .o(secure -> unpairDeviceRequest(domain, uuid, secure));
    }

    @Override
    public p_2<DeviceRest> updateDeviceFeature(
            String domain,
            String uuid,
            UpdateDeviceFeature feature
    ) {
        // UUID is put after toMap(), so it replaces any UUID entry the map already holds; the same
        // applies in updateDeviceInfo and updateEsperMeta.
        Map<String, String> params = feature.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateDeviceFeature/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .o(secure -> updateFeatureRequest(domain, uuid, feature, secure));
    }

    @Override
    public p_2<DeviceRest> updateDeviceInfo(
            String domain,
            String uuid,
            DeviceInfo deviceInfo
    ) {
        Map<String, String> params = deviceInfo.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateDeviceInfo/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .o(secure -> updateInfoRequest(domain, uuid, deviceInfo, secure));
    }

    @Override
    public p_2<EsperDeviceRes> updateEsperMeta(
            String domain,
            String uuid,
            EsperInfo meta
    ) {
        Map<String, String> params = meta.toMap();
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/updateEsperMeta/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .o(secure -> updateEsperMetaRequest(domain, uuid, meta, secure));
    }

    private t_2<DeviceRest> unpairDeviceRequest(String domain, String uuid, ApiSecure secure) {
        return restService.unpairDevice(
                domain,
                uuid,
                secure.accessKeyId,
                secure.signature,
                secure.expires);
    }

    private t_2<DeviceRest> updateFeatureRequest(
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

    private t_2<DeviceRest> updateInfoRequest(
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

    private t_2<EsperDeviceRes> updateEsperMetaRequest(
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
    public p_2<DeviceRest> rotateScreen(String domain, String uuid, String direction) {
        Map<String, String> params = new HashMap<>();
        // These keys must match the form field names in DeviceRestService.rotateScreen, since the
        // signed values and the sent values are built separately.
        params.put("orientation", direction);
        params.put("UUID", uuid);

        String requestPath = "/api/v5.0/rotateScreen/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .o(secure -> rotateScreenRequest(domain, uuid, direction, secure));
    }

    @Override
    public p_2<HeartBeatRes> updateHeartBeat(
            String domain,
            String uuid,
            boolean hdmiStatus,
            String heartBeatDate
    ) {
        // True becomes "Y" and false "N". The same string is both signed and sent as hdmiActive,
        // so the two must stay identical.
        String hdmiActive = hdmiStatus ? "Y" : "N";

        Map<String, String> params = new HashMap<>();
        params.put("lastHeartBeat", heartBeatDate);
        params.put("UUID", uuid);
        params.put("hdmiActive", hdmiActive);

        String requestPath = "/api/v5.0/updateHeartBeat/" + appCredentials.apiSuffix;
        return buildSignedRequest(params, requestPath)
                .o(secure -> updateHeartBeatRequest(domain, uuid, heartBeatDate, hdmiActive, secure));
    }

    private t_2<DeviceRest> rotateScreenRequest(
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

    private t_2<HeartBeatRes> updateHeartBeatRequest(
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
    public p_2<List<DeviceConfig>> getAppConfigs(String domain) {
        String apiAppType;

        // Only type 1 selects "android-dev"; every other value, including unknown ones, falls back
        // to "android-fireos".
        switch (appSettings.getServerConfigType()) {
            case 1:
                apiAppType = "android-dev";
                break;
            default:
                apiAppType = "android-fireos";
        }

        String requestPath = "/api/v5.0/appCfgs/" + appCredentials.apiSuffix;

        // Only the Name entry is signed, because the map starts empty; the app type travels in the
        // URL path alone.
        return buildSignedRequest(new HashMap<>(), requestPath)
                .o(secure -> getAppConfigsRequest(domain, apiAppType, secure));
    }

    @Override
    public p_2<DeviceRestV5> getDeviceByUuid(
            String domain,
            String uuid,
            String endDate,
            String startDate
    ) {
        // This signed path has no apiSuffix, unlike every other path built in this class.
        String requestPath = "/api/v5.0/getDeviceByUUID";

        // Only lastUpdatedDate (the start date) and UUID are signed. endDate goes out as the
        // {time} path segment and is not in the map.
        Map<String, String> params = new HashMap<>();
        params.put("lastUpdatedDate", startDate);
        params.put("UUID", uuid);

        return buildSignedRequest(params, requestPath)
                .o(secure -> getDeviceByUuidRequest(domain, uuid, endDate, startDate, secure));
    }
}
