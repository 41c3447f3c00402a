/*
 * Handles a dialog button by cancelling the dialog.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling also fires any cancel listener set on the dialog, besides dismissing it.
        dialog.cancel();
    }
}
