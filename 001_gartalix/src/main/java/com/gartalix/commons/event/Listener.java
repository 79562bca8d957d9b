package com.gartalix.commons.event;

/**
 * Called with the parameter an event is fired with.
 */
public interface Listener {
    void fire(Object parameter);
}
