/*
 * Checked exception for a value that cannot be written as a given type; the message joins the
 * source type, the reason, the type name and the value's class and text.
 */
package com.gartalix.resources.dialect;

import com.gartalix.resources.Constants;
import com.gartalix.type.Type;

/**
 * A value that cannot be written as the given type.
 */
public class ResourcesDataInputException extends Exception {

    public ResourcesDataInputException(Constants.DATA_SOURCE_TYPE dataSourceType, Type type, Object value, String message) {
        super(dataSourceType + ":" + message + ",类型" + (type == null ? null : type.name()) + ",值"
                + (value == null ? null : value.getClass().getName() + "[" + value + "]"));
    }
}
