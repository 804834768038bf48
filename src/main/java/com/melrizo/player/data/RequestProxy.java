package com.melrizo.player.data;

import M4.j_2;
import M4.p_2;
import M4.t_2;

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
import com.melrizo.player.vo.DeviceInfo;
import com.melrizo.player.vo.DeviceRest;
import com.melrizo.player.vo.DeviceRestV5;
import com.melrizo.player.vo.EsperInfo;
import com.melrizo.player.vo.HeartBeatRes;
import com.melrizo.player.vo.Playlists;
import com.melrizo.player.vo.ProvisioningCfg;
import com.melrizo.player.vo.RegisterDevice;
import com.melrizo.player.vo.StorageStat;
import com.melrizo.player.vo.TriggerRule;
import com.melrizo.player.vo.UpdateDeviceFeature;
import com.melrizo.player.vo.Zone;

import device.DeviceInfoSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import res.BoolRes;
import res.StringRes;

import app.socket.SocketApi;

import v3.d_2;

/**
 * Pairs each remoteApi call with a fallback that repeats the request through dataDomain. It also
 * fills nested asset, playlist, zone and trigger-rule references in place on the parsed objects.
 */
public class RequestProxy {
    private final d_2 gson = new d_2();
    private final Context context;
    private final RestDataDomain dataDomain;
    private final SocketApi remoteApi;
    private final DeviceInfoSource deviceInfoSource;

    public RequestProxy(Context context, RestDataDomain dataDomain, SocketApi remoteApi, DeviceInfoSource deviceInfoSource) {
        this.context = context;
        this.deviceInfoSource = deviceInfoSource;
        this.dataDomain = dataDomain;
        this.remoteApi = remoteApi;
    }

    /**
     * A kiosk type of "asset" or "playlist" with a non-empty id selects the nested fetch. Any
     * other type, or an empty id, returns assets unchanged. The fetched item is stored on the same
     * Assets object, which is then returned.
     */
    private p_2 resolveKioskAsset(Assets assets) {
        if ("asset".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentAssetId)) {
            return fetchAsset(assets.currentAssetId).r(asset -> setKioskAsset(assets, (Assets) asset));
        }

        if ("playlist".equals(assets.kioskPlayBackType) && !TextUtils.isEmpty(assets.currentPlaylistId)) {
            return fetchPlaylist(assets.currentPlaylistId).r(playlist -> setKioskPlaylist(assets, (Playlists) playlist));
        }

