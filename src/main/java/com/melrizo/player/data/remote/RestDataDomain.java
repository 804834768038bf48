/*
 * Wraps each DeviceApi call in a failover loop. onDomain starts from the current domain,
 * callDomain counts each attempt and each success for its domain, and onDomainError moves to
 * another domain only after an IOException. The list of tried domains belongs to one subscription
 * and grows by one entry per attempt. registerDevice and autoPair skip the domain choice and the
 * counters; only their errors are wrapped.
 */
package com.melrizo.player.data.remote;

import app.device.api.DeviceApi;
import app.device.api.ServerDomainManager;

import com.melrizo.player.util.DateUtils;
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
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The REST side of the requests. A call goes to the API server that ServerDomainManager picks; on
 * a network failure that server is marked and the call goes to the next one it names, until none
 * is left. Every error reaches the caller as a RetrofitException.
 */
public class RestDataDomain {
    private final DeviceApi deviceApi;
    private final ServerDomainManager serverDomainManager;

    public RestDataDomain(DeviceApi deviceApi, ServerDomainManager serverDomainManager) {
        this.deviceApi = deviceApi;
        this.serverDomainManager = serverDomainManager;
    }

    /**
     * Deferred, so each subscription, including a resubscription, reads the current domain at that
     * moment and gets its own empty tried list instead of sharing one built once.
     */
    private <T> Single<T> onDomain(Function<String, Single<T>> request) {
        return Single.defer(() -> callDomain(request, new ArrayList<>(), serverDomainManager.currentDomain()));
    }

    private <T> Single<T> callDomain(Function<String, Single<T>> request, List<String> triedDomains,
                                     String domain) throws Throwable {
        // The domain is added before the request runs, so it is already in the tried list that
        // nextDomain receives if this attempt fails. recordTotal counts every attempt, whether it
        // succeeds or not.
        triedDomains.add(domain);
        serverDomainManager.recordTotal(domain);
        return request.apply(domain)
                .doOnSuccess(result -> serverDomainManager.recordSuccess(domain))
                .onErrorResumeNext(error -> onDomainError(request, triedDomains, domain, error));
    }

    private <T> Single<T> onDomainError(Function<String, Single<T>> request, List<String> triedDomains,
                                        String domain, Throwable error) throws Throwable {
        // Only an IOException leads to failover; an HTTP error or any other failure reaches the
        // caller at once, without recordFailure. For example, with domains A and B, an IOException
        // on A records a failure for A, nextDomain([A]) yields B and B is tried. If B also fails
        // that way and nextDomain([A, B]) returns null, the caller gets a NETWORK
        // RetrofitException.
        if (error instanceof IOException) {
            serverDomainManager.recordFailure(domain);
            String nextDomain = serverDomainManager.nextDomain(triedDomains);
            if (nextDomain != null) {
                return callDomain(request, triedDomains, nextDomain);
            }
        }
        // Also wraps the IOException from the last domain tried; RetrofitException.from returns an
        // error that is already wrapped unchanged.
        return Single.error(RetrofitException.from(error));
    }

    /**
     * No domain choice, no counters and no retry here; only the error is converted.
     */
    private static <T> Single<T> withoutDomain(Single<T> request) {
        return request.onErrorResumeNext(error -> Single.error(RetrofitException.from(error)));
    }

    public Single<DeviceRestV5> fetchDeviceV5(String uuid, String date, String lastUpdatedDate) {
        return onDomain(domain -> deviceApi.getDeviceByUuid(domain, uuid, date, lastUpdatedDate));
    }

    public Single<Assets> fetchAsset(String assetId) {
        return onDomain(domain -> deviceApi.getAssets(domain, assetId));
    }

    public Single<Playlists> fetchPlaylist(String playlistId) {
        return onDomain(domain -> deviceApi.getPlaylists(domain, playlistId));
    }

    public Single<List<ScheduleItem>> fetchAssetList(String scheduleId, String date) {
        return onDomain(domain -> deviceApi.getScheduleItems(domain, scheduleId, date));
    }

    /**
     * Unpairs the device on the server.
     */
    public Single<DeviceRest> fetchDevice(String uuid) {
        return onDomain(domain -> deviceApi.unpairDevice(domain, uuid));
    }

    public Single<DeviceRest> updateDeviceFeature(String uuid, UpdateDeviceFeature feature) {
        return onDomain(domain -> deviceApi.updateDeviceFeature(domain, uuid, feature));
    }

    public Single<DeviceRest> updateDeviceInfo(String uuid, DeviceInfo deviceInfo) {
        return onDomain(domain -> deviceApi.updateDeviceInfo(domain, uuid, deviceInfo));
    }

    public Single<EsperDeviceRes> updateEsperInfo(String uuid, EsperInfo esperInfo) {
        return onDomain(domain -> deviceApi.updateEsperMeta(domain, uuid, esperInfo));
    }

    public Single<HeartBeatRes> sendHeartBeat(String uuid, boolean hdmiActive) {
        // currentDate() runs inside the lambda, so a failover attempt on another domain sends the
        // date of that attempt.
        return onDomain(domain -> deviceApi.updateHeartBeat(domain, uuid, hdmiActive, DateUtils.currentDate()));
    }

    /**
     * Rotates the screen to the given orientation on the server.
     */
    public Single<DeviceRest> fetchConfig(String uuid, String orientation) {
        return onDomain(domain -> deviceApi.rotateScreen(domain, uuid, orientation));
    }

    public Single<DeviceRest> provision(String uuid, ProvisioningCfg cfg) {
        return onDomain(domain -> deviceApi.provisionDevice(domain, uuid, cfg));
    }

    public Single<List<DeviceConfig>> fetchSettings() {
        // The method reference receives the domain as the call's only argument.
        return onDomain(deviceApi::getAppConfigs);
    }

    public Single<DeviceRest> registerDevice(RegisterDevice registerDevice) {
        return withoutDomain(deviceApi.registerDevice(registerDevice));
    }

    public Single<DeviceRest> autoPair(AutoPairData data) {
        return withoutDomain(deviceApi.autoPair(data));
    }
}
