/*
 * Fetches device, configuration and content data by first calling the socket API. The JSON it
 * returns is parsed with Gson, and on any error, including a parse error, the matching
 * RestDataDomain call is used instead. Some calls, such as provisioning, auto-pairing, device
 * settings, interval updates and registration, go only to REST. Fetched assets and playlists are
 * then completed recursively: split-screen zones, interactive-kiosk targets, sensor or AI trigger
 * rules and playlist items get their referenced asset or playlist fetched and stored on the object
 * in place. Request bodies that read device state are built inside Single.fromCallable, so that
 * state is read when the result is subscribed.
 */
package com.melrizo.player.data;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.melrizo.player.data.remote.RestDataDomain;
import com.melrizo.player.util.AddressFormatter;
import com.melrizo.player.util.AppUtils;
import com.melrizo.player.util.DateUtils;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.AutoPairData;
import com.melrizo.player.vo.BrowserInfo;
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
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TriggerRule;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.Zone;

import android.media.AudioManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import AppResources.BoolIds;
import AppResources.StringIds;

import app.socket.SocketApi;

import com.google.gson.Gson;

public class RequestProxy {
    /**
     * A single Gson instance serves every parse helper.
     */
    private final Gson gson = new Gson();
    private final Context context;
    private final RestDataDomain dataDomain;
    private final SocketApi remoteApi;
    /**
     * Only its isVolumeFixed() is read, in buildDeviceInfo.
     */
    private final AudioManager deviceInfoSource;

    public RequestProxy(Context context, RestDataDomain dataDomain, SocketApi remoteApi, AudioManager deviceInfoSource) {
        this.context = context;
        this.deviceInfoSource = deviceInfoSource;
        this.dataDomain = dataDomain;
        this.remoteApi = remoteApi;
    }

    /**
     * Each fetched asset or playlist is resolved in turn before it is stored, so kiosk content is
     * complete down its whole tree. An unknown type or an empty id leaves the object unchanged.
     */
    private Single<Assets> resolveKioskAsset(Assets assets) {
        if ("asset".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentAssetId)) {
            return fetchAsset(assets.currentAssetId).map(asset -> setKioskAsset(assets, (Assets) asset));
        }

