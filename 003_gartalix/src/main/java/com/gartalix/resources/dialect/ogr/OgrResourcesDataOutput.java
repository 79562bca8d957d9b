package com.gartalix.resources.dialect.ogr;

import com.gartalix.resources.dialect.gdal.GDALFeatureDataOutput;

/**
 * Reads the values of a feature OGR read by field index (the geometry by geometry field index).
 */
public class OgrResourcesDataOutput extends GDALFeatureDataOutput {
    public static final OgrResourcesDataOutput INSTANCE = new OgrResourcesDataOutput();
}
