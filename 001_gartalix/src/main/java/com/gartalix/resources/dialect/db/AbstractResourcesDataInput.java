/*
 * Binds typed values into PreparedStatement parameters, where indexOrLabelName is the 1-based
 * parameter index. Every setter follows the same pattern: a null value binds SQL NULL with a
 * matching java.sql.Types code, a value that passes the type's isType check is cast and bound, and
 * anything else throws ResourcesDataInputException with the data source type, the expected type
 * and the value. Binding geometry is abstract and must be done by each subclass.
 */
package com.gartalix.resources.dialect.db;

import com.gartalix.resources.dialect.IResourcesDataInput;
import com.gartalix.resources.dialect.ResourcesDataInputException;
import com.gartalix.type.TypeBigDecimal;
import com.gartalix.type.TypeBoolean;
import com.gartalix.type.TypeBytes;
import com.gartalix.type.TypeDouble;
import com.gartalix.type.TypeInteger;
import com.gartalix.type.TypeLong;
import com.gartalix.type.TypeString;
import com.gartalix.type.TypeTimestamp;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public abstract class AbstractResourcesDataInput implements IResourcesDataInput<PreparedStatement, Integer> {

    @Override
    public void columnBoolean(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            // The type code tells the driver which SQL type the NULL stands for.
            input.setNull(indexOrLabelName, Types.BOOLEAN);
        } else {
            if (TypeBoolean.INSTANCE.isType(value)) {
                input.setBoolean(indexOrLabelName, (Boolean) value);
            } else {
                // Nothing is coerced here; a value that fails isType is rejected, so any
                // conversion must happen before the call.
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeBoolean.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnBigDecimal(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            // NULL is bound as NUMERIC, to match BigDecimal.
            input.setNull(indexOrLabelName, Types.NUMERIC);
        } else {
            if (TypeBigDecimal.INSTANCE.isType(value)) {
                input.setBigDecimal(indexOrLabelName, (BigDecimal) value);
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeBigDecimal.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnBytes(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {

        if (value == null) {
            // Null byte arrays bind as BLOB.
            input.setNull(indexOrLabelName, Types.BLOB);
        } else {
            if (TypeBytes.INSTANCE.isType(value)) {
                input.setBytes(indexOrLabelName, (byte[]) value);
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeBytes.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnDouble(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            input.setNull(indexOrLabelName, Types.DOUBLE);
        } else {
            if (TypeDouble.INSTANCE.isType(value)) {
                input.setDouble(indexOrLabelName, (Double) value);
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeDouble.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public abstract void columnGeometry(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception;

    @Override
    public void columnInteger(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            input.setNull(indexOrLabelName, Types.INTEGER);
        } else {
            if (TypeInteger.INSTANCE.isType(value)) {
                input.setInt(indexOrLabelName, ((Integer) value).intValue());
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeInteger.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnLong(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            input.setNull(indexOrLabelName, Types.BIGINT);
        } else {
            if (TypeLong.INSTANCE.isType(value)) {
                input.setLong(indexOrLabelName, ((Long) value).longValue());
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeLong.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnString(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            input.setNull(indexOrLabelName, Types.VARCHAR);
        } else {
            if (TypeString.INSTANCE.isType(value)) {
                input.setString(indexOrLabelName, (String) value);
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeString.INSTANCE, value, "值类型不符");
            }
        }
    }

    @Override
    public void columnTimestamp(PreparedStatement input, Object value, Integer indexOrLabelName) throws Exception {
        if (value == null) {
            input.setNull(indexOrLabelName, Types.TIMESTAMP);
        } else {
            if (TypeTimestamp.INSTANCE.isType(value)) {
                // The value is read as a java.util.Date and rebuilt as a Timestamp from its
                // milliseconds, so a Timestamp argument keeps only millisecond precision; for
                // example 12:00:00.123456789 binds as 12:00:00.123.
                Timestamp timestamp = new Timestamp(((Date) value).getTime());
                input.setTimestamp(indexOrLabelName, timestamp);
            } else {
                throw new ResourcesDataInputException(this.getDataSourceType(), TypeTimestamp.INSTANCE, value, "值类型不符");
            }
        }
    }
}
