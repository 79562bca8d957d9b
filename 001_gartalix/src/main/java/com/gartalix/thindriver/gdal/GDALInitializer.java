package com.gartalix.thindriver.gdal;

import org.gdal.gdal.gdal;
import org.gdal.ogr.ogr;

/**
 * Loads GDAL (the natives libgdalalljni, found on java.library.path) once and registers its raster
 * and vector drivers.
 */
public class GDALInitializer {
    private static boolean initialized = false;

    public static synchronized void initLibraries() {
        if (initialized) {
            return;
        }
        gdal.AllRegister();
        ogr.RegisterAll();
        initialized = true;
    }
}
