/*
 * Static setters that write the fragment's package-private dependency fields, one setter per
 * dependency. DaggerKioskPlayerComponent calls all four when it injects a fragment.
 */
package com.melrizo.player.view.kioskplayer;

import android.content.Context;

import com.melrizo.player.data.RequestProxy;

import api.ApiService;

import store.AutoUpdateStore;

/**
 * Has only static members, so it is used without creating instances.
 */
public abstract class KioskPlayerFragmentInjector {

    public static void setContext(KioskPlayerFragment instance, Context context) {
        instance.context = context;
    }

    public static void setAutoUpdateStore(KioskPlayerFragment instance, AutoUpdateStore autoUpdateStore) {
        instance.autoUpdateStore = autoUpdateStore;
    }

    public static void setRequestProxy(KioskPlayerFragment instance, RequestProxy requestProxy) {
        instance.requestProxy = requestProxy;
    }

    public static void setApiService(KioskPlayerFragment instance, ApiService apiService) {
        instance.apiService = apiService;
    }

}
