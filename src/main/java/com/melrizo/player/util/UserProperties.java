/*
 * Loads user.properties from a given directory into a Properties object once, at construction. It
 * exposes the raw string values of the logging and flush flags. Each getter returns null when the
 * key is missing, the file is missing, or the file could not be read. exists records whether the
 * file was present, even if loading it later failed.
 */
package com.melrizo.player.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class UserProperties {

    Properties properties;
    boolean exists = false;

    public UserProperties(String path) {
        properties = new Properties();

        File file = new File(path, "user.properties");
        // The file is read only here, so later changes on disk are not seen by this instance.
        exists = file.exists();
        if (exists) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                properties.load(is);
            } catch (IOException e) {
                // unreadable file: properties stay empty
            } finally {
                // Closing happens in finally so the stream is released even when load throws.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getFlushEnabled() {
        return properties.getProperty("flushEnabled");
    }

    public String getLogEnabled() {
        return properties.getProperty("logEnabled");
    }

    public String getLogFilterDebugEnabled() {
        return properties.getProperty("logFilterDebugEnabled");
    }

    public String getLogFilterErrorEnabled() {
        return properties.getProperty("logFilterErrorEnabled");
    }

    public String getLogFilterInfoEnabled() {
        return properties.getProperty("logFilterInfoEnabled");
    }

    public String getLogFilterVerboseEnabled() {
        return properties.getProperty("logFilterVerboseEnabled");
    }

    public String getLogFilterWarningEnabled() {
        return properties.getProperty("logFilterWarningEnabled");
    }

    public String getLogToFileEnabled() {
        return properties.getProperty("logToFileEnabled");
    }
}
