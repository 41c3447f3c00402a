/*
 * Robolectric tests that drive the home screen of ImagePickerActivity by clicking its cards and
 * checking the intents it starts, the permissions it asks for and the toast it shows. Each test
 * builds a fresh activity through start, which first grants permissions on the application shadow.
 * Those grants persist across later start calls within the same test. The my-work test writes real
 * image files into the external album, builds CutBg_MyImageViewer from the intent that was
 * started, and waits for Picasso through drawnByPicasso.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velnorix.backgroundeditor.AdConfig;
import com.velnorix.backgroundeditor.CutBg_MyImageViewer;
import com.velnorix.backgroundeditor.R;
import com.velnorix.backgroundeditor.autobackgroundchanger.editor.PickerImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Grants go in before setup, so the activity's launch already sees them; with no arguments
     * nothing new is granted.
     */
    static ImagePickerActivity start(String... granted) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    /**
     * Each call consumes one queued intent, and it throws if nothing was started or the intent has
     * no component.
     */
    static String started(ImagePickerActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void asksForAllThreePermissionsOnlyWhenNoneIsHeld() {
        // With nothing granted, the launch asks for write, camera and read storage together under
        // request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"},
                request.requestedPermissions);
        // Holding only CAMERA is enough to stop that launch request, although neither storage
        // permission is held.
        assertNull(shadowOf(start("android.permission.CAMERA")).getLastRequestedPermission());
    }

    @Test
    public void myWorkOpensTheSavedPicturesNewestFirst() throws Exception {
        ImagePickerActivity home = start(WRITE);
        home.findViewById(R.id.cv_mywork).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CutBg_MyImageViewer.class.getName(), intent.getComponent().getClassName());

        // Built before any file is saved, this viewer shows its empty view.
        CutBg_MyImageViewer empty = Robolectric.buildActivity(CutBg_MyImageViewer.class, intent).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        File album = new File(Environment.getExternalStorageDirectory(), AdConfig.PHOTO_ALBUM);
        album.mkdirs();
        // The times are milliseconds, so newer.jpg (2000) sorts ahead of older.jpg (1000).
        File older = save(album, "older.jpg", 1000);
        File newer = save(album, "newer.jpg", 2000);
        // This file also holds JPEG bytes and has the newest time, yet the grid counts 2, not 3,
        // so it is excluded by its name and not by its content.
        save(album, "other.png", 3000);
        // A second viewer is built because it reads the folder only after the files exist.
        CutBg_MyImageViewer viewer = Robolectric.buildActivity(CutBg_MyImageViewer.class, intent).setup().get();
        GridView grid = (GridView) viewer.findViewById(R.id.grid);
        assertEquals(View.GONE, viewer.findViewById(R.id.empty).getVisibility());
        assertEquals(2, grid.getCount());
        assertEquals(newer, grid.getItemAtPosition(0));
        assertEquals(older, grid.getItemAtPosition(1));
        assertTrue(drawnByPicasso((ImageView) grid.getChildAt(0)));
    }

    /** Waits for Picasso's background thread, then lets it deliver to the main thread. */
    public static boolean drawnByPicasso(ImageView image) throws InterruptedException {
        // At most 50 rounds of a 100 ms sleep plus 300 ms of main-looper idle, about 5 s of real
        // waiting; the loop stops as soon as a drawable appears.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return image.getDrawable() != null;
    }

    static File save(File folder, String name, long time) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the stream has closed, so the write cannot replace it.
        file.setLastModified(time);
        return file;
    }

    @Test
    public void startOpensThePickerOnceStorageMayBeWritten() {
        ImagePickerActivity allowed = start(WRITE);
        allowed.findViewById(R.id.image_picker_button).performClick();
        assertEquals(PickerImageActivity.class.getName(), started(allowed));

        // WRITE, granted by the first start, persists on the application, so it must be denied
        // before the second activity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
        // CAMERA only suppresses the launch request, which leaves the click's request as the last
        // one.
        ImagePickerActivity asking = start("android.permission.CAMERA");
        asking.findViewById(R.id.image_picker_button).performClick();
        // Without write access the click asks with code 0, and the request also shows up as a
        // started REQUEST_PERMISSIONS intent.
        assertEquals(0, shadowOf(asking).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).getNextStartedActivity().getAction());
        // Here -1 is PackageManager.PERMISSION_DENIED and gives the toast, while 0 is
        // PERMISSION_GRANTED and opens the picker.
        asking.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{-1});
        assertEquals("Sheet is useless without access to external storage :/", ShadowToast.getTextOfLatestToast());
        asking.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{0});
        assertEquals(PickerImageActivity.class.getName(), started(asking));
    }

    @Test
    public void shareStartsTheShareChooser() {
        ImagePickerActivity home = start(WRITE);
        home.findViewById(R.id.cv_share).performClick();
        // The share chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Background Editor", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Best Cutout Background Application https://play.google.com/store/apps/details?id="
                + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStorePageOrTheWebStoreWithoutAStoreApp() {
        ImagePickerActivity home = start(WRITE);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // link that opens depends on the filters registered here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("web", "Browser"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("web", "Browser"), web);
        // Only https resolves here, so the click falls back to the web store URL.
        home.findViewById(R.id.cv_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.velnorix.backgroundeditor",
                shadowOf(home).getNextStartedActivity().getDataString());

        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Once market also resolves on the same component, the next click opens the market URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("web", "Browser"), market);
        home.findViewById(R.id.cv_rate).performClick();
        assertEquals("market://details?id=com.velnorix.backgroundeditor", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyOpensThePolicy() {
        ImagePickerActivity home = start(WRITE);
        home.findViewById(R.id.cv_privacy).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AdConfig.PRIVACY_POLICY_URL, view.getDataString());
    }
}
