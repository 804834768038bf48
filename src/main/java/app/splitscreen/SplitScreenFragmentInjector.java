/*
 * Static setters that write the injected context, ApiService and UsageTracker into the fragment's
 * package-private fields; SplitScreenComponentImpl calls all three during inject, after its own
 * null checks.
 */
package app.splitscreen;

import android.content.Context;

import api.ApiService;
import usage.UsageTracker;

public abstract class SplitScreenFragmentInjector {
    public static void injectUsageTracker(SplitScreenFragment splitScreenFragment, UsageTracker usageTracker) {
        splitScreenFragment.usageTracker = usageTracker;
    }

    public static void injectContext(SplitScreenFragment splitScreenFragment, Context context) {
        splitScreenFragment.context = context;
    }

    public static void injectDependency(SplitScreenFragment splitScreenFragment, ApiService apiService) {
        splitScreenFragment.dependency = apiService;
    }
}
