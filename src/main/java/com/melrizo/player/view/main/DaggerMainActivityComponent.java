/*
 * Builds the main screen's dependency graph from two inputs, an AppComponent and a
 * MainViewModelCreator, which the nested Builder collects and checks before the component copies
 * them into its own fields. Nothing is cached: every accessor asks the AppComponent again on each
 * call and passes the value through a null check that throws with the fixed message.
 * inject(MainActivity) fills the activity's fields through MainActivityInjector, starting with a
 * view model that getMainViewModel() builds fresh for that call.
 */
package com.melrizo.player.view.main;

import app.player.ui.MainComponent;
import app.player.ui.MainViewModelCreator;
import app.player.ui.MainViewModelProvider;

import android.content.Context;

import di.AppComponent;

import api.ApiService;

import store.AutoUpdateStore;

import app.device.AppPreferences;

import dagger.internal.Preconditions;

public final class DaggerMainActivityComponent implements MainComponent {
  private AppComponent dependencies;

  private MainViewModelCreator viewModelModule;

  /**
   * Only Builder.build() reaches this constructor, after it has verified both fields, so
   * initialize never copies a null.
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

  /**
   * getMainViewModel() runs inside each injection, so every inject call produces a new view model.
   * The same AppComponent getters feed both the view model and the activity's own fields, so
   * getApiService(), for example, is asked once for the view model and once more for the activity.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    // The view model is injected first. Each later value goes through checkNotNull with the non-@Nullable
    // message before being assigned.
    MainActivityInjector.injectViewModel(instance, getMainViewModel());
    MainActivityInjector.injectDataStore(
        instance,
        Preconditions.checkNotNull(
            dependencies.getAppPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectRepository(
        instance,
        Preconditions.checkNotNull(
            dependencies.getAutoUpdateStore(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectAppComponent(
        instance,
        Preconditions.checkNotNull(
            dependencies.getApiService(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectNavigator(
        instance,
        Preconditions.checkNotNull(
            dependencies.getAppController(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectSettings(
        instance,
        Preconditions.checkNotNull(
            dependencies.getServerDomainManager(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public Context getContext() {
    // A null from the AppComponent is never returned to the caller; the check throws with the
    // message below instead.
    return Preconditions.checkNotNull(
        dependencies.getContext(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ApiService getDeviceRepository() {
    return Preconditions.checkNotNull(
        dependencies.getApiService(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AutoUpdateStore getSettingsRepository() {
    return Preconditions.checkNotNull(
        dependencies.getAutoUpdateStore(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public AppPreferences getContentRepository() {
    return Preconditions.checkNotNull(
        dependencies.getAppPreferences(),
        "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public MainViewModel getMainViewModel() {
    // Twelve dependencies follow the module as positional arguments, so their order must match the
    // provider's parameter list. Any null one stops the call before the provider runs.
    return MainViewModelProvider.provideMainViewModel(viewModelModule, Preconditions.checkNotNull(
        dependencies.getContext(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getApiService(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getAutoUpdateStore(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getDeviceUuid(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getRequestProxy(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getContentStore(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getAppPreferences(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getAdminConnectionManager(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getScheduleManager(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getConnectivityHelper(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getSocketApi(),
        "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(
        dependencies.getServerDomainManager(),
        "Cannot return null from a non-@Nullable component method"));
  }

  public static final class Builder {
    private MainViewModelCreator viewModelModule;

    private AppComponent dependencies;

    private Builder() {
    }

    /**
     * These static readers are how initialize copies the builder's fields into the component.
     */
    static AppComponent getDependencies(Builder instance) {
      return instance.dependencies;
    }

    static MainViewModelCreator getViewModelModule(Builder instance) {
      return instance.viewModelModule;
    }

    /**
     * A null argument is rejected here at the call site, before build() is ever reached.
     */
    public Builder setDependencies(AppComponent dependencies) {
      this.dependencies = Preconditions.checkNotNull(dependencies);
      return this;
    }

    /**
     * Both setters must have been called. The module is checked first, so when neither is set the
     * exception names MainViewModelCreator.
     */
    public MainComponent build() {
      if (viewModelModule == null)
      throw new IllegalStateException(MainViewModelCreator.class.getCanonicalName() + " must be set");
      if (dependencies == null)
      throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      return new DaggerMainActivityComponent(this);
    }

    /**
     * Like setDependencies, this rejects null immediately and returns the builder for chaining.
     */
    public Builder setViewModelModule(MainViewModelCreator viewModelModule) {
      this.viewModelModule = Preconditions.checkNotNull(viewModelModule);
      return this;
    }
  }
}
