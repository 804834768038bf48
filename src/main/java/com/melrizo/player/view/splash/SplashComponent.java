/*
 * Wires the splash screen's dependencies. The builder requires an app-wide component, and inject
 * takes AppPreferences from it and stores them in the activity through SplashInjector. A null
 * preferences object makes Preconditions.checkNotNull throw a NullPointerException carrying the
 * given message.
 */
package com.melrizo.player.view.splash;

import di.AppComponent;

import injection.ActivityComponent;

import dagger.internal.Preconditions;

public final class SplashComponent implements ActivityComponent {
    private AppComponent appComponent;

    private SplashComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
    }

    private SplashActivity injectSplashActivity(SplashActivity activity) {
        SplashInjector.injectSettings(activity, Preconditions.checkNotNull(appComponent.getAppPreferences(),
                "Cannot return null from a non-@Nullable component method"));
        return activity;
    }

    @Override
    public void inject(SplashActivity activity) {
        injectSplashActivity(activity);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Calling build without appComponent throws IllegalStateException naming AppComponent.
         */
        public ActivityComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new SplashComponent(this);
        }

        /**
         * The module is only null-checked; nothing is kept from it.
         */
        public Builder splashModule(SplashModule splashModule) {
            Preconditions.checkNotNull(splashModule);
            return this;
        }
    }
}
