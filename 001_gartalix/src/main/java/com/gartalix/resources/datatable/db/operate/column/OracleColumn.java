package com.gartalix.resources.datatable.db.operate.column;

import com.gartalix.resources.datatable.operate.IColumn;
import com.gartalix.resources.dialect.IDialect;
import com.gartalix.spatial.Constants;
import com.gartalix.type.TypeSDOGeometry;
import com.gartalix.type.Types;

/**
 * Oracle 字段. NUMBER columns are typed by their precision and scale; SDO_GEOMETRY columns are
 * spatial. Every other type name goes through the dialect.
 */
public class OracleColumn extends AbstractDBColumn implements IColumn {
    public static final String KEY_WORD_NUMBER = "NUMBER";
    public static final String KEY_WORD_SDO_GEOMETRY = "SDO_GEOMETRY";

    public OracleColumn(String columnName, Integer columnSize, Integer digits, String columnTypeName,
                        Boolean nullable, String defaultValue, String remarks, IDialect dialect) {
        super(columnName, columnSize, digits, columnTypeName, nullable, defaultValue, remarks, dialect);
    }

    /**
     * NUMBER with a precision of 1 to 10 and no scale, e.g. NUMBER(10), maps to INTEGER. Other
     * NUMBER columns, e.g. NUMBER(12), NUMBER(10,2) or NUMBER without precision, map to
     * BIGDECIMAL. The type name may carry its owner, as in MDSYS.SDO_GEOMETRY.
     */
    @Override
    protected void initAttType() {
        String typeName = this.columnTypeName.toUpperCase();
        if (typeName.equals(KEY_WORD_NUMBER)) {
            if (this.columnSize != null && this.columnSize > 0 && this.columnSize <= 10
                    && (this.digits == null || this.digits == 0)) {
                this.type = Types.INTEGER;
            } else {
                this.type = Types.BIGDECIMAL;
            }
        } else if (typeName.endsWith(KEY_WORD_SDO_GEOMETRY)) {
            this.type = TypeSDOGeometry.INSTANCE;
            this.isSpatial = true;
        } else {
            super.initAttType();
        }
    }

    @Override
    public Constants.SPATIAL_TYPE getSpatialType() {
        return Constants.SPATIAL_TYPE.sdo;
    }
}
