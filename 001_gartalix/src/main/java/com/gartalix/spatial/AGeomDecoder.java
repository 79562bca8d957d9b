/*
 * A class annotation kept at runtime. Geom.decoder scans the classpath for classes that carry it
 * and instantiates the first one whose type matches the requested form.
 */
package com.gartalix.spatial;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注 GeomDecoder 实现及其解码的几何形式, 由 GeomDecoder.getDecoder 在类路径中查找.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AGeomDecoder {
	Constants.SPATIAL_TYPE type();
}
