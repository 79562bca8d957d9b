package com.gartalix.exception;

/**
 * Thrown by an operation that a data source or dialect does not offer.
 */
public class NotSupport extends RuntimeException {
    public NotSupport() {
        super("不支持此操作");
    }
}
