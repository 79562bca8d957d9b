package com.gartalix.resources.dialect.gdal;

import com.gartalix.resources.Constants;
import com.gartalix.resources.dialect.IResourcesDataInput;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Writes query parameter values as OGR SQL literals into the list at their index (OGR SQL takes no
 * bound parameters): strings quoted with ' doubled, numbers as they are, dates as
 * 'yyyy/MM/dd HH:mm:ss', null as null. Geometry goes to OGR's spatial filter, never into the SQL.
 * Modules 002 and 003 each name their own subclass.
 */
public class OgrSQLParmsDataInput implements IResourcesDataInput<List<String>, Integer> {
    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return Constants.DATA_SOURCE_TYPE.fgdb;
    }

    @Override
    public void input(List<String> input, com.gartalix.type.Type type, Object value, Integer index) {
        try {
            if (value == null) {
                input.add(index, "null");
            } else {
                type.input(this, input, value, index);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void number(List<String> input, Object value, Integer index) {
        input.add(index, String.valueOf(value));
    }

    @Override
    public void columnBoolean(List<String> input, Object value, Integer index) {
        input.add(index, Boolean.TRUE.equals(value) ? "1" : "0");
    }

    @Override
    public void columnBigDecimal(List<String> input, Object value, Integer index) {
        number(input, value, index);
    }

    @Override
    public void columnBytes(List<String> input, Object value, Integer index) {
        throw new RuntimeException("暂时不支持");
    }

    @Override
    public void columnDouble(List<String> input, Object value, Integer index) {
        number(input, value, index);
    }

    @Override
    public void columnGeometry(List<String> input, Object value, Integer index) {
        throw new RuntimeException("暂时不支持");
    }

    @Override
    public void columnInteger(List<String> input, Object value, Integer index) {
        number(input, value, index);
    }

    @Override
    public void columnLong(List<String> input, Object value, Integer index) {
        number(input, value, index);
    }

    @Override
    public void columnString(List<String> input, Object value, Integer index) {
        input.add(index, "'" + String.valueOf(value).replace("'", "''") + "'");
    }

    @Override
    public void columnTimestamp(List<String> input, Object value, Integer index) {
        input.add(index, "'" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) value) + "'");
    }
}
