package com.gartalix.resources.datatablebuilder.db.column;

import com.gartalix.commons.util.Functions;
import com.gartalix.resources.Constants;
import com.gartalix.resources.datatablebuilder.AbstractColumn;
import com.gartalix.resources.datatablebuilder.IColumn;
import com.gartalix.resources.datatablebuilder.db.PostgresTableBuilder;
import com.gartalix.resources.dialect.db.SQLDialect;
import com.gartalix.resources.type.Types;

public class PostgresColumn extends AbstractColumn implements IColumn {

    protected PostgresTableBuilder postgresTableBuilder;


    public PostgresColumn(String columnName,
                          int columnSize,
                          int digits,
                          String columnTypeName,
                          boolean nullable,
                          boolean withDefault,
                          String remarks,
                          SQLDialect sqlDialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, withDefault, remarks,
                sqlDialect);
    }

    /**
     * NUMBER/NUMERIC types of size 10 or less map to INTEGER. Larger ones, such as size 12, map to
     * BIGDECIMAL. The geometry check runs apart from the numeric branch.
     */
    protected void initAttType() {
        if (Functions.hasMask(this.columnTypeName, "NUMBER") || Functions.hasMask(this.columnTypeName, "NUMERIC")) {
            if (this.columnSize <= 10) {
                this.type = Types.INTEGER;
            } else {
                this.type = Types.BIGDECIMAL;
            }
        } else {
            this.type = dialect.getTypeByName(this.columnTypeName);
        }
        if (Functions.hasMask(this.columnTypeName, "GEOMETRY")) {
            this.isSpatial = true;
        }
    }

    /**
     * Always reports postgis, whatever the column type is.
     */
    public Constants.SPATIAL_TYPE getSpatialType() {
        return Constants.SPATIAL_TYPE.postgis;
    }
}
