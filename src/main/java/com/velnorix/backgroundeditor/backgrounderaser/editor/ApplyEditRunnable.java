/*
 * Applies a flood-fill edit to the activity's edit bitmap, then restores the busy UI 100 ms later.
 * The fill starts at the stored fill point and uses the color currently at that pixel. When the
 * activity reports changes, the result is recorded as a new undo step and the redo history is
 * cleared. The nested runnable hides the progress view, re-enables the action button and lets the
 * window take touches again.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

class ApplyEditRunnable implements Runnable {

    final MainActivity activity;

    ApplyEditRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.thresholdChanged) {
            activity.undoForThresholdChange();
        }
        // getPixel throws an IllegalArgumentException when fillX or fillY lies outside editBitmap,
        // so the stored point must be inside the bitmap.
        activity.floodFill(activity.editBitmap, new Point(activity.fillX, activity.fillY), activity.editBitmap.getPixel(activity.fillX, activity.fillY), 0);
        if (activity.hasChanges) {
            activity.saveUndoState();
            activity.resetRedoPathArrays();
            activity.undoButton.setEnabled(true);
            activity.redoButton.setEnabled(false);
        }

        // A Handler built with no arguments binds to the calling thread's looper, so run must
        // execute on a looper thread such as the UI thread.
        new Handler().postDelayed(new ClearFlagRunnable(), 100);
    }

    class ClearFlagRunnable implements Runnable {

        @Override
        public void run() {
            activity.progressView.setVisibility(View.INVISIBLE);
            if (activity.currentMode == 4) {
                activity.targetView.setVisibility(View.VISIBLE);
            }
            activity.actionButton.setEnabled(true);
            // Clearing FLAG_NOT_TOUCHABLE lets touch events reach the window again.
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
