/*
 * Builds the picker sheet as a vertical layout: a title above a three-column grid. The Builder
 * collects the options, and create passes them to the constructor. Tiles puts an optional camera
 * tile and an optional gallery tile first, then up to maxItems media-store images, newest first.
 * Each image tile's view is filled by the caller's ImageProvider. Clicks are passed to
 * TileClickListener together with the Builder.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker sheet: a title over a grid of tiles, the camera and picker tiles first when they are
 * offered, then the newest pictures of the media store.
 */
public class TileAdapter extends LinearLayout {
    /**
     * Used both for the grid's column count and for the side length of each tile.
     */
    private static final int COLUMNS = 3;

    final Tiles adapter;

    TileAdapter(Builder builder) {
        super(builder.context);
        setOrientation(VERTICAL);
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        // The padding is in raw pixels, so it looks smaller on denser screens.
        title.setPadding(24, 24, 24, 24);
        addView(title);
        GridView grid = new GridView(builder.context);
        grid.setNumColumns(COLUMNS);
        adapter = new Tiles(builder);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new TileClickListener(this, builder));
        addView(grid);
    }

    /**
     * Called once for each image tile view, with its content URI and the tile size in pixels, so
     * the caller can load a thumbnail of the right size.
     */
    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface TileSelectedListener {
        void onTileSelected(Tile tile);
    }

    /**
     * kind is one of CAMERA, PICKER or IMAGE. imageUri is null for the camera and picker tiles.
     */
    public static class Tile {
        static final int CAMERA = 1, PICKER = 2, IMAGE = 3;
        final int kind;
        final Uri imageUri;

        Tile(int kind, Uri imageUri) {
            this.kind = kind;
            this.imageUri = imageUri;
        }

        public boolean isCameraTile() {
            return kind == CAMERA;
        }

        public boolean isPickerTile() {
            return kind == PICKER;
        }

        public boolean isImageTile() {
            return kind == IMAGE;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }

    class Tiles extends BaseAdapter {
        final List<Tile> tiles = new ArrayList<>();
        final Builder builder;
        final int size;

        Tiles(Builder builder) {
            this.builder = builder;
            // Example: a 1080-pixel-wide screen gives 360. The value is passed to the
            // ImageProvider and used as the height of the camera and gallery tiles.
            this.size = builder.context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            // The option tiles come first, so image positions shift by the number of options that
            // are shown.
            if (builder.showCameraOption) {
                tiles.add(new Tile(Tile.CAMERA, null));
            }
            if (builder.showPickerOption) {
                tiles.add(new Tile(Tile.PICKER, null));
            }
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Only the ids are fetched, newest additions first. A null cursor leaves just the
            // option tiles.
            Cursor cursor = builder.context.getContentResolver().query(images,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                try {
                    // n is tested before moveToNext, so the cursor never moves past the limit.
                    // maxItems defaults to 0, which gives no image tiles unless setMaxItems is
                    // called.
                    for (int n = 0; n < builder.maxItems && cursor.moveToNext(); n++) {
                        // Adds the row id to the images URI to give a content URI for that single
                        // picture.
                        tiles.add(new Tile(Tile.IMAGE, ContentUris.withAppendedId(images, cursor.getLong(0))));
                    }
                } finally {
                    // The cursor is closed even if building a tile throws.
                    cursor.close();
                }
            }
        }

        @Override
        public int getCount() {
            return tiles.size();
        }

        @Override
        public Tile getItem(int position) {
            return tiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Tiles are fixed for the adapter's lifetime, so the position works as a stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and every call builds a new view. builder.imageProvider must
            // be set whenever image tiles exist.
            Tile tile = getItem(position);
            if (tile.isImageTile()) {
                ImagePickerSheetImageView image = new ImagePickerSheetImageView(getContext());
                builder.imageProvider.onProvideImage(image, tile.getImageUri(), size);
                return image;
            }
            TextView placeholder = new TextView(getContext());
            // Any non-image tile that is not the camera tile is the gallery tile.
            placeholder.setText(tile.isCameraTile() ? "Camera" : "Gallery");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setHeight(size);
            placeholder.setTextColor(Color.WHITE);
            // Colours are opaque ARGB values: blue for the camera tile, green for the gallery
            // tile.
            placeholder.setBackgroundColor(tile.isCameraTile() ? 0xFF1E88E5 : 0xFF43A047);
            return placeholder;
        }
    }

    /**
     * Settings that are never set stay at false, 0 or null.
     */
    public static class Builder {
        final Context context;
        int maxItems;
        boolean showCameraOption;
        boolean showPickerOption;
        ImageProvider imageProvider;
        TileSelectedListener tileSelectedListener;
        String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean showCameraOption) {
            this.showCameraOption = showCameraOption;
            return this;
        }

        public Builder setShowPickerOption(boolean showPickerOption) {
            this.showPickerOption = showPickerOption;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder setOnTileSelectedListener(TileSelectedListener tileSelectedListener) {
            this.tileSelectedListener = tileSelectedListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call builds a new sheet and queries the media store again.
         */
        public View create() {
            return new TileAdapter(this);
        }
    }
}