        if ("playlist".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentPlaylistId)) {
            return fetchPlaylist(assets.currentPlaylistId).map(playlist -> setKioskPlaylist(assets, (Playlists) playlist));
        }

        return Single.just(assets);
    }

    private Single<Assets> resolveTriggerRules(Assets assets) {
        // A null or empty list skips the stream, since toList would otherwise emit an empty list
        // after no fetches.
        if (assets.triggerRules == null || assets.triggerRules.isEmpty()) return Single.just(assets);

        // flatMapSingle subscribes to all rules at once. Any failed fetch fails the whole Single,
        // and toList waits for every rule. Rules are changed in place, so the collected list is
        // dropped and the same Assets is returned.
        return Observable.fromIterable(assets.triggerRules)
                .flatMapSingle(this::resolveRule)
                .toList().map(ruleList -> keepAssets(assets, ruleList));
    }

    private Single<Assets> resolveScreenZones(Assets assets) {
        if (assets.screenZones == null || assets.screenZones.isEmpty()) return Single.just(assets);

        // Works like trigger-rule resolution. A failed zone fetch fails the parent asset fetch.
        return Observable.fromIterable(assets.screenZones)
                .flatMapSingle(this::resolveZone)
                .toList().map(zoneList -> keepAssetList(assets, zoneList));
    }

    private DeviceRestV5 parseDeviceRestV5(JSONObject value) {
        return gson.fromJson(value.toString(), DeviceRestV5.class);
    }

    /**
     * The error is ignored. The REST retry receives lastId as its channelId argument.
     */
    private SingleSource fallbackSplitScreen(String organizationId, String deviceUUID, String channelId, Throwable exception) {
        return dataDomain.fetchDeviceV5(organizationId, deviceUUID, channelId);
    }

    private Assets parseAssets(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), Assets.class);
    }

    private SingleSource<Assets> fallbackAsset(String asset_id, Throwable error) {
        return dataDomain.fetchAsset(asset_id);
    }

    /**
     * Split screen is checked first. A split-screen asset therefore resolves only its zones,
     * whatever its mAppType. Sensor and AI types resolve trigger rules.
     */
    private SingleSource<Assets> resolveAssetContent(Assets assets) {
        if (assets.isSplitScreen()) {
            return resolveScreenZones(assets);
        }

        if ("interactiveKiosk".equals(assets.mAppType)) {
            return resolveKioskAsset(assets);
        }

        if ("sensor".equals(assets.mAppType) || "ai".equals(assets.mAppType)) {
            return resolveTriggerRules(assets);
        }

        return Single.just(assets);
    }

    /**
     * Changes the parent and returns it, so the result fits directly in a map step.
     */
    private static Assets setKioskAsset(Assets assets, Assets kioskAsset) {
        assets.kioskAsset = kioskAsset;
        return assets;
    }

    private static Assets setKioskPlaylist(Assets assets, Playlists kioskPlaylist) {
        assets.kioskPlaylist = kioskPlaylist;
        return assets;
    }

    private Playlists parsePlaylists(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), Playlists.class);
    }

    private SingleSource<Playlists> fallbackPlaylist(String asset_id, Throwable error) {
        return dataDomain.fetchPlaylist(asset_id);
    }

    /**
     * Used for playlist items. It does the same as resolveAssetContent but never resolves trigger
     * rules.
     */
    private SingleSource<Assets> resolveKioskContent(Assets assets) {
        if (assets.isSplitScreen()) return resolveScreenZones(assets);

        if ("interactiveKiosk".equals(assets.mAppType)) return resolveKioskAsset(assets);

        return Single.just(assets);
    }

    // The playlist's assets are resolved in place, so the collected list is not needed
    private static Playlists mergePlaylists(Playlists playlists, List list) {
        return playlists;
    }

    private SingleSource<Playlists> resolvePlaylistAssets(Playlists playlists) {
        // A null or empty asset list returns the playlist unchanged without fetching anything.
        if (playlists.assets == null || playlists.assets.isEmpty()) return Single.just(playlists);

        return Observable.fromIterable(playlists.assets).
                flatMapSingle(this::resolveKioskContent)
                .toList().map(assets -> mergePlaylists(playlists, assets));
    }

    private static TriggerRule setRuleAsset(TriggerRule rule, Assets asset) {
        rule.asset = asset;
        return rule;
    }

    private static TriggerRule setRulePlaylist(TriggerRule rule, Playlists playlist) {
        rule.playlist = playlist;
        return rule;
    }

    /**
     * Works like resolveKioskAsset, but the result is stored on the rule and the rule is returned.
     */
    private SingleSource<TriggerRule> resolveRule(TriggerRule rule) {
        if ("asset".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentAssetId)) {
            return fetchAsset(rule.currentAssetId).map(asset -> setRuleAsset(rule, (Assets) asset));
        }

        if ("playlist".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentPlaylistId)) {
            return fetchPlaylist(rule.currentPlaylistId).map(playlist -> setRulePlaylist(rule, (Playlists) playlist));
        }

        return Single.just(rule);
    }

    private static Assets keepAssets(Assets assets, List list) {
        return assets;
    }

    private static Zone setZoneAsset(Zone zone, Assets asset) {
        zone.asset = asset;
        return zone;
    }

    private static Zone setZonePlaylist(Zone zone, Playlists playlist) {
        zone.playlist = playlist;
        return zone;
    }

    /**
     * Works like resolveRule, but the fetched content is stored on the zone.
     */
    private SingleSource<Zone> resolveZone(Zone zone) {
        if ("asset".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentAssetId)) {
            return fetchAsset(zone.currentAssetId).map(asset -> setZoneAsset(zone, (Assets) asset));
        }

        if ("playlist".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentPlaylistId)) {
            return fetchPlaylist(zone.currentPlaylistId).map(playlist -> setZonePlaylist(zone, (Playlists) playlist));
        }

        return Single.just(zone);
    }

    private static Assets keepAssetList(Assets assets, List list) {
        return assets;
    }

    /**
     * Every call makes a new random secret and reads the device time at that moment. The serial
     * number is added only when asked for and not empty; otherwise serialNo keeps its default.
     */
    private RegisterDevice buildRegisterDevice(String uuid, boolean serialNumberSupport) {
        RegisterDevice registerDevice = new RegisterDevice();
        BrowserInfo browserInfo = DeviceUtils.getWebViewInfo(context);
        if (browserInfo != null) {
            registerDevice.browser = browserInfo.name;
            registerDevice.browserVersion = browserInfo.version;
        }
        registerDevice.secret = DeviceUtils.randomLetters();
        registerDevice.UUID = uuid;
        registerDevice.typeBuild = context.getString(StringIds.type_build);
        registerDevice.timezone = DeviceUtils.getTimeZoneId();
        registerDevice.deviceTime = DateUtils.getDeviceTime();

        if (serialNumberSupport) {
            String serialNumber = DeviceUtils.getSerialNumber();

            if (!TextUtils.isEmpty(serialNumber)) {
                registerDevice.serialNo = serialNumber;
            }
        }

        return registerDevice;
    }

    private List parseAssetList(JSONArray items) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds ScheduleItem
        // elements instead of generic maps.
        Type type = new TypeToken<ArrayList<ScheduleItem>>() {
        }.getType();
        return gson.fromJson(items.toString(), type);
    }

    private SingleSource fallbackRegister(String uuid, String alternateID, Throwable error) {
        return dataDomain.fetchAssetList(uuid, alternateID);
    }

    // fetch device

    private SingleSource fallbackFetchDevice(String device_uuid, Throwable error) {
        return dataDomain.fetchDevice(device_uuid);
    }

    private DeviceRest parseDeviceInfoResponse(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), DeviceRest.class);
    }

    // update features

    private DeviceRest parseFeatureUpdateResponse(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), DeviceRest.class);
    }

    private SingleSource fallbackFeatureUpdate(String device_uuid, UpdateDeviceFeature updateInfo, Throwable error) {
        return dataDomain.updateDeviceFeature(device_uuid, updateInfo);
    }

    private DeviceInfo buildDeviceInfo() {
        // This one resource flag controls both whether the serial number is read and the value of
        // isPowerDisable, so the two always disagree.
        boolean isSupportPowerSave = context.getResources().getBoolean(BoolIds.support_power_mode);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.localAppVersion = "45.17.26";
        deviceInfo.timezone = DeviceUtils.getTimeZoneId();

        String serialNumber = "";
        if (isSupportPowerSave) {
            serialNumber = DeviceUtils.getSerialNumber();
        }

        if (!TextUtils.isEmpty(serialNumber)) {
            deviceInfo.serialNo = serialNumber;
        }
        deviceInfo.isVolumeFixed = deviceInfoSource.isVolumeFixed();
        deviceInfo.isPowerDisable = !isSupportPowerSave;

        StorageStat storageStat = AppUtils.getCacheStorageStat();
        // If no storage stat is available, the storage fields keep their defaults.
        if (null != storageStat) {
            deviceInfo.usedStorage = storageStat.used;
            deviceInfo.availableStorage = storageStat.available;
        }

        deviceInfo.totalMem = AppUtils.getTotalMemory(context);
        deviceInfo.typeBuild = context.getString(StringIds.type_build);

        BrowserInfo browserInfo = DeviceUtils.getWebViewInfo(context);
        if (browserInfo != null) {
            deviceInfo.browser = browserInfo.name;
            deviceInfo.browserVersion = browserInfo.version;
        }

        deviceInfo.deviceTime = DateUtils.getDeviceTime();
        deviceInfo.macAddress = AddressFormatter.getMacAddress(context);

        return deviceInfo;
    }

    private DeviceRest parseDeviceInfoPostResponse(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), DeviceRest.class);
    }

    private SingleSource fallbackDeviceInfo(String device_uuid, DeviceInfo data, Throwable error) {
        return dataDomain.updateDeviceInfo(device_uuid, data);
    }

    /**
     * Retries over REST with the same DeviceInfo, so a socket failure does not gather device state
     * a second time.
     */
    private SingleSource<DeviceRest> sendDeviceInfo(String device_uuid, DeviceInfo deviceInfo) {
        return remoteApi.updateDeviceInfo(deviceInfo)
                .map(jsonObject -> parseDeviceInfoPostResponse(jsonObject))
                .onErrorResumeNext(error -> fallbackDeviceInfo(device_uuid, deviceInfo, error));
    }

    private HeartBeatRes parseHeartBeat(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), HeartBeatRes.class);
    }

    private SingleSource fallbackHeartBeat(String device_uuid, boolean isActive, Throwable error) {
        return dataDomain.sendHeartBeat(device_uuid, isActive);
    }

    private DeviceRest parseConfigResponse(JSONObject jsonObject) {
        return gson.fromJson(jsonObject.toString(), DeviceRest.class);
    }

    private SingleSource fallbackConfig(String restUrl, String body, Throwable error) {
        return dataDomain.fetchConfig(restUrl, body);
    }

    // Provisioning

    public Single<DeviceRest> provision(String url, ProvisioningCfg config) {
        return dataDomain.provision(url, config);
    }

    public Single<DeviceRest> registerDevice(String alternateID, boolean serialNumberSupport) {
        // Deferred, so the secret and device time are made at subscription time, not when this
        // method is called.
        return Single.fromCallable(() -> buildRegisterDevice(alternateID, serialNumberSupport))
                .flatMap(dataDomain::registerDevice);
    }

    public Single fetchAssetList(String restUrl, String alternateID) {
        return remoteApi.findScheduleItems(restUrl, alternateID)
                .map(this::parseAssetList)
                .onErrorResumeNext(error -> fallbackRegister(restUrl, alternateID, error));
    }

    public Single<DeviceRest> fetchDevice(String device_uuid) {
        return remoteApi.unpairDevice()
                .map(this::parseDeviceInfoResponse)
                .onErrorResumeNext(error -> fallbackFetchDevice(device_uuid, error));
    }

    public Single<DeviceRest> updateDeviceFeature(String device_uuid, UpdateDeviceFeature updateInfo) {
        return remoteApi.updateDeviceFeature(updateInfo)
                .map(this::parseFeatureUpdateResponse)
                .onErrorResumeNext(error -> fallbackFeatureUpdate(device_uuid, updateInfo, error));
    }

    public Single<DeviceRest> updateDeviceInfo(String device_uuid) {
        // Each subscription builds a new DeviceInfo from the device's current state.
        return Single.fromCallable(() -> buildDeviceInfo())
                .flatMap(deviceInfo -> sendDeviceInfo(device_uuid, deviceInfo));
    }

    public Single<DeviceRest> updateIntervals(String device_uuid, int pollingInterval, int heartbeatInterval) {
        // Only the two interval fields are set; every other field keeps its default. The request
        // goes straight to REST.
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.pollingInterval = pollingInterval;
        deviceInfo.heartbeatInterval = heartbeatInterval;

        return dataDomain.updateDeviceInfo(device_uuid, deviceInfo);
    }

    public Single<EsperDeviceRes> updateEsperInfo(String device_uuid, EsperInfo esperInfo) {
        return dataDomain.updateEsperInfo(device_uuid, esperInfo);
    }

    public Single<HeartBeatRes> sendHeartBeat(String device_uuid, boolean isActive) {
        // The isActive flag goes to the socket call and, on error, to the REST heartbeat.
        return remoteApi.updateHeartBeat(isActive)
                .map(this::parseHeartBeat)
                .onErrorResumeNext(error -> fallbackHeartBeat(device_uuid, isActive, error));
    }

    public Single<DeviceRest> autoPair(AutoPairData autoPairData) {
        return dataDomain.autoPair(autoPairData);
    }

    public Single<DeviceRest> fetchConfig(String device_uuid, String configUrl) {
        // configUrl goes to the socket call; the fallback receives device_uuid as its restUrl and
        // configUrl as its body.
        return remoteApi.rotateScreen(configUrl)
                .map(this::parseConfigResponse)
                .onErrorResumeNext(error -> fallbackConfig(device_uuid, configUrl, error));
    }

    public Single<DeviceRestV5> fetchDeviceV5(String restUrl, String deviceUUID, String lastId) {
        // Unlike fetchAsset, no nested content is resolved here.
        return remoteApi.getDeviceSince(deviceUUID, lastId).map(this::parseDeviceRestV5)
                .onErrorResumeNext(error -> fallbackSplitScreen(restUrl, deviceUUID, lastId, error));
    }

    public Single<List<DeviceConfig>> getDeviceConfigs() {
        return dataDomain.fetchSettings();
    }

    public Single<Assets> fetchAsset(String asset_id) {
        // onErrorResumeNext comes after map, so a parse failure also triggers the REST retry.
        // Nested resolution comes after it, so a failed nested fetch fails this Single instead of
        // being retried.
        return remoteApi.findAssetById(asset_id)
                .map(this::parseAssets)
                .onErrorResumeNext(error -> fallbackAsset(asset_id, error))
                .flatMap(this::resolveAssetContent);
    }

    public Single<Playlists> fetchPlaylist(String asset_id) {
        // Fetched with the same socket call as assets, then parsed as Playlists. Its items are
        // completed through resolveKioskContent.
        return remoteApi.findAssetById(asset_id)
                .map(this::parsePlaylists)
                .onErrorResumeNext(error -> fallbackPlaylist(asset_id, error))
                .flatMap(this::resolvePlaylistAssets);
    }

}
