/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.gartalix.exception;

public class CommonException extends Exception {
    public CommonException(String message) {
        super(message);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
