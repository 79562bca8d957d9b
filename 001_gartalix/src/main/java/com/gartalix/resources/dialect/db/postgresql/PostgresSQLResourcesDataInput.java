package com.gartalix.resources.dialect.db.postgresql;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ResourcesDataInputException;
import com.gartalix.resources.dialect.db.AbstractResourcesDataInput;
import com.gartalix.spatial.Geom;
import com.gartalix.type.TypePostGisGeometry;

import java.sql.PreparedStatement;
import java.sql.Types;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKBWriter;

/**
 * Binds values into PostgreSQL statements; geometry is sent as hex (E)WKB text of unspecified type,
 * which PostGIS reads as geometry.
 */
public class PostgresSQLResourcesDataInput extends AbstractResourcesDataInput {

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.postgreSQL;
    }

    /**
     * A Geom is changed in place to hex WKB; a JTS Geometry is written as hex EWKB with its SRID
     * when it has one.
     */
    @Override
    public void columnGeometry(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        String hex;
        if (value == null) {
            input.setNull(indexOrLabelName, Types.OTHER);
            return;
        } else if (value instanceof Geom) {
            Geom geom = (Geom) value;
            geom.changeType(com.gartalix.spatial.Constants.SPATIAL_TYPE.hexwkb);
            hex = (String) geom.getOriginGeom();
        } else if (value instanceof Geometry) {
            Geometry geometry = (Geometry) value;
            hex = WKBWriter.toHex(new WKBWriter(2, geometry.getSRID() > 0).write(geometry));
        } else {
            throw new ResourcesDataInputException(this.getDataSourceType(), TypePostGisGeometry.INSTANCE, value, "值类型不符");
        }
        input.setObject(indexOrLabelName, hex, Types.OTHER);
    }
}
