package app.device;

import android.content.Context;

import w5.a_2;

/**
 * Builds a new DeviceUuid on every get(), but the UUID itself is shared because DeviceUuid
 * resolves it once per process.
 */
public final class DeviceUuidFactory implements a_2<DeviceUuid> {

    private final a_2<Context> contextProvider;
    private final a_2<AppPreferences> prefsProvider;

    public DeviceUuidFactory(a_2<Context> contextProvider, a_2<AppPreferences> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    public static DeviceUuidFactory create(a_2<Context> context, a_2<AppPreferences> prefs) {
        return new DeviceUuidFactory(context, prefs);
    }

    public static DeviceUuid provide(a_2<Context> context, a_2<AppPreferences> prefs) {
        // Both providers are queried on each call, not when the factory is built.
        return new DeviceUuid(context.get(), prefs.get());
    }

    @Override
    public DeviceUuid get() {
        return provide(contextProvider, prefsProvider);
    }
}
