/*
 * Lets the user choose an image from a sheet of tiles (recent images, a camera option and a
 * system-picker option) and opens the editor with that image's filesystem path and EXIF rotation.
 * setupPicker builds the sheet and shows the camera and picker tiles only when an installed
 * activity resolves the matching intent. A tapped tile goes to dispatchCamera (request 1), to the
 * pick intent (request 2), or straight to openEditor. onActivityResult turns the returned URI into
 * an openEditor call: the intent's data for request 2, or the cameraImageUri that createImageFile
 * stored for request 1. getPath and getDataColumn turn content, document and file URIs into the
 * plain path that openEditor needs for both the extra and the EXIF read.
 */
package com.velnorix.backgroundeditor.autobackgroundchanger.editor;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnorix.backgroundeditor.R;
import com.velnorix.backgroundeditor.backgrounderaser.editor.MainActivity;
import com.velnorix.backgroundeditor.chooser.editor.TileAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PickerImageActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every caller of getPath; each external-storage document lookup
     * overwrites it with the volume id and the relative path, split at the colon.
     */
    private static String[] documentIdParts;
    private CharSequence message;
    /**
     * File URI of the temporary JPEG the camera writes into; it is set by createImageFile before
     * the capture starts, read for request 1, and null until a capture has been dispatched.
     */
    private Uri cameraImageUri = null;

    /**
     * Queries the URI for the single "_data" column, filtered by the optional selection, and
     * returns the first row's value; it returns null when the cursor is null or has no rows, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = "_data";
        String[] projection = new String[]{column};


        Cursor query = null;
        try {
            query = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (query != null && query.moveToFirst()) {
                return query.getString(query.getColumnIndexOrThrow(column));
            }
            if (query != null) {
                query.close();
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early return of the
            // value.
            if (query != null) {
                query.close();
            }
        }

        return null;
    }

    /**
     * Only KitKat and later document URIs go through the authority checks; other URIs are read as
     * content (query "_data") or file (use the path), and any other scheme gives null. Example:
     * the external-storage id "primary:DCIM/a.jpg" becomes the external storage directory plus
     * "/DCIM/a.jpg", while an id on any other volume, such as "sdcard1:a.jpg", gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                documentIdParts = DocumentsContract.getDocumentId(uri).split(":");
                return !"primary".equalsIgnoreCase(documentIdParts[0]) ? null : Environment.getExternalStorageDirectory() + "/" + documentIdParts[1];
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a long and appended to the public
                // downloads URI; a non-numeric id makes Long.valueOf throw NumberFormatException.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
            } else {
                if (!isMediaDocument(uri)) {
                    return null;
                }
                // Media ids have the form type:rowId, so "image:42" queries the Images table for
                // _id 42.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri uri2 = null;
                // Only the image, video and audio types choose a table.
                if ("image".equals(type)) {
                    uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    if ("video".equals(type)) {
                        uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        if ("audio".equals(type)) {
                            uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                    }

                }
                return getDataColumn(context, uri2, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_picker_image);
        setupPicker();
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
     * Shows at most 30 tiles and adds the built sheet to the mainsheetcontiner layout; it runs
     * from onCreate and again after a storage permission grant, and each call adds one more sheet
     * view.
     */
    private void setupPicker() {
        boolean hasCamera = createCaptureIntent() != null;
        TileAdapter.Builder builder = new TileAdapter.Builder(this).setMaxItems(30).setShowCameraOption(hasCamera);
        boolean hasPicker = createPickIntent() != null;
        ((RelativeLayout) findViewById(R.id.mainsheetcontiner)).addView(builder.setShowPickerOption(hasPicker).setImageProvider(new ImageProviderImpl()).setOnTileSelectedListener(new TileSelectedListenerImpl()).setTitle("Choose an image...").create());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * createTempFile makes a new empty file in the public Pictures directory, named "JPEG_", a
     * yyyyMMdd_HHmmss timestamp, "_", a random suffix and ".jpg". It also stores the file's URI in
     * cameraImageUri for the later result.
     */
    private File createImageFile() throws IOException {
        File createTempFile = File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        this.cameraImageUri = Uri.fromFile(createTempFile);
        return createTempFile;
    }

    /**
     * Null means no installed activity handles image capture, and setupPicker reads that as "no
     * camera tile".
     */
    private Intent createCaptureIntent() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = null;
        }
        return intent;
    }

    private Intent createPickIntent() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = null;
        }
        return intent;
    }

    /**
     * If no camera app resolves, nothing happens. If the target file can't be created, a toast
     * appears and the camera is not started. Otherwise the camera writes to the file through the
     * FileProvider URI in the "output" extra and reports back under request 1.
     */
    private void dispatchCamera() {
        Intent createCaptureIntent = createCaptureIntent();
        if (createCaptureIntent != null) {
            try {
                createCaptureIntent.putExtra("output", FileProvider.getUriForFile(this, "com.snaptools.chooser.editor.provider", createImageFile()));
                startActivityForResult(createCaptureIntent, 1);
            } catch (IOException unused) {
                showMessage("Could not create imageFile for camera");
            }
        }
    }

    /**
     * A null text falls back to the generic message; the text is kept in message before the toast
     * shows it.
     */
    private void showMessage(String str) {
        if (str == null) {
            this.message = "Something went wrong.";
        } else {
            this.message = str;
        }
        Toast.makeText(this, this.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here. Exactly one granted result rebuilds the picker.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupPicker();
        } else {
            Toast.makeText(this, "Sheet is useless without access to external storage :/", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDefaultError() {
        showMessage(null);
    }

    /**
     * getPath can return null. In that case new File(null) throws inside
     * getCameraPhotoOrientation, the exception is caught, and the editor gets a null path and
     * orientation 0. The editor is started under request code 300.
     */
    private void openEditor(Uri uri) {
        String path = getPath(getApplicationContext(), uri);
        int cameraPhotoOrientation = getCameraPhotoOrientation(getApplicationContext(), uri, path);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientation", cameraPhotoOrientation);
        startActivityForResult(intent, 300);
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90 to 90, ROTATE_180 to 180, ROTATE_270 to
     * 270, and every other value (normal, flips, or a missing tag read as NORMAL) to 0. Any
     * exception, such as an unreadable file, also gives 0.
     */
    public int getCameraPhotoOrientation(Context context, Uri uri, String str) {
        int i = 0;
        try {
            context.getContentResolver().notifyChange(uri, null);
            int attributeInt = new ExifInterface(new File(str).getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (attributeInt) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    i = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    i = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    i = 270;
                    break;
                default:
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + attributeInt);
            Log.i("RotateImage", "Rotate value: " + i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. Request 2 is the picker and 1 is the camera.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2 && data != null) {
                uri = data.getData();
                if (uri == null) {
                    showDefaultError();
                }
            } else if (requestCode == 1) {
                // The camera result needs no intent data; the URI stored when the capture file was
                // created is used instead.
                uri = this.cameraImageUri;
            }
            // With RESULT_OK, any other request code leaves uri null and ends in the generic
            // error; that includes 300 from the editor.
            if (uri != null) {
                openEditor(uri);
            } else {
                showDefaultError();
            }
        }
    }

    /**
     * Picasso loads each tile's image, scales it to fit the ImageView and center-crops it so the
     * tile is filled without distortion.
     */
    class ImageProviderImpl implements TileAdapter.ImageProvider {
        ImageProviderImpl() {
        }

        @Override
        public void onProvideImage(ImageView imageView, Uri uri, int i) {
            RequestCreator request = Picasso.with(PickerImageActivity.this).load(uri);
            request.fit();
            request.centerCrop();
            request.into(imageView);
        }
    }

    /**
     * The tile kind decides the action: the camera tile captures, the picker tile opens the system
     * picker as request 2, an image tile goes straight to the editor, and anything else shows the
     * generic error.
     */
    class TileSelectedListenerImpl implements TileAdapter.TileSelectedListener {
        TileSelectedListenerImpl() {
        }

        @Override
        public void onTileSelected(TileAdapter.Tile tile) {
            if (tile.isCameraTile()) {
                PickerImageActivity.this.dispatchCamera();
            } else if (tile.isPickerTile()) {
                PickerImageActivity.this.startActivityForResult(PickerImageActivity.this.createPickIntent(), 2);
            } else if (tile.isImageTile()) {
                PickerImageActivity.this.openEditor(tile.getImageUri());
            } else {
                PickerImageActivity.this.showDefaultError();
            }
        }
    }

}
