/*
 * Shows the cut-out on the compositing screen; the two constructors only pass their arguments to
 * ImageView, covering creation from code and from a layout.
 */
package com.velnorix.backgroundeditor.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cut-out on the compositing screen; CollageTouchListener moves and scales it.
 */
public class CollageView extends ImageView {
    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
