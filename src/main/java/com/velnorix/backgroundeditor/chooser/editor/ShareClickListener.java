/*
 * Opens the system share chooser with a plain-text message. The subject is the app name, and the
 * body is a promotional line ending in the app's Play Store listing URL, built from the running
 * package name.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.Intent;
import android.view.View;

import com.velnorix.backgroundeditor.R;

/**
 * Click Listener for the "Share" button.
 */
class ShareClickListener implements View.OnClickListener {

    final ImagePickerActivity activity;

    ShareClickListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSubject = activity.getResources().getString(R.string.app_name);
        String shareBody = "Best Cutout Background Application " + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapping the intent in createChooser shows the app list every time instead of a
        // remembered default.
        activity.startActivity(Intent.createChooser(shareIntent,"Share using"));
    }
}
