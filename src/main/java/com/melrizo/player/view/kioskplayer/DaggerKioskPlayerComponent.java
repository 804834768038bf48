/*
 * Supplies a KioskPlayerFragment with its context, API service, auto-update store and request
 * proxy, all taken from one AppComponent. A caller builds it through Builder with the AppComponent
 * set, then passes each fragment to onFragmentReady, which writes the four values through
 * KioskPlayerFragmentInjector.
 */
package com.melrizo.player.view.kioskplayer;

import app.ui.FragmentListener;

import di.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerKioskPlayerComponent implements FragmentListener {

    /**
     * Set once from the builder and read on every injection, so one instance can fill several
     * fragments.
     */
    private AppComponent appComponent;

    private DaggerKioskPlayerComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.appComponent = builder.appComponent;
    }

    @Override
    public void onFragmentReady(KioskPlayerFragment fragment) {
        injectFragment(fragment);
    }

    /**
     * Each getter result is checked before it is stored. A null from the AppComponent throws
     * NullPointerException with the given message, and the setters after it are not reached.
     */
    private KioskPlayerFragment injectFragment(KioskPlayerFragment instance) {
        KioskPlayerFragmentInjector.setContext(instance, Preconditions.checkNotNull(
                appComponent.getContext(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerFragmentInjector.setApiService(instance, Preconditions.checkNotNull(
                appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerFragmentInjector.setAutoUpdateStore(instance, Preconditions.checkNotNull(
                appComponent.getAutoUpdateStore(), "Cannot return null from a non-@Nullable component method"));
        KioskPlayerFragmentInjector.setRequestProxy(instance, Preconditions.checkNotNull(
                appComponent.getRequestProxy(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Passing null fails here with NullPointerException rather than later at build time.
         */
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public FragmentListener build() {
            // Covers the case where appComponent was never called: build throws
            // IllegalStateException naming AppComponent.
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerKioskPlayerComponent(this);
        }
    }
}
