/*
 * On confirmation, clears the path arrays, draws the original bitmap back onto the edit canvas and
 * replaces lastBitmap with a fresh copy of the original. It then redraws, disables undo and redo,
 * and clears hasChanges.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ResetDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetPathArrays();
        activity.canvas.drawBitmap(activity.originalBitmap, 0, 0, null);
        // The previous snapshot is recycled to free its pixel memory before its reference is
        // replaced.
        if (activity.lastBitmap != null) {
            activity.lastBitmap.recycle();
            activity.lastBitmap = null;
        }
        // The copy is mutable, and later edits to it leave originalBitmap unchanged.
        activity.lastBitmap = activity.originalBitmap.copy(activity.originalBitmap.getConfig(), true);
        activity.drawView.invalidate();
        activity.undoButton.setEnabled(false);
        activity.redoButton.setEnabled(false);
        activity.hasChanges = false;
    }
}
