/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile;

import android.util.Log;

public final class LogUtil {
    public interface PrebidLogger {
        void e(String logTag, String message, Throwable throwable);

        void println(int priority, String logTag, String message);
    }

    private static PrebidLogger logger;
    private static int logLevel = Log.DEBUG;

    private LogUtil() {
    }

    public static void setLogger(PrebidLogger prebidLogger) {
        logger = prebidLogger;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String message) {
        if (logger != null && logLevel <= Log.DEBUG) {
            logger.println(Log.DEBUG, tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (logger != null && logLevel <= Log.ERROR) {
            logger.e(tag, message, null);
        }
    }
}
