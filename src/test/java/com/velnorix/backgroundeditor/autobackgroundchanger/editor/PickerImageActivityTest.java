/*
 * Checks the picture picker against an in-memory media store registered under the "media"
 * authority, which is where MediaStore image uris point. Before each test the store gets 35 rows,
 * all backed by one small JPEG. A test can register a handler for the camera intent, the gallery
 * intent or both before the activity is built. The helpers then walk the sheet's view tree down to
 * its grid, tap tiles and pop the editor intent the activity starts. The last test checks getPath
 * on document, content and file uris.
 */
package com.velnorix.backgroundeditor.autobackgroundchanger.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorix.backgroundeditor.R;
import com.velnorix.backgroundeditor.backgrounderaser.editor.ImageUtils;
import com.velnorix.backgroundeditor.backgrounderaser.editor.MainActivity;
import com.velnorix.backgroundeditor.chooser.editor.ImagePickerActivityTest;
import com.velnorix.backgroundeditor.chooser.editor.TileAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * On a wide screen Picasso reads the tiles' pictures whole, through the media store's streams: its
 * thumbnail path decodes on its own thread in a way that Robolectric's native graphics abort on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1800dp-h1800dp")
public class PickerImageActivityTest {
    /** A media store of its own: rows of files (_id, _data, date_added), and the files behind them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, holding the single table files; query,
         * openFile and insert all go through it.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database that exists only in memory, so every provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A uri ending in digits, such as ".../media/12", selects just that row by _id and
            // discards the caller's selection. Any other uri queries the whole table with the
            // caller's filter and order.
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // openFile reuses query, so an id uri opens that row's file; a uri without an id opens
            // the first row's file.
            try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
                row.moveToFirst();
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri, so the 35 inserts into
            // EXTERNAL_CONTENT_URI come back as ids 1 to 35.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed; the provider reports zero rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Rows are never changed; the provider reports zero rows affected.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed as a JPEG, whatever row it names.
            return "image/jpeg";
        }
    }

    /**
     * The single JPEG that every row's _data points at; the rotation test rewrites its EXIF tag in
     * place.
     */
    File picture;

