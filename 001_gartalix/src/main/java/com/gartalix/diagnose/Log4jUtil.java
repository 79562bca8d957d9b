package com.gartalix.diagnose;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Diagnostic logging switches: system properties "gartalix.diagnose" and "gartalix.showSql"
 * (true/false), read on each call so they can be turned on while running.
 */
public class Log4jUtil {
    public static final Marker MARKER_DIAG = MarkerFactory.getMarker("DIAG");

    public static boolean isDiagnoseEnable() {
        return Boolean.getBoolean("gartalix.diagnose");
    }

    public static boolean isShowSql() {
        return Boolean.getBoolean("gartalix.showSql");
    }
}
