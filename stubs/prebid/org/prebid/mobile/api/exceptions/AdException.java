/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
