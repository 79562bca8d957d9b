package com.gartalix.resources.datatable.operate;

import com.gartalix.resources.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a table operator or a data source operator for a data source type; the registry finds the
 * marked classes by type and by the interface wanted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ATableOperator {
    String name();

    Constants.DATA_SOURCE_TYPE type();
}
