/*
 * Forwards every click on its view to the activity's zoomAndPanBtnClicked, whichever view was
 * clicked.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class ZoomAndPanClickListener implements View.OnClickListener {

    final MainActivity activity;

    ZoomAndPanClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.zoomAndPanBtnClicked();
    }
}
