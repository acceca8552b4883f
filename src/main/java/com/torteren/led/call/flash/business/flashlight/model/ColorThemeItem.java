/*
 * Plain data for one colour-grid card, with public fields that callers set and read directly.
 */
package com.torteren.led.call.flash.business.flashlight.model;

/**
 * One card of the colour screen grid. span is the layout marker (3 for a half-row card, any other
 * value for a full-row card) and themeId picks the card's image.
 */
public class ColorThemeItem {
    public int span;
    public int themeId;
}
