/*
 * Holds one process-wide flag that tells the home screen that new call themes were stored.
 */
package com.torteren.led.call.flash.lightalk.state;

/**
 * Set by the catalog sync when new call themes arrive; MainActivity reads and clears it.
 */
public class LightalkState {

    public static boolean refreshNeeded = false;
}
