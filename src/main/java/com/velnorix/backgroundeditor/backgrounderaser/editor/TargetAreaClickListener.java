/*
 * Forwards every click on its view to the activity's targetAreaBtnClicked, whichever view was
 * clicked.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class TargetAreaClickListener implements View.OnClickListener {

    final MainActivity activity;

    TargetAreaClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.targetAreaBtnClicked();
    }
}
