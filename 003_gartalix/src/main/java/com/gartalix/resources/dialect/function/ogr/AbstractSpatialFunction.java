/*
 * Abstract base type for spatial functions that declares no members.
 */
package com.gartalix.resources.dialect.function.ogr;

public abstract class AbstractSpatialFunction {
}
