/*
 * Stand-in for Google Play services' analytics tracker (a service of the device, not rebuilt
 * here): it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
