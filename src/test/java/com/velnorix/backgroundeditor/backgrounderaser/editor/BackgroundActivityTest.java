/*
 * Checks the compositing screen. Before each test, a 40x40 blue bitmap is placed in
 * MainActivity.highResolutionOutput, and the activity shows it as the cut-out. The tests tap
 * buttons and check the background view's drawable, drag and pinch the cut-out, and check the
 * files and intents that save and share produce. Because that static field is shared by every
 * test, start() refills it each time.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnorix.backgroundeditor.AdConfig;
import com.velnorix.backgroundeditor.CutBg_MyImageViewer;
import com.velnorix.backgroundeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    /**
     * Rebuilt by start() before every test; the last test calls start() again to get a fresh
     * activity.
     */
    BackgroundActivity activity;

    @Before
    public void start() {
        // This must be set before the activity is built, since the cut-out shown after setup is
        // expected to be this exact bitmap.
        MainActivity.highResolutionOutput = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        MainActivity.highResolutionOutput.eraseColor(Color.BLUE);
        activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
    }

    /** A finger press and release on a button, as a user taps it. */
    void tap(int id) {
        View button = activity.findViewById(id);
        // obtain(downTime, eventTime, action, x, y, metaState) creates a press and release at (5,
        // 5), inside the button. View posts its click on release, so the main looper is idled to
        // run it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view into a bitmap of its own size and reads the middle pixel, (20, 20) for a
     * 40x40 view. A view with no size would make createBitmap throw.
     */
    static int centre(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void showsTheCutOut() {
        ImageView cutOut = (ImageView) activity.findViewById(R.id.collageView1);
        assertEquals(MainActivity.highResolutionOutput, ((BitmapDrawable) cutOut.getDrawable()).getBitmap());
        assertEquals(Color.BLUE, centre(cutOut));
    }

    @Test
    public void backgroundListSetsEachBundledBackground() {
        tap(R.id.selectBackground);
        // The fragment lives in backgroudnContainer, the id as the layout spells it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.backgroudnContainer) instanceof BackgroundFragment);
        int[] buttons = {R.id.background1, R.id.background2, R.id.background3, R.id.background4,
                R.id.background5, R.id.background6, R.id.background7};
        // The expected centre colour for each button, in the same order as the buttons; each click
        // replaces the previous background.
        int[] colours = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF3949AB, 0xFF8E24AA};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(colours[i], centre(activity.collageBackgroundView));
        }
    }

    @Test
    public void galleryPictureBecomesTheBackground() throws Exception {
        tap(R.id.selectFromGallery);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the real pick request travels inside its
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is a file uri to a 30x20 green PNG. Checking width 30 and a green pixel shows
        // it was decoded at full size and used as the background.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap background = ((BitmapDrawable) activity.collageBackgroundView.getBackground()).getBitmap();
        assertEquals(30, background.getWidth());
        assertEquals(Color.GREEN, background.getPixel(10, 10));
    }

    @Test
    public void pickedColourBecomesTheBackground() {
        tap(R.id.color_back);
        // The picker dialog is found by the tag it was shown with.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Color Fragment");
        assertNotNull(dialog);
        ColorFragment colours = (ColorFragment) dialog;
        colours.colorPicker.setColor(Color.MAGENTA);
        colours.getView().findViewById(R.id.colorselected).performClick();
        // The expected colour is read back from the picker rather than taken as MAGENTA itself.
        assertEquals(colours.colorPicker.getColor(), ((ColorDrawable) activity.collageBackgroundView.getBackground()).getColor());
    }

    @Test
    public void dragMovesAndPinchScalesTheCutOut() {
        View cutOut = activity.collageView;
        // One finger moving from (50, 50) to (70, 40) shifts the cut-out by (+20, -10).
        cutOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        cutOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 70, 40, 0));
        assertEquals(20, cutOut.getTranslationX(), 0.01);
        assertEquals(-10, cutOut.getTranslationY(), 0.01);

        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 50;
        at[1].x = 70;
        // A second pointer (id 1) lands at x 70 while the first stays at 50, a span of 20. Moving
        // it to 90 makes the span 40, so the scale becomes 40 / 20 = 2 and the translation stays
        // at 20.
        cutOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 90;
        cutOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2, cutOut.getScaleX(), 0.01);
        assertEquals(2, cutOut.getScaleY(), 0.01);
        assertEquals(20, cutOut.getTranslationX(), 0.01);
    }

    @Test
    public void saveWritesAJpegToTheAlbumAndOpensTheViewer() {
        activity.onBGSelect(1);
        tap(R.id.save_image);
        // Save writes into the AdConfig.PHOTO_ALBUM folder under external storage; exactly one
        // file is expected there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), AdConfig.PHOTO_ALBUM).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("bg_p-\\d+-\\d+-\\d\\d-\\d+-\\d+-\\d{4}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG is as wide as finalImageLayout, so the whole composed layout is captured.
        assertEquals(activity.finalImageLayout.getWidth(), jpeg.getWidth());
        // The toast text is "Image Saved to" joined directly to the file path, with no space
        // between.
        assertEquals("Image Saved to" + saved[0], ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].toString()));
        assertEquals(CutBg_MyImageViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After starting the viewer, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWritesTheTemporaryFileAndStartsTheChooser() {
        tap(R.id.share_Image);
        // Share always writes the same name at the storage root and sends it as a file uri.
        File shared = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
        assertEquals(activity.finalImageLayout.getHeight(), BitmapFactory.decodeFile(shared.getPath()).getHeight());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///sdcard/temporary_file.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveOrShareThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        // A plain file with the album's name stops the album folder from being created, so save
        // fails.
        Environment.getExternalStorageDirectory().mkdirs();
        new File(Environment.getExternalStorageDirectory(), AdConfig.PHOTO_ALBUM).createNewFile();
        tap(R.id.save_image);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A directory with the temporary file's name stops that file from being written; start()
        // then rebuilds the activity for the share attempt.
        new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg").mkdirs();
        start();
        tap(R.id.share_Image);
        assertEquals("Image could not be shared", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
