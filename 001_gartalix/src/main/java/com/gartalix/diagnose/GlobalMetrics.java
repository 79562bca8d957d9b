/*
 * Keeps process-wide counters in the single shared instance Current; atomic counters let threads
 * update them without locking.
 */
package com.gartalix.diagnose;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide counters.
 */
public class GlobalMetrics {
    public static final GlobalMetrics Current = new GlobalMetrics();

    /**
     * 创建的druid连接池个数
     */
    private final AtomicLong nDruidPoolCreated = new AtomicLong();

    /**
     * Returns the counter itself, so callers increment it directly.
     */
    public AtomicLong getnDruidPoolCreated() {
        return nDruidPoolCreated;
    }
}
