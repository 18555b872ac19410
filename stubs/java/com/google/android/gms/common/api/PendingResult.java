/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.common.api;

/**
 * The result of a call; here every call has its result at once.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
