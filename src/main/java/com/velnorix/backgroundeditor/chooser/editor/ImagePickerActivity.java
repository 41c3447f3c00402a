/*
 * Home screen that wires five cards to actions: the saved-work viewer, the image picker, share,
 * rate and privacy. The viewer and picker clicks record a pendingAction. If an interstitial is
 * loaded they show it first, and InterstitialListener then performs that action when it is
 * dismissed; otherwise the click acts at once. Opening the picker waits on write-storage
 * permission, and a granted result for request code 0 starts it. Ads are loaded only when
 * AdConfig.isActive_adMob is set, and NativeAdListener inserts a native ad strip once ads arrive.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velnorix.backgroundeditor.AdConfig;
import com.velnorix.backgroundeditor.R;
import com.velnorix.backgroundeditor.autobackgroundchanger.editor.PickerImageActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;

public final class ImagePickerActivity extends AppCompatActivity {
    private Activity activity;
    NativeAdScrollView adView;
    private Context context;
    InterstitialAd interstitialAd;
    NativeAdsManager nativeAdsManager;
    /** Action to run once the interstitial is dismissed: 1 opens the viewer, 2 the picker. */
    int pendingAction;

    /**
     * Picker card handler. It sets pendingAction to 2 before anything else so that, if the ad is
     * shown, the dismissal callback opens the picker rather than the viewer.
     */
    class PickerClickListener implements View.OnClickListener {
        PickerClickListener() {
        }

        @Override
        public void onClick(View view) {
            ImagePickerActivity.this.pendingAction = 2;
            // With no loaded ad (still loading, or never loaded because ads are off), the picker
            // path runs immediately, the same as the action-2 branch in InterstitialListener.
            if (ImagePickerActivity.this.interstitialAd == null || !ImagePickerActivity.this.interstitialAd.isAdLoaded()) {
                if (ImagePickerActivity.this.needsStoragePermission()) {
                    // The picker is then opened from onRequestPermissionsResult once the grant
                    // arrives.
                    ImagePickerActivity.this.requestStoragePermission();
                } else {
                    ImagePickerActivity.this.startActivity(new Intent(ImagePickerActivity.this, PickerImageActivity.class));
                }
            } else {
                ImagePickerActivity.this.interstitialAd.show();
            }
        }
    }

    @TargetApi(16)
    final void requestStoragePermission() {
        // Request code 0 is what onRequestPermissionsResult matches to open the picker; the bulk
        // request uses 1 and so never opens it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        this.context = this;
        this.activity = this;
        // The five cards are CardViews held as FrameLayout, their superclass, and each gets a
        // listener below.
        FrameLayout viewerButton = (CardView) findViewById(R.id.cv_mywork);
        FrameLayout pickerButton = (CardView) findViewById(R.id.image_picker_button);
        FrameLayout rateusLayout = (CardView) findViewById(R.id.cv_rate);
        FrameLayout privacyLayout = (CardView) findViewById(R.id.cv_privacy);
        FrameLayout shareLayout = (CardView) findViewById(R.id.cv_share);
        // Prompts only on API 22 and above, and only when none of write storage, camera and read
        // storage is granted; one granted permission is enough to skip the prompt.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !hasAnyPermissionGranted()) {
            requestAllPermissions();
        }
        viewerButton.setOnClickListener(new ViewerClickListener(this));
        // The interstitial object is always created, so the listeners never see null, but it is
        // loaded only inside the flag check; while unloaded, clicks bypass the ad because
        // isAdLoaded reports false.
        this.interstitialAd = new InterstitialAd(this, AdConfig.ADS_FB_INTER_ID);
        if (AdConfig.isActive_adMob) {
            // Requests up to 5 native ads. NativeAdListener builds its scroll view from this
            // field, so it must be assigned before loadAds.
            this.nativeAdsManager = new NativeAdsManager(this, AdConfig.ADS_FB_NATIVE_ID, 5);
            this.nativeAdsManager.setListener(new NativeAdListener(this));
            this.nativeAdsManager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
            try {
                // The listener is attached before loadAd so that a dismissal can carry out the
                // pending action.
                this.interstitialAd.setAdListener(new InterstitialListener(this));
                this.interstitialAd.loadAd();
            } catch (Exception ex) {
            }
        }
        pickerButton.setOnClickListener(new PickerClickListener());
        shareLayout.setOnClickListener(new ShareClickListener(this));
        rateusLayout.setOnClickListener(new RateClickListener(this));
        privacyLayout.setOnClickListener(new PrivacyClickListener(this));
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the storage request, is handled here; code 1 from
        // requestAllPermissions goes to the superclass.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PickerImageActivity.class));
        } else {
            Toast.makeText(this, "Sheet is useless without access to external storage :/", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 16 this is always false.
     */
    final boolean needsStoragePermission() {
        // Callers use this to choose between prompting for permission and opening the picker
        // directly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True if any one of the three permissions is granted; onCreate uses it to decide whether to
     * prompt for all of them.
     */
    private boolean hasAnyPermissionGranted() {
        boolean writeExternalStorage = false;
        boolean readExternalStorage = false;
        boolean camera = false;
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            writeExternalStorage = true;
        }
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            camera = true;
        }
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            readExternalStorage = true;
        }
        if (writeExternalStorage || camera || readExternalStorage) {
            return true;
        }
        return false;
    }

    private void requestAllPermissions() {
        // Asks for all three permissions in one dialog under request code 1.
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
    }
}
