/*
 * Marker type for the write side of an OGR connection; it declares no methods.
 */
package com.gartalix.resources.datasource.ogr.shell.write;

public interface IOgrWriteShell {

}
