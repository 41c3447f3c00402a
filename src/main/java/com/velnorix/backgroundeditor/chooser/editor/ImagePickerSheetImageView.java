/*
 * Image view that is always measured square. The measure pass reuses the width spec for the
 * height, and the four constructors forward to ImageView for creation in code and from XML
 * layouts.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImagePickerSheetImageView extends ImageView {
    public ImagePickerSheetImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view: the height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public ImagePickerSheetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickerSheetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ImagePickerSheetImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
