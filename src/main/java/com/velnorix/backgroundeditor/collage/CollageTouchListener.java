/*
 * Moves and scales the touched view directly: one finger drags it by translation, two fingers
 * pinch to change its scale. Movement is tracked from each event to the next in the listener's own
 * fields, so one instance shares that state across every view it is attached to.
 */
package com.velnorix.backgroundeditor.collage;

import android.view.MotionEvent;
import android.view.View;

/**
 * A one-finger drag moves the touched view; a two-finger pinch scales it.
 */
public class CollageTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan;
    private int lastCount;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count = event.getPointerCount();
        // A move with as many fingers as the last event continues the gesture; any other event
        // only starts again from where the fingers are now.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count > 1) {
                // Each move multiplies the current scale. Example: a span going from 200 to 250
                // gives a factor of 1.25, and a second identical step gives about 1.56 in total.
                float factor = span(event) / lastSpan;
                view.setScaleX(view.getScaleX() * factor);
                view.setScaleY(view.getScaleY() * factor);
            } else {
                // Raw screen coordinates are used because the view moves under the finger.
                // Positions relative to the view would shift with each translation.
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
            }
        }
        lastCount = count;
        lastX = event.getRawX();
        lastY = event.getRawY();
        // lastSpan stays 0 for one finger. It is divided by only when both this event and the next
        // have at least two fingers.
        lastSpan = count > 1 ? span(event) : 0;
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
