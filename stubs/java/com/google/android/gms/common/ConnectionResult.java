/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
