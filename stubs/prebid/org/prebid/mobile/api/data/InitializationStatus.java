/* Stand-in for the rendering ad SDK (org.prebid.mobile), which no registry here serves: written
 * from this project's calls alone, with only the members it calls. See README.md. */
package org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED, SERVER_STATUS_WARNING, FAILED;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
