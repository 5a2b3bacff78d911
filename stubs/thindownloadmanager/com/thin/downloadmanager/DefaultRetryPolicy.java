// Stands in for ThinDownloadManager's retry policy (stubs/thindownloadmanager): kept as given, read by the manager.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    /** Connect and read time-out of the first try, 0 for none. */
    final int initialTimeoutMs;
    /** Tries after the first one, for a failure whose code the manager was told to retry. */
    final int maxNumRetries;
    /** Each retry's time-out is the last one times this. */
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
