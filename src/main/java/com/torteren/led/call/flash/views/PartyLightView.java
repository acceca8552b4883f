/*
 * Keeps one Runnable that advances a colour index and reposts itself every 500 ms. restart clears
 * any pending copy before posting a fresh one, and the window attach and detach callbacks start
 * and stop that loop. onDraw only reads the mode and the index, so each tick just invalidates.
 */
package com.torteren.led.call.flash.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with light. Mode 0 is a steady white light; any other mode changes colour every
 * 500 ms while the view is attached.
 */
public class PartyLightView extends View {

    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private int mode = 0;
    private int colorIndex = 0;

    private final Runnable nextColor = new Runnable() {
        @Override
        public void run() {
            // The index wraps after the sixth colour: 5 becomes 0.
            colorIndex = (colorIndex + 1) % COLORS.length;
            invalidate();
            postDelayed(this, 500);
        }
    };

    public PartyLightView(Context context) {
        super(context);
    }

    public PartyLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
        restart();
    }

    private void restart() {
        // Removing first keeps only one tick chain alive, so repeated setMode calls do not speed
        // up the colour changes.
        removeCallbacks(nextColor);
        if (mode != 0) {
            postDelayed(nextColor, 500);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextColor);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mode == 0 ? Color.WHITE : COLORS[colorIndex]);
    }
}
