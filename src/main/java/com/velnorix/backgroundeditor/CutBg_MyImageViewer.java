/*
 * Shows the JPEG files from the album folder in a grid, newest first. The list is read once, when
 * the screen is created, by savedPictures. An ArrayAdapter then hands each file to Picasso, which
 * loads it into a square tile view. If the folder is missing or holds no JPEGs, the grid shows its
 * empty view instead.
 */
package com.velnorix.backgroundeditor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velnorix.backgroundeditor.chooser.editor.ImagePickerSheetImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "My Work": the JPEG pictures saved in the album folder, newest first.
 */
public class CutBg_MyImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutbg_my_image_viewer);
        GridView grid = findViewById(R.id.grid);
        // An adapter with no items shows R.id.empty in place of the grid.
        grid.setEmptyView(findViewById(R.id.empty));
        // The layout resource is 0 because getView is overridden and never inflates one.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, savedPictures()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every view this adapter creates is an ImagePickerSheetImageView, so a recycled
                // convertView can be cast to ImageView.
                ImageView view = convertView != null ? (ImageView) convertView : new ImagePickerSheetImageView(getContext());
                // fit() waits until the view has been measured, then centerCrop fills the tile, so
                // Picasso never decodes a full-size photo just for a tile.
                Picasso.with(getContext()).load(getItem(position)).fit().centerCrop().into(view);
                return view;
            }
        });
    }

    static List<File> savedPictures() {
        File[] files = new File(Environment.getExternalStorageDirectory(), AdConfig.PHOTO_ALBUM).listFiles();
        List<File> pictures = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, so the result
        // is then an empty list.
        for (File file : files == null ? new File[0] : files) {
            // The name is lower-cased so that, for example, "IMG_1.JPG" and "a.Jpeg" are matched
            // as well.
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                pictures.add(file);
            }
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared with a, the reverse of the usual order, so later modification
                // times come first. Long.compare avoids the overflow that subtracting the times
                // could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return pictures;
    }
}
