/*
 * Sends Prebid's logging calls straight to android.util.Log, passing the tag, message, priority
 * and throwable through unchanged.
 */
package app.core;

import android.util.Log;

import org.prebid.mobile.LogUtil;

public final class AndroidPrebidLogger implements LogUtil.PrebidLogger {
    @Override
    public final void e(String logTag, String message, Throwable throwable) {
        Log.e(logTag, message, throwable);
    }

    @Override
    public final void println(int priority, String logTag, String message) {
        Log.println(priority, logTag, message);
    }
}
