package com.gartalix.resources.datasource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a data source class: its name, and the data source types it serves as a comma list,
 * e.g. "fgdb,gdb".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ADataSource {
    String name();

    String types();
}
