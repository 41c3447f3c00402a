/*
 * Forwards every click on its view to the activity's eraseBtnClicked, whichever view was clicked.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class EraseClickListener implements View.OnClickListener {

    final MainActivity activity;

    EraseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.eraseBtnClicked();
    }
}
