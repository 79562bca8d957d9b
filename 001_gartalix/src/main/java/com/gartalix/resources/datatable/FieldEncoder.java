package com.gartalix.resources.datatable;

/**
 * 字段编码: gives the field name a table column is known by, or null to leave the column out.
 */
public interface FieldEncoder {
    String encode(String fieldInDB);

    String getFieldEncoderName();
}
