/*
 * Abstract base class for the fgdb function package; it declares no members, so subclasses inherit
 * nothing from it.
 */
package com.gartalix.resources.dialect.function.fgdb;

public abstract class AbstractSpatialFunction {
}
