/*
 * Binds geometry values into MySQL prepared statements by parameter index, converting a Geom to
 * wkb form before binding its bytes.
 */
package com.gartalix.resources.dialect.db.mysql;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ResourcesDataInputException;
import com.gartalix.resources.dialect.db.AbstractResourcesDataInput;
import com.gartalix.spatial.Geom;
import com.gartalix.type.TypeWKBGeometry;

import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * Binds values into MySQL statements; geometry is bound as the bytes MySQL stores (4-byte
 * little-endian SRID followed by WKB).
 */
public class MySQLResourcesDataInput extends AbstractResourcesDataInput {

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.mysql;
    }

    @Override
    public void columnGeometry(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            // A null value binds SQL NULL, typed BINARY.
            input.setNull(indexOrLabelName, Types.BINARY);
        } else if (value instanceof Geom) {
            Geom geom = (Geom) value;
            // changeType is called on the caller's Geom before reading, and the byte[] cast relies
            // on getOriginGeom holding bytes once the Geom is in wkb form.
            geom.changeType(com.gartalix.spatial.Constants.SPATIAL_TYPE.wkb);
            input.setBytes(indexOrLabelName, (byte[]) geom.getOriginGeom());
        } else {
            // Anything else, a raw byte[] included, is rejected.
            throw new ResourcesDataInputException(this.getDataSourceType(), TypeWKBGeometry.INSTANCE, value, "值类型不符");
        }
    }
}
