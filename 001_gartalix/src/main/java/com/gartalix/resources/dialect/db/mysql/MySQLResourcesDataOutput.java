/*
 * Reads geometry columns from a MySQL ResultSet by column index as Geom.
 */
package com.gartalix.resources.dialect.db.mysql;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.db.AbstractResourcesDataOutput;
import com.gartalix.spatial.Geom;

import java.sql.ResultSet;

/**
 * Reads MySQL result columns; geometry arrives as MySQL's stored bytes (SRID + WKB).
 */
public class MySQLResourcesDataOutput extends AbstractResourcesDataOutput {

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.mysql;
    }

    @Override
    public Geom columnGeometry(ResultSet output, Integer indexOrLabelName) throws Exception {
        byte[] bytes = output.getBytes(indexOrLabelName);
        // SQL NULL comes back as null rather than as an empty Geom.
        if (bytes == null) {
            return null;
        }
        // The bytes are wrapped as read and tagged wkb, without conversion.
        return new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.wkb, bytes);
    }
}
