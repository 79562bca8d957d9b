/*
 * Carries the name, SRID and geometry type of a table's spatial field; AbstractTable.init builds
 * it from the first spatial column it keeps, and the class offers getters only.
 */
package com.gartalix.resources.datatable;

import com.gartalix.spatial.Constants;

/**
 * 表的空间字段信息
 */
public class SpatialInfo {
    /**
     * 空间字段名
     */
    protected String spatialField;
    protected Integer SRID;
    protected Constants.GEO_TYPE geoType;

    public SpatialInfo(String spatialField, Integer SRID, Constants.GEO_TYPE geoType) {
        this.spatialField = spatialField;
        this.SRID = SRID;
        this.geoType = geoType;
    }

    public String getSpatialField() {
        return spatialField;
    }

    public Integer getSRID() {
        return SRID;
    }

    public Constants.GEO_TYPE getGeoType() {
        return geoType;
    }
}
