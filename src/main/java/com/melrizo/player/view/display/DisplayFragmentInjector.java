package com.melrizo.player.view.display;

import android.content.Context;

import com.melrizo.player.view.main.MainViewModel;

import app.device.AppPreferences;

import api.ApiService;

import store.AutoUpdateStore;

/**
 * Static setters that fill the package-private dependency fields of DisplayFragment. They must run
 * before onCreate, which reads these fields. networkState and preferences share a type but are separate
 * fields.
 */
public abstract class DisplayFragmentInjector {
  public static void injectContext(DisplayFragment fragment, Context context) {
    fragment.context = context;
  }

  public static void injectPreferences(DisplayFragment fragment, AutoUpdateStore preferences) {
    fragment.preferences = preferences;
  }

  public static void injectNetworkState(DisplayFragment fragment,
                                        AutoUpdateStore networkState) {
    fragment.networkState = networkState;
  }

  public static void injectMainViewModel(DisplayFragment fragment,
                                         MainViewModel viewModel) {
    fragment.mainViewModel = viewModel;
  }

  public static void injectSchedulers(DisplayFragment fragment,
                                      ApiService schedulers) {
    fragment.schedulers = schedulers;
  }

  public static void injectSettings(DisplayFragment fragment, AppPreferences settings) {
    fragment.settings = settings;
  }
}
