/*
 * Opens the privacy-policy address with a view intent when the picker's Privacy button is clicked.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velnorix.backgroundeditor.AdConfig;

/**
 * Click Listener for the "Privacy" button: opens the privacy policy.
 */
class PrivacyClickListener implements View.OnClickListener {

    final ImagePickerActivity activity;

    PrivacyClickListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The URL is parsed as given, and startActivity passes it to whatever app handles a view
        // of that address, normally a browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfig.PRIVACY_POLICY_URL)));
    }
}
