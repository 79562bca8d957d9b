package com.gartalix.resources.dialect.fgdb;

import com.gartalix.resources.dialect.gdal.GDALFeatureDataOutput;

/**
 * Reads the values of a feature GDAL read from a geodatabase by field index (the geometry by its
 * geometry field index).
 */
public class FGDBResourcesDataOutput extends GDALFeatureDataOutput {
    public static final FGDBResourcesDataOutput INSTANCE = new FGDBResourcesDataOutput();
}
