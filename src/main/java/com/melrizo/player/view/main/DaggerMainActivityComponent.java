package com.melrizo.player.view.main;

import app.player.ui.MainComponent;
import app.player.ui.MainViewModelCreator;
import app.player.ui.MainViewModelProvider;

import android.content.Context;

import di.AppComponent;

import api.ApiService;

import update.AutoUpdateStore;

import app.device.AppPreferences;

import L4.b_2;

/**
 * Component for MainActivity. Both the AppComponent and the MainViewModelCreator are required.
 * Every dependency is read again from the AppComponent on each call, and nothing is cached here.
 */
public final class DaggerMainActivityComponent implements MainComponent {
  private AppComponent dependencies;

  private MainViewModelCreator viewModelModule;

  /**
   * Only reached from build(), after both fields were checked non-null.
   */
  private DaggerMainActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.dependencies = Builder.getDependencies(builder);
    this.viewModelModule = Builder.getViewModelModule(builder);
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // The view model is injected first. Each later value goes through b_2.b with the non-@Nullable
    // message before being assigned.
    MainActivityInjector.injectViewModel(instance, getMainViewModel());
    MainActivityInjector.injectDataStore(
        instance,
        b_2.b(
            dependencies.getAppPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectRepository(
        instance,
        b_2.b(
            dependencies.getAutoUpdateStore(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectAppComponent(
        instance,
        b_2.b(
            dependencies.getApiService(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectNavigator(
        instance,
        b_2.b(
            dependencies.getAppController(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectSettings(
        instance,
        b_2.b(
            dependencies.getServerDomainManager(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public Context getContext() {
    return b_2.b(
        dependencies.getContext(),
        "Cannot return null from a non-@Nullable component method");
  }

  /**
   * Getter names don't match the returned types. Here and in the next two, callers get ApiService,
   * AutoUpdateStore and AppPreferences.
   */
  @Override
  public ApiService getDeviceRepository() {
    return b_2.b(
        dependencies.getApiService(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AutoUpdateStore getSettingsRepository() {
    return b_2.b(
        dependencies.getAutoUpdateStore(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppPreferences getContentRepository() {
    return b_2.b(
        dependencies.getAppPreferences(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public MainViewModel getMainViewModel() {
    // The arguments are positional and must keep provideMainViewModel's parameter order. Each call
    // goes back to provideMainViewModel and fetches all twelve dependencies again.
    return MainViewModelProvider.provideMainViewModel(viewModelModule, b_2.b(
        dependencies.getContext(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getApiService(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getAutoUpdateStore(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getDeviceUuid(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getRequestProxy(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getContentStore(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getAppPreferences(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getAdminConnectionManager(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getScheduleManager(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getConnectivityHelper(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getSocketApi(),
        "Cannot return null from a non-@Nullable component method"), b_2.b(
        dependencies.getServerDomainManager(),
        "Cannot return null from a non-@Nullable component method"));
  }

  public static final class Builder {
    private MainViewModelCreator viewModelModule;

    private AppComponent dependencies;

    private Builder() {
    }

    static AppComponent getDependencies(Builder instance) {
      return instance.dependencies;
    }

    static MainViewModelCreator getViewModelModule(Builder instance) {
      return instance.viewModelModule;
    }

    public Builder setDependencies(AppComponent dependencies) {
      this.dependencies = b_2.a(dependencies);
      return this;
    }

    public MainComponent build() {
      // viewModelModule is checked first, so when both are unset the message names
      // MainViewModelCreator.
      if (viewModelModule == null)
      throw new IllegalStateException(MainViewModelCreator.class.getCanonicalName() + " must be set");
      if (dependencies == null)
      throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      return new DaggerMainActivityComponent(this);
    }

    public Builder setViewModelModule(MainViewModelCreator viewModelModule) {
      this.viewModelModule = b_2.a(viewModelModule);
      return this;
    }
  }
}
