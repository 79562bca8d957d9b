/*
 * Reads column values by 1-based index from a ResultSet as boxed Java types, and leaves reading
 * geometry to subclasses.
 */
package com.gartalix.resources.dialect.db;

import com.gartalix.resources.dialect.IResourcesDataOutput;
import com.gartalix.spatial.Geom;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

public abstract class AbstractResourcesDataOutput implements IResourcesDataOutput<ResultSet, Integer> {
    @Override
    public Boolean columnBoolean(ResultSet output, Integer indexOrLabelName) throws Exception {
        // JDBC's getBoolean, getInt, getLong and getDouble return false or 0 for SQL NULL, so
        // these readers never return null, and a caller that must tell NULL apart has to check
        // wasNull.
        return output.getBoolean(indexOrLabelName);
    }

    @Override
    public BigDecimal columnBigDecimal(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getBigDecimal(indexOrLabelName);
    }

    @Override
    public byte[] columnBytes(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getBytes(indexOrLabelName);
    }

    @Override
    public Double columnDouble(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getDouble(indexOrLabelName);
    }

    @Override
    public abstract Geom columnGeometry(ResultSet output, Integer indexOrLabelName) throws Exception;

    @Override
    public Integer columnInteger(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getInt(indexOrLabelName);
    }

    @Override
    public Long columnLong(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getLong(indexOrLabelName);
    }

    @Override
    public String columnString(ResultSet output, Integer indexOrLabelName) throws Exception {
        return output.getString(indexOrLabelName);
    }

    @Override
    public Date columnTimestamp(ResultSet output, Integer indexOrLabelName) throws Exception {
        // Unlike the primitive readers, a NULL timestamp comes back as null; any other value is
        // turned into a java.util.Date by its milliseconds, which drops sub-millisecond nanos.
        Timestamp ts = output.getTimestamp(indexOrLabelName);
        if (ts == null) {
            return null;
        } else {
            return new Date(ts.getTime());
        }
    }
}
