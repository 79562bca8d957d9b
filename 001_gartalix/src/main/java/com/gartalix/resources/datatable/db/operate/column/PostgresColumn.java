/*
 * Describes one Postgres table column: the constructor hands all metadata to AbstractDBColumn, and
 * initAttType resolves the column's Types value from its type name and flags geometry columns as
 * spatial, with PostGIS reported as the spatial kind.
 */
package com.gartalix.resources.datatable.db.operate.column;

import com.gartalix.commons.util.Functions;
import com.gartalix.resources.datatable.db.operate.PostgresTableOperator;
import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;
import com.gartalix.type.Types;

public class PostgresColumn extends AbstractDBColumn implements IColumn {

    protected PostgresTableOperator postgresTableBuilder;


    public PostgresColumn(String columnName,
                          Integer columnSize,
                          Integer digits,
                          String columnTypeName,
                          Boolean nullable,
                          String defaultValue,
                          String remarks,
                          IDialect sqlDialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, remarks,
                sqlDialect);
    }

    /**
     * NUMBER/NUMERIC types of size 9 or less with no scale map to INTEGER. Others, such as
     * numeric(10) or numeric(8,2), map to BIGDECIMAL. The geometry check runs apart from the numeric
     * branch.
     */
    protected void initAttType() {
        if (Functions.hasMask(this.columnTypeName, "NUMBER") || Functions.hasMask(this.columnTypeName, "NUMERIC")) {
            // Nine digits always fit an int (at most 999,999,999), so numeric(9) becomes INTEGER,
            // while numeric(10) or any nonzero scale falls to BIGDECIMAL; columnSize is unboxed
            // here, so it must not be null.
            if (this.columnSize <= 9 && (this.digits == null || this.digits == 0)) {
                this.type = Types.INTEGER;
            } else {
                this.type = Types.BIGDECIMAL;
            }
        } else {
            // Every other type name is resolved by the dialect.
            this.type = dialect.getTypeByName(this.columnTypeName);
        }
        if (Functions.hasMask(this.columnTypeName, "GEOMETRY")) {
            this.isSpatial = true;
        }
    }

    /**
     * Returned for every column, whether or not isSpatial was set.
     */
    public Constants.SPATIAL_TYPE getSpatialType() {
        return Constants.SPATIAL_TYPE.postgis;
    }
}
