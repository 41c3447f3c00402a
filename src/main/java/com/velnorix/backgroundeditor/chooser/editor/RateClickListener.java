/*
 * Opens this app's page in the store app when the Rate button is clicked. If no app handles the
 * market link, it opens the same page on the web instead.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click Listener for the "Rate" button: the app's store page, in the web store when no app takes
 * the market link.
 */
class RateClickListener implements View.OnClickListener {

    final ImagePickerActivity activity;

    RateClickListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The app's own package name identifies it in both links, so the page opened is always
        // this app's.
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
