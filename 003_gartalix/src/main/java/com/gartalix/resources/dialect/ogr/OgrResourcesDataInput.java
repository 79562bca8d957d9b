/*
 * Column-by-column input callbacks reporting the fgdb source type. columnBytes and columnLong
 * throw RuntimeException. Every other column method returns without touching its input or value
 * arguments.
 */
package com.gartalix.resources.dialect.ogr;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.IResourcesDataInput;

public class OgrResourcesDataInput implements IResourcesDataInput<Object,String> {

    /**
     * Single shared instance, returned by OgrDialect to every subclass.
     */
    public static final OgrResourcesDataInput INSATNCE = new OgrResourcesDataInput();
    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.fgdb;
    }

    @Override
    public void columnBoolean(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    @Override
    public void columnBigDecimal(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    /**
     * A byte-array column cannot be read here: the call throws RuntimeException with an
     * unsupported message.
     */
    @Override
    public void columnBytes(Object input, Object value, String indexOrLabelName) throws Exception {
        throw new RuntimeException("暂时不支持");
    }

    @Override
    public void columnDouble(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    @Override
    public void columnGeometry(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    @Override
    public void columnInteger(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    /**
     * Long columns fail the same way as byte arrays, although OgrDialect maps "long" and "int8" to
     * Types.LONG.
     */
    @Override
    public void columnLong(Object input, Object value, String indexOrLabelName) throws Exception {
        throw new RuntimeException("暂时不支持");
    }

    @Override
    public void columnString(Object input, Object value, String indexOrLabelName) throws Exception {

    }

    @Override
    public void columnTimestamp(Object input, Object value, String indexOrLabelName) throws Exception {

    }

}
