/*
 * Final compositing screen: it shows the cut-out bitmap left in MainActivity.highResolutionOutput
 * inside a CollageView, over a background view the user can set from a preset, a solid color or a
 * gallery image. The finalImage layout, holding both views, is then captured as a bitmap and
 * either saved to the photo album or shared. Each button uses a touch listener that acts on
 * touch-up, and most of them also dim the button on touch-down. Save and share both remove the
 * background-picker container before the capture so it stays out of the bitmap, and then finish
 * the activity. A banner and an interstitial ad load only when AdConfig.isActive_adMob is set;
 * while an interstitial is loaded, the background and save buttons show it instead of acting and
 * set pendingAction to 1.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnorix.backgroundeditor.AdConfig;
import com.velnorix.backgroundeditor.CutBg_MyImageViewer;
import com.velnorix.backgroundeditor.R;
import com.velnorix.backgroundeditor.autobackgroundchanger.editor.BackgroundChanger;
import com.velnorix.backgroundeditor.autobackgroundchanger.editor.PickerImageActivity;
import com.velnorix.backgroundeditor.collage.CollageTouchListener;
import com.velnorix.backgroundeditor.collage.CollageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class BackgroundActivity extends FragmentActivity implements ColorFragment.ColorSelectListener, BackgroundFragment.BackgroundSelectListener {
    CollageView collageView;
    ImageView collageBackgroundView;
    ImageButton colorButton;
    ImageButton galleryButton;
    FrameLayout backgroundContainer;
    ImageButton saveButton;
    ImageButton selectBackgroundButton;
    /**
     * Path of the last background image chosen from the gallery.
     */
    String imagePath;
    RelativeLayout finalImageLayout;
    ImageButton shareButton;
    BackgroundChanger backgroundChanger;
    InterstitialAd interstitialAd;
    /**
     * Set to 1 by the background and save handlers on touch-up, before they either act or show the
     * interstitial.
     */
    int pendingAction;
    private AdView bannerAdView;

    /**
     * Makes the time-based name usable as a file name by turning "/" into "-", " " into "_", ":"
     * into "-" and "&" into "-"; null is returned unchanged. Example: "a b/c:d&e" becomes
     * "a_b-c-d-e".
     */
    public static String encodeString(String str) {
        if (str != null) {
            return str.replace("/", "-").replace(" ", "_").replace(":", "-").replace("&", "-");
        }
        return str;
    }

    public void SharePic() {
        Bitmap captureView = captureView(this.finalImageLayout);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        captureView.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be shared", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra("android.intent.extra.STREAM", Uri.parse("file:///sdcard/temporary_file.jpg"));
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1, the gallery chooser, is handled, and its result must carry data.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The chosen URI is resolved to a path with PickerImageActivity.getPath, decoded
                // by backgroundChanger, and set as the background drawable.
                this.imagePath = PickerImageActivity.getPath(this, data.getData());
                this.collageBackgroundView.setBackground(new BitmapDrawable(
                        getResources(), this.backgroundChanger.decodeFile(this.imagePath)));
            }
        }
    }

    @Override
    public void onBGSelect(int backgroundIndex) {
        switch (backgroundIndex) {
            case 1:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background);
                return;
            case 2:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background1);
                return;
            case 3:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background2);
                return;
            case 4:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background3);
                return;
            case 5:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background4);
                return;
            case 6:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background5);
                return;
            case 7:
                this.collageBackgroundView.setImageBitmap(null);
                this.collageBackgroundView.setBackgroundResource(R.drawable.background6);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing directly means Back closes the screen even while a BackgroundFragment sits on
        // the back stack, which the default handling would pop first.
        finish();
    }

    @Override
    public void onColorSelected(int color) {
        this.collageBackgroundView.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cutbg_activity_background);
        // The interstitial is always created but loaded only under the ad flag; otherwise
        // isAdLoaded stays false and the buttons act directly.
        this.interstitialAd = new InterstitialAd(this, AdConfig.ADS_FB_INTER_ID);
        if (AdConfig.isActive_adMob) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adViewContainer);
            this.bannerAdView = new AdView(this, AdConfig.ADS_FB_BANNER_ID, AdSize.BANNER_HEIGHT_50);
            relativeLayout.addView(this.bannerAdView);
            this.bannerAdView.loadAd();
            // Any exception while setting up or loading the interstitial is ignored, so the screen
            // still opens without it.
            try {
                this.interstitialAd.setAdListener(new InterstitialListener(this));
                this.interstitialAd.loadAd();
            } catch (Exception unused) {
            }
        }

        this.collageView = (CollageView) findViewById(R.id.collageView1);
        // The cut-out comes from a static field on MainActivity, so it must already be set there
        // when this screen starts.
        this.collageView.setImageBitmap(MainActivity.highResolutionOutput);
        this.selectBackgroundButton = (ImageButton) findViewById(R.id.selectBackground);
        this.galleryButton = (ImageButton) findViewById(R.id.selectFromGallery);
        this.saveButton = (ImageButton) findViewById(R.id.save_image);
        this.shareButton = (ImageButton) findViewById(R.id.share_Image);
        this.collageBackgroundView = (ImageView) findViewById(R.id.collageBgView);
        this.colorButton = (ImageButton) findViewById(R.id.color_back);
        this.finalImageLayout = (RelativeLayout) findViewById(R.id.finalImage);
        this.backgroundContainer = (FrameLayout) findViewById(R.id.backgroudnContainer);
        this.backgroundChanger = new BackgroundChanger();
        this.selectBackgroundButton.setOnTouchListener(new BackgroundTouchListener());
        this.galleryButton.setOnTouchListener(new GalleryTouchListener());
        this.colorButton.setOnTouchListener(new ColorTouchListener());
        this.saveButton.setOnTouchListener(new SaveTouchListener());
        this.shareButton.setOnTouchListener(new ShareTouchListener());
        // The background view consumes every touch, so touches on it go no further.
        findViewById(R.id.collageBgView).setOnTouchListener(new ConsumeTouchListener());
        this.collageView.setOnTouchListener(new CollageTouchListener());
        this.selectBackgroundButton.setImageResource(R.drawable.locked);
    }

    @Override
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    /**
     * Saves into the AdConfig.PHOTO_ALBUM folder under external storage, creating it if needed.
     * The name is built from the current time: only the seconds are zero-padded, so second 7 gives
     * "07" while minute 5 stays "5". A pattern like "bg_p-H:M:SS/Mo-D-Y.jpg" comes out of
     * encodeString as "bg_p-H-M-SS-Mo-D-Y.jpg".
     */
    public void saveImage(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), File.separator + AdConfig.PHOTO_ALBUM);
        file.mkdirs();
        Calendar instance = Calendar.getInstance();
        // MONTH is zero-based, hence the +1.
        String month = String.valueOf(instance.get(Calendar.MONTH) + 1);
        String day = String.valueOf(instance.get(Calendar.DAY_OF_MONTH));
        String year = String.valueOf(instance.get(Calendar.YEAR));
        String hour = String.valueOf(instance.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(instance.get(Calendar.MINUTE));
        StringBuilder stringBuilder = new StringBuilder();
        int i = instance.get(Calendar.SECOND);
        stringBuilder.append(i < 10 ? "0" + i : String.valueOf(i));
        file = new File(file, encodeString("bg_p-" + hour + ":" + minute + ":"
                + stringBuilder.toString() + "/" + month + "-" + day + "-" + year + ".jpg"));
        // Two saves within the same second give the same name, so the earlier file is deleted and
        // replaced.
        if (file.exists()) {
            file.delete();
        }
        // On any exception the trace is printed and a toast tells of the failure, with no scan and
        // no viewer.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            String[] strArr = new String[]{file.toString()};
            String[] strArr2 = new String[]{"image/jpeg"};
            Toast.makeText(getApplicationContext(), "Image Saved to" + strArr[0], Toast.LENGTH_LONG).show();
            // The scan adds the new JPEG to the media store so galleries can list it; the viewer
            // then opens with CLEAR_TOP.
            MediaScannerConnection.scanFile(this, strArr, strArr2, null);
            Intent intent = new Intent(this, CutBg_MyImageViewer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(0, 0);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The bitmap takes the view's current size, so the view must be laid out; a zero width or
     * height makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    protected Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(createBitmap));
        return createBitmap;
    }

    /**
     * Opens the preset-background fragment on touch-up, unless a loaded interstitial is shown
     * instead.
     */
    class BackgroundTouchListener implements View.OnTouchListener {
        BackgroundTouchListener() {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down dims the button to 55% and up restores it.
            // Returning false passes every event on to the button's own handling.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    BackgroundActivity.this.selectBackgroundButton.setAlpha(0.55f);
                    break;
                case MotionEvent.ACTION_UP:
                    // This is set before the branch, so it is recorded whether the fragment opens
                    // now or interstitialAd.show() runs instead.
                    BackgroundActivity.this.pendingAction = 1;
                    if (BackgroundActivity.this.interstitialAd == null || !BackgroundActivity.this.interstitialAd.isAdLoaded()) {
                        // Each touch-up here adds a new BackgroundFragment on the back stack; when
                        // the ad is shown instead, the button stays dimmed.
                        BackgroundActivity.this.selectBackgroundButton.setAlpha(1.0f);
                        FragmentTransaction beginTransaction = BackgroundActivity.this.getSupportFragmentManager().beginTransaction();
                        beginTransaction.add(R.id.backgroudnContainer, new BackgroundFragment());
                        beginTransaction.addToBackStack(null);
                        beginTransaction.commit();
                        break;
                    }
                    BackgroundActivity.this.interstitialAd.show();
                    break;
            }
            return false;
        }
    }

    /**
     * On touch-up, restores the button and opens a GET_CONTENT image chooser as request 1, which
     * onActivityResult turns into the background image.
     */
    class GalleryTouchListener implements View.OnTouchListener {
        GalleryTouchListener() {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    BackgroundActivity.this.galleryButton.setAlpha(0.55f);
                    break;
                case MotionEvent.ACTION_UP:
                    BackgroundActivity.this.galleryButton.setAlpha(1.0f);
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction("android.intent.action.GET_CONTENT");
                    BackgroundActivity.this.startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"), 1);
                    break;
            }
            return false;
        }
    }

    /**
     * On touch-up, shows ColorFragment as a dialog; the activity implements its
     * ColorSelectListener, so the chosen color arrives in onColorSelected.
     */
    class ColorTouchListener implements View.OnTouchListener {
        ColorTouchListener() {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    BackgroundActivity.this.colorButton.setAlpha(0.55f);
                    break;
                case MotionEvent.ACTION_UP:
                    BackgroundActivity.this.colorButton.setAlpha(1.0f);
                    new ColorFragment().show(BackgroundActivity.this.getSupportFragmentManager(), "Color Fragment");
                    break;
            }
            return false;
        }
    }

    /**
     * Touch-down does nothing here, so this button is not dimmed.
     */
    class SaveTouchListener implements View.OnTouchListener {
        SaveTouchListener() {

        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:
                    pendingAction = 1;
                    // When the interstitial is loaded, only the ad is shown and nothing is saved
                    // in this call.
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        // The picker container is removed first so it is not in the capture;
                        // saveImage starts the viewer before this activity finishes.
                        finalImageLayout.removeView(backgroundContainer);
                        saveImage(captureView(finalImageLayout));
                        finish();
                    }
                    break;


                default:
                    break;
            }
            return false;
        }
    }


    /**
     * Removes the background-picker container, shares the captured final image, then finishes the
     * activity on touch-up.
     */
    class ShareTouchListener implements View.OnTouchListener {
        ShareTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // As with saving, the container is removed before the capture, and the
                    // activity then finishes, whether the share chooser started or a toast told of
                    // a failure.
                    BackgroundActivity.this.finalImageLayout.removeView(BackgroundActivity.this.backgroundContainer);
                    BackgroundActivity.this.SharePic();
                    BackgroundActivity.this.finish();
                    break;
            }
            return false;
        }
    }

    /**
     * Returns true for every event, which is how the background view consumes all of its touches.
     */
    class ConsumeTouchListener implements View.OnTouchListener {
        ConsumeTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

}
