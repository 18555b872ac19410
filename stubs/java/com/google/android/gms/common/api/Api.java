/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.common.api;

/**
 * An API a client asks for, such as Wearable.API.
 */
public class Api {
}
