/*
 * Declares the callback EventBus calls with the event name and its data.
 */
package app.event;

import android.os.Bundle;

public interface EventListener {
    /** data may be null. */
    void onEvent(String event, Bundle data);
}
