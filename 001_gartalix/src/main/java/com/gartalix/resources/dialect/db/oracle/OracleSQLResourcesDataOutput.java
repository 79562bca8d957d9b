package com.gartalix.resources.dialect.db.oracle;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.db.AbstractResourcesDataOutput;
import com.gartalix.spatial.Geom;

import java.sql.ResultSet;

/**
 * Reads Oracle result columns; an SDO_GEOMETRY value is kept as the driver's struct in a Geom of
 * type sdo (decoded by OracleDecoder).
 */
public class OracleSQLResourcesDataOutput extends AbstractResourcesDataOutput {

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.oracle;
    }

    @Override
    public Geom columnGeometry(ResultSet output, Integer indexOrLabelName) throws Exception {
        Object struct = output.getObject(indexOrLabelName);
        if (struct == null) {
            return null;
        }
        return new Geom(com.gartalix.spatial.Constants.SPATIAL_TYPE.sdo, struct);
    }
}
