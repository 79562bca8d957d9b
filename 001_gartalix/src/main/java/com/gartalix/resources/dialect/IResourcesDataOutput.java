/*
 * Reads typed values from a data source's output, such as a ResultSet read by Integer column
 * index. output lets the value's Type pick one of the column methods, each returning that kind's
 * Java object.
 */
package com.gartalix.resources.dialect;

import com.gartalix.resources.Constants;
import com.gartalix.spatial.Geom;
import com.gartalix.type.Type;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads values from a data source's output (a ResultSet, a feature ...), one method per value
 * type.
 */
public interface IResourcesDataOutput<OUTPUT, INDEX_OR_LABEL> {

    Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * The type picks the column method that reads the value.
     */
    default Object output(OUTPUT output, Type type, INDEX_OR_LABEL indexOrLabelName) throws Exception {
        return type.output(this, output, indexOrLabelName);
    }

    Boolean columnBoolean(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    BigDecimal columnBigDecimal(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    byte[] columnBytes(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    Double columnDouble(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    /**
     * Geometry comes back wrapped as a Geom; the MySQL reader returns null for SQL NULL.
     */
    Geom columnGeometry(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    Integer columnInteger(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    Long columnLong(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    String columnString(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    /**
     * Returns java.util.Date, so subclasses such as java.sql.Timestamp also fit.
     */
    Date columnTimestamp(OUTPUT output, INDEX_OR_LABEL indexOrLabelName) throws Exception;
}
