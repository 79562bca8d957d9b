/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.gartalix.resources.datasource.ogr;

public class ParameterException extends Exception {
    public ParameterException(String msg) {
        super(msg);
    }
}
