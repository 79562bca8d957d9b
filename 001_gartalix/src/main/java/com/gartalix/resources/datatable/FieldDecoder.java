package com.gartalix.resources.datatable;

import com.gartalix.type.Type;

/**
 * 字段解码: maps a field name used in queries to the column name in the table.
 */
public interface FieldDecoder {
    /**
     * @return 表中的字段名, null when the field is unknown
     */
    String decode(String field);

    Type getType(String field) throws Exception;

    /**
     * Names the table or SQL in error messages.
     */
    String getExceptionNameMark();
}
