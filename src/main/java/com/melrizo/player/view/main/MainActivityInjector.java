/*
 * Static setters that write injected values straight into MainActivity's fields, called in turn by
 * DaggerMainActivityComponent during inject. Each method assigns one field, and the field's name
 * often differs from the parameter's: the ApiService, for example, lands in schedulers and the
 * AutoUpdateStore in dialogHelper.
 */
package com.melrizo.player.view.main;

import AppResources.AppController;

import store.AutoUpdateStore;

import app.device.AppPreferences;
import app.device.api.ServerDomainManager;

import api.ApiService;

public abstract class MainActivityInjector {
    public static void injectNavigator(MainActivity instance, AppController navigator) {
        instance.exitReporter = navigator;
    }

    public static void injectSettings(MainActivity instance, ServerDomainManager settings) {
        instance.syncProvider = settings;
    }

    public static void injectRepository(MainActivity instance, AutoUpdateStore repository) {
        instance.dialogHelper = repository;
    }

    public static void injectDataStore(MainActivity instance, AppPreferences dataStore) {
        instance.appSettings = dataStore;
    }

    public static void injectViewModel(MainActivity instance, MainViewModel viewModel) {
        instance.viewModel = viewModel;
    }

    public static void injectAppComponent(MainActivity instance, ApiService appComponent) {
        instance.schedulers = appComponent;
    }
}
