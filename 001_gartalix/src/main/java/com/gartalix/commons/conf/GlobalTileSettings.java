package com.gartalix.commons.conf;

/**
 * Process-wide settings, read once from system properties (or the environment).
 */
public class GlobalTileSettings {
    /**
     * Query timeout in seconds set on each JDBC query statement; zero or less sets none.
     * Setting "gartalix.db.queryTimeoutSeconds" (environment GARTALIX_DB_QUERYTIMEOUTSECONDS).
     */
    public static int DB_QUERY_TIMEOUT_SECONDS = intSetting("gartalix.db.queryTimeoutSeconds", 0);

    private static int intSetting(String name, int fallback) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            value = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
    }
}
