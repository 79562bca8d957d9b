/*
 * Runtime-retained marker on dialect classes giving a name and the data source type they serve;
 * RUNTIME retention lets getAnnotation read it during lookup.
 */
package com.gartalix.resources.dialect;

import com.gartalix.resources.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方言类. IDialect.getByType 按 type 在类路径上找到带此注解的方言.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ADialect {
    String name();

    Constants.DATA_SOURCE_TYPE type();
}
