/*
 * Oracle binder that handles geometry parameters. A null geometry is bound as a typed SQL NULL,
 * and any non-null value is rejected with a ResourcesDataInputException.
 */
package com.gartalix.resources.dialect.db.oracle;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.ResourcesDataInputException;
import com.gartalix.resources.dialect.db.AbstractResourcesDataInput;
import com.gartalix.type.TypeSDOGeometry;

import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * Binds values into Oracle statements. Only null can be bound to an SDO_GEOMETRY parameter.
 */
public class OracleSQLResourcesDataInput extends AbstractResourcesDataInput {

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.oracle;
    }

    @Override
    public void columnGeometry(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            // A NULL of JDBC type STRUCT takes the SQL type name, so the three-argument setNull is
            // called with MDSYS.SDO_GEOMETRY.
            input.setNull(indexOrLabelName, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
        } else {
            // The message says writing SDO_GEOMETRY is not supported, and the value is put into
            // the exception.
            throw new ResourcesDataInputException(this.getDataSourceType(), TypeSDOGeometry.INSTANCE, value, "不支持写入SDO_GEOMETRY");
        }
    }
}