    @Before
    public void fillTheMediaStore() throws Exception {
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering under "media" makes the activity's queries of EXTERNAL_CONTENT_URI reach
        // this provider rather than the platform's.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // date_added equals the id except for id 7, which gets 100. Sorted newest first, the order
        // is 7, 35, 34, ..., which is what the first test expects in tiles 0 and 1.
        for (int i = 1; i <= 35; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", picture.getPath());
            // Added out of id order, so that only a sort by date puts id 7 first.
            row.put("date_added", i == 7 ? 100 : i);
            media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /**
     * Makes the package manager report an activity that handles the intent. The picker adds its
     * Camera or Gallery tile only when such a handler exists.
     */
    static void answer(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other";
        info.activityInfo.name = "Other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The handlers must be registered before setup() builds the activity. With both flags set, the
     * tests expect the Camera tile at position 0 and the Gallery tile at position 1.
     */
    static PickerImageActivity start(boolean camera, boolean gallery) {
        if (camera) {
            answer(new Intent("android.media.action.IMAGE_CAPTURE"));
        }
        if (gallery) {
            answer(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        }
        return Robolectric.buildActivity(PickerImageActivity.class).setup().get();
    }

    /** The sheet: its title over its grid. */
    static ViewGroup sheet(PickerImageActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainsheetcontiner)).getChildAt(0);
    }

    static GridView grid(PickerImageActivity activity) {
        // Child 0 of the sheet is the title TextView, and child 1 is the grid.
        return (GridView) sheet(activity).getChildAt(1);
    }

    static void tap(GridView grid, int position) {
        // getChildAt only reaches laid-out children, so the position must be on screen; the large
        // screen qualifier keeps the tiles in view. The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static Intent editor(PickerImageActivity activity) {
        // Popping the next started intent consumes it, so each call sees a newer start. A null
        // result fails with a NullPointerException at getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Uri image(long id) {
        // Builds the uri that the provider's id branch resolves to row id.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Test
    public void sheetShowsTheOfferedTilesThenTheNewestPictures() throws Exception {
        PickerImageActivity bare = start(false, false);
        assertEquals("Choose an image...", ((TextView) sheet(bare).getChildAt(0)).getText().toString());
        GridView tiles = grid(bare);
        // The store holds 35 rows but the sheet shows 30 tiles, the newest first: image(7), then
        // image(35).
        assertEquals(30, tiles.getCount());
        assertEquals(image(7), ((TileAdapter.Tile) tiles.getItemAtPosition(0)).getImageUri());
        assertEquals(image(35), ((TileAdapter.Tile) tiles.getItemAtPosition(1)).getImageUri());
        assertTrue(ImagePickerActivityTest.drawnByPicasso((ImageView) tiles.getChildAt(0)));

        GridView offered = grid(start(true, true));
        // The count is 32: two offered tiles placed ahead of the same 30 pictures.
        assertEquals(32, offered.getCount());
        assertEquals("Camera", ((TextView) offered.getChildAt(0)).getText().toString());
        assertEquals("Gallery", ((TextView) offered.getChildAt(1)).getText().toString());
    }

    @Test
    public void pictureTileOpensTheEditorWithItsPathAndExifRotation() throws Exception {
        PickerImageActivity activity = start(false, false);
        // Each pair is an EXIF orientation value and the degrees expected in the editor's
        // "orientation" extra. The last pair sets the tag back to 1, which maps to 0.
        int[][] rotations = {{6, 90}, {3, 180}, {8, 270}, {1, 0}};
        for (int[] rotation : rotations) {
            // Tile 0 is image(7), whose _data is this file, so rewriting its tag changes what the
            // next tap reads.
            ExifInterface exif = new ExifInterface(picture.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation[0]));
            exif.saveAttributes();
            // The activity stays open, so each round taps again and editor() pops that round's
            // start.
            tap(grid(activity), 0);
            Intent intent = editor(activity);
            assertEquals(picture.getPath(), intent.getStringExtra("path"));
            assertEquals(rotation[1], intent.getIntExtra("orientation", -1));
        }
    }

    @Test
    public void cameraTileCapturesIntoANewPictureAndOpensTheEditorOnIt() {
        // The public Pictures directory is created, and external storage is pointed at its parent,
        // so the capture file can be made where the final assertion looks for it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        PickerImageActivity activity = start(true, true);
        tap(grid(activity), 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The output is a content uri of the app's file provider. Its last segment is the file
        // name, which must match the pattern and is reused at the end to build the expected path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.snaptools.chooser.editor.provider", output.getAuthority());
        assertTrue(output.getLastPathSegment().matches("JPEG_\\d{8}_\\d{6}_\\d*\\.jpg"));

        // The camera result carries no data, so the editor path can come only from the file the
        // activity chose before starting the capture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(new File(pictures, output.getLastPathSegment()).getPath(), editor(activity).getStringExtra("path"));
    }

    @Test
    public void pickerTileOpensTheEditorOnThePickedPicture() {
        PickerImageActivity activity = start(true, true);
        tap(grid(activity), 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.PICK", pick.getAction());
        // Row 3's _data is the shared picture, so the editor receives that path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(3)));
        assertEquals(picture.getPath(), editor(activity).getStringExtra("path"));

        // Clearing the queue means the null check below sees only what the second result starts.
        shadowOf(activity).clearNextStartedActivities();
        // A result with no data uri ends in a toast and no editor.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getPathResolvesDocumentContentAndFileUris() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each authority is registered as a handler of the documents-provider action, which is how
        // the platform tells document uris apart from plain content uris.
        for (String authority : new String[]{"com.android.externalstorage.documents",
                "com.android.providers.downloads.documents", "com.android.providers.media.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            info.providerInfo.packageName = authority;
            info.providerInfo.name = "Documents";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("android.content.action.DOCUMENTS_PROVIDER"), info);
        }
        // A second provider instance under "downloads" gets one row, id 1, which the downloads
        // document "1" is expected to resolve through.
        Robolectric.setupContentProvider(MediaProvider.class, "downloads").insert(Uri.parse("content://downloads/public_downloads"), values(picture.getPath()));

        // A "primary:" document id maps to the external storage directory plus the rest of the id,
        // here "DCIM/a.jpg".
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", PickerImageActivity.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fa.jpg")));
        // Any volume other than "primary" resolves to null.
        assertNull(PickerImageActivity.getPath(context,
                Uri.parse("content://com.android.externalstorage.documents/document/1234-5678%3ADCIM%2Fa.jpg")));
        assertEquals(picture.getPath(), PickerImageActivity.getPath(context,
                Uri.parse("content://com.android.providers.downloads.documents/document/1")));
        // The document id "image:12" resolves through the media row with _id 12.
        assertEquals(picture.getPath(), PickerImageActivity.getPath(context,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A12")));
        assertEquals(picture.getPath(), PickerImageActivity.getPath(context, image(12)));
        assertEquals(picture.getPath(), new ImageUtils().getAbsolutePath(context, image(12)));
        // A file uri gives back its own path unchanged.
        assertEquals("/sdcard/b.jpg", PickerImageActivity.getPath(context, Uri.parse("file:///sdcard/b.jpg")));
    }

    /**
     * A row with only _data set; its _id is assigned on insert and date_added stays null.
     */
    static ContentValues values(String path) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        return row;
    }
}
