package com.gartalix.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports exceptions through the log instead of stderr.
 */
public class UException {
    private static final Logger logger = LoggerFactory.getLogger(UException.class);

    public static void printStackTrace(Throwable e) {
        logger.error(e.getMessage(), e);
    }
}
