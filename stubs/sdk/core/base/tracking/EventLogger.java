package sdk.core.base.tracking;

import android.util.Log;

/**
 * Stand-in for the tracking SDK's event logger: events go to the log.
 */
public class EventLogger {

    public static class Holder {
        private static final EventLogger INSTANCE = new EventLogger();

        public static EventLogger instance() {
            return INSTANCE;
        }
    }

    public void logEvent(String name, String value) {
        Log.i("EventLogger", name + ": " + value);
    }
}
