package com.gartalix.resources.datatable;

import com.gartalix.type.Type;

/**
 * A field of an ITable: its name, the column it comes from and its type.
 */
public interface IField {
    String getFieldName();

    /**
     * 表中的字段名
     */
    String getOriginFieldName();

    Type getType();

    boolean isPK();
}
