/*
 * Enumerates resampling modes and the IMG, TIF and TIFF suffixes that, ignoring case, mark raster
 * files.
 */
package com.gartalix.resources;

public class RasterConstants {

    public enum RESAMPLE_MODE {
        GRA_NEAREST_NEIGHBOUR, GRA_BILINEAR, GRA_CUBIC, GRA_CUBICSPLINE, GRA_LANCZOS
    }

    public enum RASTER_FILE_SUFFIX {
        IMG, TIF, TIFF
    }
}
