/*
 * Hand-written component that injects a SplitScreenFragment from an AppComponent. The Builder
 * holds the AppComponent, the constructor copies it into the implementation, and inject reads the
 * context, ApiService and UsageTracker from it into the fragment through
 * SplitScreenFragmentInjector. The Builder must get setComponent before build, or build throws.
 */
package app.splitscreen;

import android.content.Context;

import api.ApiService;
import dagger.internal.Preconditions;
import di.AppComponent;
import usage.UsageTracker;

public final class SplitScreenComponentImpl implements SplitScreenComponent {
    private AppComponent component;

    public static final class Builder {
        private AppComponent component;

        private Builder() {
        }

        /**
         * Static accessor so the outer class's initComponent can read the Builder's private field.
         */
        static AppComponent getComponent(Builder builder) {
            return builder.component;
        }

        public Builder setComponent(AppComponent appComponent) {
            // A null argument is rejected here rather than later in build.
            this.component = (AppComponent) Preconditions.checkNotNull(appComponent);
            return this;
        }

        public SplitScreenComponent build() {
            // Only a missing setComponent call reaches the throw, since setComponent itself never
            // stores null.
            if (this.component != null) {
                return new SplitScreenComponentImpl(this);
            }
            throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initComponent(Builder builder) {
        this.component = Builder.getComponent(builder);
    }

    private SplitScreenFragment injectFragment(SplitScreenFragment splitScreenFragment) {
        // context and dependency must be set before onCreate builds the SplitScreenViewModelFactory from
        // them.
        SplitScreenFragmentInjector.injectContext(splitScreenFragment, (Context) Preconditions.checkNotNull(this.component.getContext(), "Cannot return null from a non-@Nullable component method"));
        SplitScreenFragmentInjector.injectDependency(splitScreenFragment, (ApiService) Preconditions.checkNotNull(this.component.getApiService(), "Cannot return null from a non-@Nullable component method"));
        // Each getter result is null-checked, so a component that returns null fails here with
        // that message instead of leaving a null field in the fragment.
        SplitScreenFragmentInjector.injectUsageTracker(splitScreenFragment, (UsageTracker) Preconditions.checkNotNull(this.component.getUsageTracker(), "Cannot return null from a non-@Nullable component method"));
        return splitScreenFragment;
    }

    private SplitScreenComponentImpl(Builder builder) {
        initComponent(builder);
    }

    @Override
    public void inject(SplitScreenFragment splitScreenFragment) {
        injectFragment(splitScreenFragment);
    }
}
