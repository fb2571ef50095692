/*
 * Delivers named events to listeners registered under the same name. Registration and removal
 * change one shared map under the class lock; post copies the listener list under that lock, then
 * hands delivery to AppExecutors.post. Because of the copy, a listener added after a post does not
 * get that event, and one removed after the post still does.
 */
package app.event;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paint.file.util.AppExecutors;

/**
 * In-process, string-keyed event bus. Events are delivered on the main thread.
 */
public class EventBus {
    private static final Map<String, List<EventListener>> LISTENERS = new HashMap<>();

    /**
     * A listener registered twice under one name is stored once.
     */
    public static synchronized void register(String event, EventListener listener) {
        List<EventListener> list = LISTENERS.get(event);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(event, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener from all of its events. */
    public static synchronized void unregister(EventListener listener) {
        for (List<EventListener> list : LISTENERS.values()) {
            list.remove(listener);
        }
    }

    public static void post(String event) {
        post(event, null);
    }

    public static void post(String event, Bundle data) {
        final List<EventListener> targets;
        synchronized (EventBus.class) {
            List<EventListener> list = LISTENERS.get(event);
            // An unknown event gets an empty list, so nothing is delivered.
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        // Delivery runs outside the lock, so a listener may register or unregister without
        // blocking other callers.
        AppExecutors.post(() -> {
            for (EventListener listener : targets) {
                // The same data object goes to every listener.
                listener.onEvent(event, data);
            }
        });
    }
}
