package org.fgdbapi.thindriver;

import org.gdal.gdal.gdal;
import org.gdal.ogr.ogr;

/**
 * STAND-IN for the Esri FileGDB API's Java binding (org.fgdbapi.thindriver), which can't be had:
 * only the members module 002 calls, doing the work through GDAL's OpenFileGDB driver (the GDAL
 * natives must be on java.library.path). Here: loads GDAL and registers its drivers.
 */
public class FGDBLibrariesInitializer {
    private static boolean initialized = false;

    public static synchronized void initLibraries() {
        if (!initialized) {
            gdal.AllRegister();
            ogr.RegisterAll();
            initialized = true;
        }
    }
}
