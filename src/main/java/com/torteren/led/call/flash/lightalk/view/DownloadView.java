/*
 * A state image with a progress ring drawn over it. The caller sets the bitmap for each state and
 * sends download progress through setAngle; a percent of zero draws no ring.
 */
package com.torteren.led.call.flash.lightalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A theme card's state button: its bitmap (download, use, in use, locked) with the download
 * progress drawn as a ring over it.
 */
public class DownloadView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int percent;

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The ring is 3 dp wide at every density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4CAF50);
    }

    public void setBitmap(int resId) {
        setImageResource(resId);
    }

    /**
     * percent 0-100 of the ring, drawn clockwise from the top.
     */
    public void setAngle(int percent) {
        this.percent = percent;
        // invalidate schedules onDraw, which redraws the ring with the new percent.
        invalidate();
    }

    public void reset() {
        setAngle(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent > 0) {
            // The rectangle is inset by half the stroke, so the ring is not clipped at the view's
            // edge.
            float inset = paint.getStrokeWidth() / 2;
            ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // An angle of -90 is the top of the circle. For example, 25 percent sweeps 25 × 360 /
            // 100 = 90 degrees, ending at the right side.
            canvas.drawArc(ring, -90, percent * 360 / 100f, false, paint);
        }
    }
}
