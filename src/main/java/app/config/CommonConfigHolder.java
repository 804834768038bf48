package app.config;

import config.ConfigSource;

import registry.SettingsRegistry;
import registry.Settings2;

/**
 * Holds the given config source together with the settings registered under "common".
 */
public final class CommonConfigHolder {
    private final ConfigSource config;
    private final Settings2 commonSettings;

    public CommonConfigHolder(ConfigSource configSource) {
        Settings2 settings = SettingsRegistry.get("common");
        this.config = configSource;
        this.commonSettings = settings;
    }
}
