package com.melrizo.player.util;

import com.melrizo.player.vo.EsperInfo;

import io.reactivex.rxjava3.core.Observable;

/**
 * Stand-in for the Esper MDM agent, which this build does not carry: no device is enrolled in
 * Esper, so a request yields no device info and nothing is reported to the server.
 */
public class EsperClient {
    public Observable<EsperInfo> newRequest() {
        return Observable.empty();
    }
}