        return p_2.q(assets);
    }

    private p_2 resolveTriggerRules(Assets assets) {
        // A null or empty rule list returns the asset unchanged, so sensor and ai assets without
        // rules pass straight through.
        if (assets.triggerRules == null || assets.triggerRules.isEmpty()) return p_2.q(assets);

        return j_2.G(assets.triggerRules)
                .E(this::resolveRule)
                .d0().r(ruleList -> keepAssets(assets, ruleList));
    }

    private p_2 resolveScreenZones(Assets assets) {
        // A null or empty zone list returns the asset unchanged.
        if (assets.screenZones == null || assets.screenZones.isEmpty()) return p_2.q(assets);

        return j_2.G(assets.screenZones)
                .E(this::resolveZone)
                .d0().r(zoneList -> keepAssetList(assets, zoneList));
    }

    private DeviceRestV5 parseDeviceRestV5(JSONObject value) {
        return gson.i(value.toString(), DeviceRestV5.class);
    }

    /**
     * Like the other fallbacks, it ignores the error and repeats the same request through
     * dataDomain with the ids given.
     */
    private t_2 fallbackSplitScreen(String organizationId, String deviceUUID, String channelId, Throwable exception) {
        return dataDomain.fetchDeviceV5(organizationId, deviceUUID, channelId);
    }

    private Assets parseAssets(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), Assets.class);
    }

    private t_2 fallbackAsset(String asset_id, Throwable error) {
        return dataDomain.fetchAsset(asset_id);
    }

    /**
     * Order matters. Split-screen is checked first, so a split-screen asset never gets kiosk or
     * trigger-rule resolution even if mAppType matches.
     */
    private t_2 resolveAssetContent(Assets assets) {
        if (assets.isSplitScreen()) {
            return resolveScreenZones(assets);
        }

        if ("interactiveKiosk".equals(assets.mAppType)) {
            return resolveKioskAsset(assets);
        }

        if ("sensor".equals(assets.mAppType) || "ai".equals(assets.mAppType)) {
            return resolveTriggerRules(assets);
        }

        return p_2.q(assets);
    }

    private static Assets setKioskAsset(Assets assets, Assets kioskAsset) {
        assets.kioskAsset = kioskAsset;
        return assets;
    }

    private static Assets setKioskPlaylist(Assets assets, Playlists kioskPlaylist) {
        assets.kioskPlaylist = kioskPlaylist;
        return assets;
    }

    private Playlists parsePlaylists(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), Playlists.class);
    }

    private t_2 fallbackPlaylist(String asset_id, Throwable error) {
        return dataDomain.fetchPlaylist(asset_id);
    }

    /**
     * Used for playlist items. It is the same as resolveAssetContent without the sensor and ai
     * branch, so trigger rules inside a playlist stay unresolved.
     */
    private t_2 resolveKioskContent(Assets assets) {
        if (assets.isSplitScreen()) return resolveScreenZones(assets);

        if ("interactiveKiosk".equals(assets.mAppType)) return resolveKioskAsset(assets);

        return p_2.q(assets);
    }

    // The playlist's assets are resolved in place, so the collected list is not needed
    private static Playlists mergePlaylists(Playlists playlists, List list) {
        return playlists;
    }

    private t_2 resolvePlaylistAssets(Playlists playlists) {
        // A null or empty asset list returns the playlist unchanged.
        if (playlists.assets == null || playlists.assets.isEmpty()) return p_2.q(playlists);

        return j_2.G(playlists.assets).
                E(this::resolveKioskContent)
                .d0().r(assets -> mergePlaylists(playlists, assets));
    }

    /**
     * The setters mutate and return the same object, so the parent's own list ends up holding the
     * fetched content.
     */
    private static TriggerRule setRuleAsset(TriggerRule rule, Assets asset) {
        rule.asset = asset;
        return rule;
    }

    private static TriggerRule setRulePlaylist(TriggerRule rule, Playlists playlist) {
        rule.playlist = playlist;
        return rule;
    }

    /**
     * Same selection rule as resolveKioskAsset: the type must match and the matching id must be
     * non-empty. Otherwise the rule is returned without a nested fetch.
     */
    private t_2 resolveRule(TriggerRule rule) {
        if ("asset".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentAssetId)) {
            return fetchAsset(rule.currentAssetId).r(asset -> setRuleAsset(rule, (Assets) asset));
        }

        if ("playlist".equals(rule.currentType) && !TextUtils.isEmpty(rule.currentPlaylistId)) {
            return fetchPlaylist(rule.currentPlaylistId).r(playlist -> setRulePlaylist(rule, (Playlists) playlist));
        }

        return p_2.q(rule);
    }

    /**
     * The rules were filled in place, so the parent Assets is returned as it is.
     */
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
     * Same selection rule as resolveRule, applied to a zone.
     */
    private t_2 resolveZone(Zone zone) {
        if ("asset".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentAssetId)) {
            return fetchAsset(zone.currentAssetId).r(asset -> setZoneAsset(zone, (Assets) asset));
        }

        if ("playlist".equals(zone.currentType) && !TextUtils.isEmpty(zone.currentPlaylistId)) {
            return fetchPlaylist(zone.currentPlaylistId).r(playlist -> setZonePlaylist(zone, (Playlists) playlist));
        }

        return p_2.q(zone);
    }

    /**
     * The zones were filled in place, so the parent Assets is returned as it is.
     */
    private static Assets keepAssetList(Assets assets, List list) {
        return assets;
    }

    /**
     * Browser fields stay unset when no browser info is found. The serial number is sent only when
     * serialNumberSupport is true and the device returns a non-empty value.
     */
    private RegisterDevice buildRegisterDevice(String uuid, boolean serialNumberSupport) {
        RegisterDevice registerDevice = new RegisterDevice();
        BrowserInfo browserInfo = DeviceUtils.getBrowserInfo(context);
        if (browserInfo != null) {
            registerDevice.browser = browserInfo.name;
            registerDevice.browserVersion = browserInfo.version;
        }
        registerDevice.secret = DeviceUtils.getSecret();
        registerDevice.UUID = uuid;
        registerDevice.typeBuild = context.getString(StringRes.type_build);
        registerDevice.timezone = DeviceUtils.getTimezone();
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
        Type type = new TypeToken<ArrayList<Assets>>() {
        }.getType();
        return gson.j(items.toString(), type);
    }

    private t_2 fallbackRegister(String uuid, String alternateID, Throwable error) {
        return dataDomain.fetchAssetList(uuid, alternateID);
    }

    // fetch device

    private t_2 fallbackFetchDevice(String device_uuid, Throwable error) {
        return dataDomain.fetchDevice(device_uuid);
    }

    private DeviceRest parseDeviceInfoResponse(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), DeviceRest.class);
    }

    // update features

    private DeviceRest parseFeatureUpdateResponse(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), DeviceRest.class);
    }

    private t_2 fallbackFeatureUpdate(String device_uuid, UpdateDeviceFeature updateInfo, Throwable error) {
        return dataDomain.updateDeviceFeature(device_uuid, updateInfo);
    }

    private DeviceInfo buildDeviceInfo() {
        // One resource flag drives two fields: whether the serial number is read at all, and
        // isPowerDisable, which is its inverse.
        boolean isSupportPowerSave = context.getResources().getBoolean(BoolRes.support_power_mode);

        DeviceInfo deviceInfo = new DeviceInfo();
        // This is a fixed string, not read from the package.
        deviceInfo.localAppVersion = "45.17.26";
        deviceInfo.timezone = DeviceUtils.getTimezone();

        String serialNumber = "";
        if (isSupportPowerSave) {
            serialNumber = DeviceUtils.getSerialNumber();
        }

        if (!TextUtils.isEmpty(serialNumber)) {
            deviceInfo.serialNo = serialNumber;
        }
        deviceInfo.isVolumeFixed = deviceInfoSource.isVolumeFixed();
        deviceInfo.isPowerDisable = !isSupportPowerSave;

        // Storage fields stay at their defaults when no stat is available.
        StorageStat storageStat = AppUtils.getStorageStat();
        if (null != storageStat) {
            deviceInfo.usedStorage = storageStat.used;
            deviceInfo.availableStorage = storageStat.available;
        }

        deviceInfo.totalMem = AppUtils.getTotalMemory(context);
        deviceInfo.typeBuild = context.getString(StringRes.type_build);

        BrowserInfo browserInfo = DeviceUtils.getBrowserInfo(context);
        if (browserInfo != null) {
            deviceInfo.browser = browserInfo.name;
            deviceInfo.browserVersion = browserInfo.version;
        }

        deviceInfo.deviceTime = DateUtils.getDeviceTime();
        deviceInfo.macAddress = AddressFormatter.getMacAddress(context);

        return deviceInfo;
    }

    private DeviceRest parseDeviceInfoPostResponse(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), DeviceRest.class);
    }

    private t_2 fallbackDeviceInfo(String device_uuid, DeviceInfo data, Throwable error) {
        return dataDomain.updateDeviceInfo(device_uuid, data);
    }

    private t_2 sendDeviceInfo(String device_uuid, DeviceInfo deviceInfo) {
        return remoteApi.updateDeviceInfo(deviceInfo)
                .r(jsonObject -> parseDeviceInfoPostResponse(jsonObject))
                .t(error -> fallbackDeviceInfo(device_uuid, deviceInfo, error));
    }

    private HeartBeatRes parseHeartBeat(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), HeartBeatRes.class);
    }

    private t_2 fallbackHeartBeat(String device_uuid, boolean isActive, Throwable error) {
        return dataDomain.sendHeartBeat(device_uuid, isActive);
    }

    private DeviceRest parseConfigResponse(JSONObject jsonObject) {
        return gson.i(jsonObject.toString(), DeviceRest.class);
    }

    private t_2 fallbackConfig(String restUrl, String body, Throwable error) {
        return dataDomain.fetchConfig(restUrl, body);
    }

    // Provisioning

    public p_2 provision(String url, ProvisioningCfg config) {
        // Provisioning, Esper info, auto pairing and settings go straight to dataDomain, with no
        // remoteApi call.
        return dataDomain.provision(url, config);
    }

    public p_2 registerDevice(String alternateID, boolean serialNumberSupport) {
        return p_2.p(() -> buildRegisterDevice(alternateID, serialNumberSupport))
                .o(dataDomain::registerDevice);
    }

    public p_2 fetchAssetList(String restUrl, String alternateID) {
        return remoteApi.findScheduleItems(restUrl, alternateID)
                .r(this::parseAssetList)
                .t(error -> fallbackRegister(restUrl, alternateID, error));
    }

    public p_2 fetchDevice(String device_uuid) {
        return remoteApi.unpairDevice()
                .r(this::parseDeviceInfoResponse)
                .t(error -> fallbackFetchDevice(device_uuid, error));
    }

    public p_2 updateDeviceFeature(String device_uuid, UpdateDeviceFeature updateInfo) {
        return remoteApi.updateDeviceFeature(updateInfo)
                .r(this::parseFeatureUpdateResponse)
                .t(error -> fallbackFeatureUpdate(device_uuid, updateInfo, error));
    }

    public p_2 updateDeviceInfo(String device_uuid) {
        return p_2.p(() -> buildDeviceInfo())
                .o(deviceInfo -> sendDeviceInfo(device_uuid, deviceInfo));
    }

    public p_2 updateIntervals(String device_uuid, int pollingInterval, int heartbeatInterval) {
        // Only the two intervals are set, and every other DeviceInfo field keeps its default. The
        // request goes straight to dataDomain.
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.pollingInterval = pollingInterval;
        deviceInfo.heartbeatInterval = heartbeatInterval;

        return dataDomain.updateDeviceInfo(device_uuid, deviceInfo);
    }

    public p_2 updateEsperInfo(String device_uuid, EsperInfo esperInfo) {
        return dataDomain.updateEsperInfo(device_uuid, esperInfo);
    }

    public p_2 sendHeartBeat(String device_uuid, boolean isActive) {
        return remoteApi.updateHeartBeat(isActive)
                .r(this::parseHeartBeat)
                .t(error -> fallbackHeartBeat(device_uuid, isActive, error));
    }

    public p_2 autoPair(AutoPairData autoPairData) {
        return dataDomain.autoPair(autoPairData);
    }

    public p_2 fetchConfig(String device_uuid, String configUrl) {
        return remoteApi.rotateScreen(configUrl)
                .r(this::parseConfigResponse)
                .t(error -> fallbackConfig(device_uuid, configUrl, error));
    }

    public p_2 fetchDeviceV5(String restUrl, String deviceUUID, String lastId) {
        return remoteApi.getDeviceSince(deviceUUID, lastId).r(this::parseDeviceRestV5)
                .t(error -> fallbackSplitScreen(restUrl, deviceUUID, lastId, error));
    }

    public p_2 fetchSettings() {
        return dataDomain.fetchSettings();
    }

    /**
     * Resolving content can call fetchAsset or fetchPlaylist again, so nested references are
     * followed to their full depth. Each nested fetch gets its own fallback.
     */
    public p_2 fetchAsset(String asset_id) {
        return remoteApi.findAssetById(asset_id)
                .r(this::parseAssets)
                .t(error -> fallbackAsset(asset_id, error))
                .o(this::resolveAssetContent);
    }

    public p_2 fetchPlaylist(String asset_id) {
        // Reads through findAssetById like fetchAsset, but parses the result as Playlists and
        // resolves its items.
        return remoteApi.findAssetById(asset_id)
                .r(this::parsePlaylists)
                .t(error -> fallbackPlaylist(asset_id, error))
                .o(this::resolvePlaylistAssets);
    }

}
