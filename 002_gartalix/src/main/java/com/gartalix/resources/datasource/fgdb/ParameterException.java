/*
 * Signals a queued command whose arguments are missing or of the wrong type.
 */
package com.gartalix.resources.datasource.fgdb;

public class ParameterException extends Exception {
    public ParameterException(String msg){
        super(msg);
    }
}
