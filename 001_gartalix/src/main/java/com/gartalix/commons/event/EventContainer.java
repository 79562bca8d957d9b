package com.gartalix.commons.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners by event name. syncFireEvent calls them in the order they were added, on the firing
 * thread.
 */
public class EventContainer<L extends Listener> {
    private final Map<String, List<L>> listeners = new ConcurrentHashMap<>();

    public void on(String event, L listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void syncFireEvent(String event, Object parameter) {
        for (L listener : listeners.getOrDefault(event, new CopyOnWriteArrayList<>())) {
            listener.fire(parameter);
        }
    }
}
