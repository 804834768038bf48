package com.melrizo.player.view.splash;

import application.AppComponent;

import injection.ActivityComponent;

import app.device.AppPreferences;

/**
 * Builds the splash activity's injection from an AppComponent; the only thing it injects is
 * AppPreferences.
 */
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
        SplashInjector.injectSettings(activity, (AppPreferences) L4.b_2.b(appComponent.appPreferences(),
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
            this.appComponent = (AppComponent) L4.b_2.a(appComponent);
            return this;
        }

        /**
         * appComponent is required; building without it throws IllegalStateException.
         */
        public ActivityComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new SplashComponent(this);
        }

        /**
         * The module is not kept; the component holds only appComponent.
         */
        public Builder splashModule(SplashModule splashModule) {
            L4.b_2.a(splashModule);
            return this;
        }
    }
}
