/*
 * Builds a lookup table from each InitializationStatus ordinal to a case number: SUCCEEDED is 1,
 * SERVER_STATUS_WARNING is 2 and FAILED is 3.
 */
package app.core;

import org.prebid.mobile.api.data.InitializationStatus;

public abstract class InitStatusSwitchMap {
    public static final int[] caseByOrdinal;

    static {
        // The table is sized by the number of enum constants at runtime, so any ordinal not set
        // below stays 0.
        int[] map = new int[InitializationStatus.values().length];
        // NoSuchFieldError is caught so that a constant absent from the loaded enum leaves its
        // slot at 0 and does not stop class setup.
        try {
            map[InitializationStatus.SUCCEEDED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[InitializationStatus.SERVER_STATUS_WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[InitializationStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        caseByOrdinal = map;
    }
}
