/*
 * Writes typed values into a data source's input, such as a PreparedStatement with an Integer
 * parameter index. input hands the value to its Type, which picks one of the column methods, and
 * implementations supply one method per value kind.
 */
package com.gartalix.resources.dialect;

import com.gartalix.resources.Constants;
import com.gartalix.type.Type;

/**
 * Writes values into a data source's input (a PreparedStatement, a row ...), one method per value
 * type.
 */
public interface IResourcesDataInput<INPUT, INDEX_OR_LABEL> {

    /**
     * MySQLResourcesDataInput names this source type in ResourcesDataInputException messages.
     */
    Constants.DATA_SOURCE_TYPE getDataSourceType();

    /**
     * The type picks the column method that writes the value.
     */
    default void input(INPUT input, Type type, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception {
        type.input(this, input, value, indexOrLabelName);
    }

    void columnBoolean(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnBigDecimal(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnBytes(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnDouble(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    /**
     * The value is an Object, so implementations check its class; the MySQL one accepts only a
     * Geom or null.
     */
    void columnGeometry(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnInteger(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnLong(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnString(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;

    void columnTimestamp(INPUT input, Object value, INDEX_OR_LABEL indexOrLabelName) throws Exception;
}
