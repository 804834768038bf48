/*
 * Builds a DeviceUuid from the context and preferences its two providers yield, anew on each
 * get(); because DeviceUuid keeps its id in a static field, every build after the first reuses the
 * already resolved id.
 */
package app.device;

import android.content.Context;

import javax.inject.Provider;

public final class DeviceUuidFactory implements Provider<DeviceUuid> {

    private final Provider<Context> contextProvider;
    private final Provider<AppPreferences> prefsProvider;

    public DeviceUuidFactory(Provider<Context> contextProvider, Provider<AppPreferences> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    public static DeviceUuidFactory create(Provider<Context> context, Provider<AppPreferences> prefs) {
        return new DeviceUuidFactory(context, prefs);
    }

    public static DeviceUuid provide(Provider<Context> context, Provider<AppPreferences> prefs) {
        // Calls get() on both providers each time, so no instance is cached here.
        return new DeviceUuid(context.get(), prefs.get());
    }

    @Override
    public DeviceUuid get() {
        return provide(contextProvider, prefsProvider);
    }
}
