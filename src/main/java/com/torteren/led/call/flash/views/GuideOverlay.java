/*
 * Builds a looping animation that retypes part of a TextView's text. The builder collects the
 * view, range, duration and cancel flag. The private constructor captures the current text and
 * starts an infinite ValueAnimator, and every frame of it sets a freshly spanned copy of that
 * text. dismiss stops it and writes the captured text back. The view passed to attach must be a
 * TextView, or the constructor's cast throws ClassCastException. Text set on the view while the
 * hint runs is overwritten on the next frame and on dismiss.
 */
package com.torteren.led.call.flash.views;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Typing hint over a TextView: the characters from start to end of its text appear one by one,
 * over and over, until dismiss restores the text. When cancelable, a touch on the view dismisses
 * it too.
 */
public class GuideOverlay {

    private TextView textView;
    private CharSequence originalText;
    private ValueAnimator animator;

    public static GuideOverlayBuilder attach(View view) {
        return new GuideOverlayBuilder(view);
    }

    private GuideOverlay(GuideOverlayBuilder builder) {
        textView = (TextView) builder.view;
        originalText = textView.getText();
        final int end = builder.end;
        // The animator runs to end + 1 so its last value lies past end; the clamp below turns that
        // value into end, and each cycle closes with every character shown. With start 0 and end
        // 5, the values run from 0 to 6 and the hidden range shrinks from 0..5 to nothing.
        animator = ValueAnimator.ofInt(builder.start, end + 1);
        animator.setDuration(builder.duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Characters from the current value to end are not typed yet, so they are hidden.
                int typed = Math.min((Integer) animation.getAnimatedValue(), end);
                SpannableString text = new SpannableString(originalText);
                if (typed < end) {
                    // A transparent colour hides the characters but keeps their width, so the
                    // visible part does not shift as typing goes on; characters before start or
                    // after end are never covered.
                    text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), typed, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(text);
            }
        });
        if (builder.cancelable) {
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    // The touch goes on to the view's own click listener.
                    return false;
                }
            });
        }
        animator.start();
    }

    /**
     * Stops the hint and puts the original text back. Calling it again does nothing more.
     */
    public void dismiss() {
        // After cancel the animator no longer reports started, so a second call returns here,
        // including one from the touch listener after a manual dismiss.
        if (!animator.isStarted()) {
            return;
        }
        animator.cancel();
        textView.setOnTouchListener(null);
        textView.setText(originalText);
    }

    public static class GuideOverlayBuilder {
        private View view;
        private int start;
        private int end;
        private boolean cancelable;
        private long duration;

        GuideOverlayBuilder(View view) {
            this.view = view;
        }

        public GuideOverlayBuilder setRange(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public GuideOverlayBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public GuideOverlayBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public GuideOverlay build() {
            return new GuideOverlay(this);
        }
    }
}
