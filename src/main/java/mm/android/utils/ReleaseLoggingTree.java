/*
 * A Timber tree for release builds that forwards only ERROR-priority messages to DebugTree's
 * logcat output and drops every other priority.
 */
package mm.android.utils;

import android.util.Log;

import timber.log.Timber;

public class ReleaseLoggingTree extends Timber.DebugTree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (Log.ERROR == priority) {
            super.log(priority, tag, message, t);
        }
    }
}
