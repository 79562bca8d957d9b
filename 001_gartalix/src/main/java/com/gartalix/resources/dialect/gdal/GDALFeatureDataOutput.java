/*
 * Reads the values of one GDAL OGR Feature by field index, so GDAL-read data can pass through the
 * same IResourcesDataOutput interface as JDBC result sets. Each column method calls the matching
 * Feature getter and converts its result where needed. Geometry comes from the geometry field at
 * the given index and is wrapped in a Geom of type gdalGeometry. Timestamps are rebuilt from
 * GDAL's separate date and time parts.
 */
package com.gartalix.resources.dialect.gdal;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.spatial.Geom;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;

/**
 * Reads the values of a feature GDAL read (a shapefile, a geodatabase) by field index (the geometry
 * by geometry field index). Modules 002 and 003 each name their own subclass.
 */
public class GDALFeatureDataOutput implements IResourcesDataOutput<Feature, Integer> {
    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.fgdb;
    }

    @Override
    public Boolean columnBoolean(Feature feature, Integer index) {
        // The field is read as an integer, and any nonzero value counts as true.
        return feature.GetFieldAsInteger(index) != 0;
    }

    @Override
    public BigDecimal columnBigDecimal(Feature feature, Integer index) {
        // The value is built from the field's text form, not from a double.
        return new BigDecimal(feature.GetFieldAsString(index));
    }

    @Override
    public byte[] columnBytes(Feature feature, Integer index) {
        return feature.GetFieldAsBinary(index);
    }

    @Override
    public Double columnDouble(Feature feature, Integer index) {
        return feature.GetFieldAsDouble(index);
    }

    /**
     * A copy, since the feature owns its geometry.
     */
    @Override
    public Geom columnGeometry(Feature feature, Integer index) {
        Geometry geometry = feature.GetGeomFieldRef(index);
        // A feature with no geometry in that field gives null.
        return geometry == null ? null : new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.gdalGeometry, geometry.Clone());
    }

    @Override
    public Integer columnInteger(Feature feature, Integer index) {
        return feature.GetFieldAsInteger(index);
    }

    @Override
    public Long columnLong(Feature feature, Integer index) {
        // Uses the 64-bit getter, so values outside the int range survive, unlike in
        // columnInteger.
        return feature.GetFieldAsInteger64(index);
    }

    @Override
    public String columnString(Feature feature, Integer index) {
        return feature.GetFieldAsString(index);
    }

    @Override
    public Date columnTimestamp(Feature feature, Integer index) {
        // The one-element arrays are out-parameters that GDAL fills. The time zone value in tz is
        // read but not used.
        int[] y = new int[1], m = new int[1], d = new int[1], h = new int[1], mi = new int[1], tz = new int[1];
        float[] s = new float[1];
        feature.GetFieldAsDateTime(index, y, m, d, h, mi, s, tz);
        Calendar calendar = Calendar.getInstance();
        // clear() stops the current time's milliseconds from leaking into the result.
        calendar.clear();
        // GDAL months start at 1 and Calendar months at 0, so March (3) becomes 2. Fractional
        // seconds are cut off, so 12.75 becomes 12, and the date is taken in the JVM's default
        // time zone.
        calendar.set(y[0], m[0] - 1, d[0], h[0], mi[0], (int) s[0]);
        return calendar.getTime();
    }
}
