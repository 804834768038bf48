/*
 * Hand-built component in the shape Dagger generates: the Builder must receive a MainComponent,
 * and inject then copies six values from it into a DisplayFragment through
 * DisplayFragmentInjector. Nothing is cached, so each inject call asks the MainComponent again for
 * every value.
 */
package com.melrizo.player.view.display;

import app.player.ui.MainComponent;

import dagger.internal.Preconditions;

import playback.DisplayComponent;

/**
 * Fills the injected fields of a DisplayFragment from the main screen's component.
 */
public final class DisplayComponents implements DisplayComponent {

    /**
     * Set once in initialize from the builder; never null, since the builder refuses to build
     * without it.
     */
    private MainComponent mainComponent;

    private DisplayComponents(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.mainComponent = builder.mainComponent;
    }

    @Override
    public void inject(DisplayFragment fragment) {
        injectDisplayFragment(fragment);
    }

    private DisplayFragment injectDisplayFragment(DisplayFragment instance) {
        // Each checkNotNull throws a NullPointerException with the given message when a getter
        // returns null; fields injected before that point stay set on the fragment.
        DisplayFragmentInjector.injectContext(instance, Preconditions.checkNotNull(
                mainComponent.getContext(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragmentInjector.injectSchedulers(instance, Preconditions.checkNotNull(
                mainComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(
                mainComponent.getSettingsRepository(), "Cannot return null from a non-@Nullable component method"));
        // Both this and the preferences come from getSettingsRepository, which is called once for
        // each.
        DisplayFragmentInjector.injectNetworkState(instance, Preconditions.checkNotNull(
                mainComponent.getSettingsRepository(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragmentInjector.injectSettings(instance, Preconditions.checkNotNull(
                mainComponent.getContentRepository(), "Cannot return null from a non-@Nullable component method"));
        DisplayFragmentInjector.injectMainViewModel(instance, Preconditions.checkNotNull(
                mainComponent.getMainViewModel(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private MainComponent mainComponent;

        private Builder() {
        }

        public Builder mainComponent(MainComponent mainComponent) {
            // A null argument fails here at once with a NullPointerException rather than later at
            // build.
            this.mainComponent = Preconditions.checkNotNull(mainComponent);
            return this;
        }

        public DisplayComponent build() {
            // Reached only when mainComponent was never called, since a null can't be stored
            // through it.
            if (mainComponent == null) {
                throw new IllegalStateException(MainComponent.class.getCanonicalName() + " must be set");
            }
            return new DisplayComponents(this);
        }
    }
}
