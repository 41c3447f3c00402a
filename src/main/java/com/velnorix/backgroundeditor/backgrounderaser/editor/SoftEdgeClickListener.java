/*
 * Toggles the activity's softEdge flag on each click and shows the state on the button: full alpha
 * when on and 0.55 when off.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class SoftEdgeClickListener implements View.OnClickListener {

    final MainActivity activity;

    SoftEdgeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.softEdge) {
            activity.softEdge = false;
            activity.softEdgeButton.setAlpha(0.55f);
        } else {
            activity.softEdge = true;
            activity.softEdgeButton.setAlpha(1f);
        }
    }
}
