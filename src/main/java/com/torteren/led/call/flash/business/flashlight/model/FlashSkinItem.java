/*
 * Plain data for one flash skin; the two keys are drawable names that ResourceUtil can look up.
 */
package com.torteren.led.call.flash.business.flashlight.model;

/**
 * One flash skin: its display name and the drawable names of its light and dark images.
 */
public class FlashSkinItem {
    public String name;
    public String lightKey;
    public String darkKey;
}
