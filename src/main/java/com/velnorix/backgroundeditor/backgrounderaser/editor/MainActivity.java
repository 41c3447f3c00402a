/*
 * Lets the user remove a picture's background. The working bitmap editBitmap is drawn on through
 * canvas and shown by DrawView. Each change is recorded as a Step in paths. Undo rebuilds the
 * picture by replaying the remaining steps over originalBitmap. Redo reapplies one step on top of
 * the current picture. lastBitmap holds the picture before the stroke in progress, so that stroke
 * can be redrawn cleanly on every move. Done, reset and undo go through AdClickListener: if an
 * interstitial is loaded it is shown first, otherwise the action runs at once. Done copies the
 * result into highResolutionOutput for BackgroundActivity.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velnorix.backgroundeditor.AdConfig;
import com.velnorix.backgroundeditor.R;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * The eraser: removes a picture's background by erasing, redrawing, lasso or by filling the touched
 * area's colour, with undo and redo, then hands the result to BackgroundActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Mode values start at 1. setMode matches mode against button index + 1, so this order must
     * match the order of modeButtons.
     */
    static final int ERASE = 1, REDRAW = 2, LASSO = 3, TARGET_AREA = 4, ZOOM_AND_PAN = 5;

    /** The edited picture that BackgroundActivity puts over a background. */
    public static Bitmap highResolutionOutput;

    /**
     * A mutable ARGB_8888 copy of the picture. canvas and floodFill write into it, and DrawView
     * displays it.
     */
    Bitmap editBitmap;
    /**
     * Never drawn into. replay starts from it, and the redraw brush samples it through a shader.
     */
    Bitmap originalBitmap;
    /** editBitmap as it was before the step now being drawn. */
    Bitmap lastBitmap;
    /**
     * Wraps editBitmap, so it draws in picture coordinates, not screen coordinates.
     */
    Canvas canvas;
    DrawView drawView;
    /**
     * The picture coordinates of the last target-area tap, where the next fill starts.
     */
    int fillX, fillY;
    /** Colour distance, per channel, that the fill still takes in. */
    int threshold = 30;
    /**
     * Set when a new threshold asks for the latest fill to be done again. undoForThresholdChange
     * clears it.
     */
    boolean thresholdChanged;
    /** Set when the latest step is a fill that changed pixels. */
    boolean hasChanges;
    /**
     * brush reads this at each finger-down, so a change only affects strokes started afterwards.
     */
    boolean softEdge;
    int currentMode = ERASE;
    /** Action to run once the interstitial is dismissed: 1 done, 2 redraw, 3 reset, 4 undo, 5 lasso. */
    int pendingAction;
    /**
     * Created even when ads are off. Without loadAd, isAdLoaded stays false, so AdClickListener
     * then runs its action directly.
     */
    InterstitialAd interstitialAd;
    View undoButton, redoButton, actionButton, softEdgeButton;
    View progressView, targetView;
    private View[] modeButtons;
    /** The steps since the original picture, and those that undo took back. */
    private final ArrayList<Step> paths = new ArrayList<>();
    /**
     * Used as a stack: the step undone last is redone first. It is cleared whenever a new stroke
     * or lasso ends.
     */
    private final ArrayList<Step> redoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while opening the picture is logged. It then shows up as a null
        // originalBitmap below.
        try {
            originalBitmap = ImageUtils.getCorrectlyOrientedImage(this, getIntent().getStringExtra("path"),
                    getIntent().getIntExtra("orientation", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (originalBitmap == null) {
            Toast.makeText(this, "Could not open the picture", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A mutable ARGB_8888 copy is needed so the canvas can draw on it and erased pixels can
        // keep a zero alpha.
        editBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(editBitmap);
        lastBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        setContentView(R.layout.activity_main);
        drawView = new DrawView(this);
        ((FrameLayout) findViewById(R.id.drawContainer)).addView(drawView, 0);
        targetView = findViewById(R.id.targetView);
        progressView = findViewById(R.id.progressView);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        actionButton = findViewById(R.id.done);
        softEdgeButton = findViewById(R.id.softEdge);
        // This order must follow ERASE to ZOOM_AND_PAN, because setMode uses the index to pick the
        // highlighted button.
        modeButtons = new View[]{findViewById(R.id.erase), findViewById(R.id.redraw), findViewById(R.id.lasso),
                findViewById(R.id.targetArea), findViewById(R.id.zoomAndPan)};
        modeButtons[0].setOnClickListener(new EraseClickListener(this));
        modeButtons[1].setOnClickListener(new RedrawClickListener(this));
        modeButtons[2].setOnClickListener(new LassoClickListener(this));
        modeButtons[3].setOnClickListener(new TargetAreaClickListener(this));
        modeButtons[4].setOnClickListener(new ZoomAndPanClickListener(this));
        softEdgeButton.setOnClickListener(new SoftEdgeClickListener(this));
        // Soft edges start off, and the button is dimmed to the same alpha as an inactive mode.
        softEdgeButton.setAlpha(0.55f);
        // Codes 1, 3 and 4 are what AdClickListener runs. Redo has its own listener and never
        // shows an ad.
        actionButton.setOnClickListener(new AdClickListener(1));
        findViewById(R.id.reset).setOnClickListener(new AdClickListener(3));
        undoButton.setOnClickListener(new AdClickListener(4));
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoBtnClicked();
            }
        });
        ((SeekBar) findViewById(R.id.threshold)).setOnSeekBarChangeListener(new ThresholdListener());
        // Must run after modeButtons and targetView are assigned, because setMode uses both.
        setMode(ERASE);
        updateHistoryButtons();

        this.interstitialAd = new InterstitialAd(this, AdConfig.ADS_FB_INTER_ID);
        if (AdConfig.isActive_adMob) {
            try {
                // If setting up the ad throws, the error is ignored and the editor works without
                // ads.
                this.interstitialAd.setAdListener(new InterstitialListener2(this));
                this.interstitialAd.loadAd();
            } catch (Exception ex) {
            }
        }
    }

    void eraseBtnClicked() {
        setMode(ERASE);
    }

    void reDrawBtnClicked() {
        setMode(REDRAW);
    }

    void lassoBtnClicked() {
        setMode(LASSO);
    }

    void targetAreaBtnClicked() {
        setMode(TARGET_AREA);
    }

    void zoomAndPanBtnClicked() {
        setMode(ZOOM_AND_PAN);
    }

    /**
     * Example: LASSO (3) gives modeButtons[2] full alpha and dims the other four. Any mode change
     * also hides the target marker.
     */
    private void setMode(int mode) {
        currentMode = mode;
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setAlpha(i + 1 == mode ? 1f : 0.55f);
        }
        targetView.setVisibility(View.INVISIBLE);
    }

    /**
     * Strokes cannot be taken back in place, so the last step moves onto redoPaths and the picture
     * is rebuilt from the original.
     */
    void undoBtnClicked() {
        if (!paths.isEmpty()) {
            redoPaths.add(paths.remove(paths.size() - 1));
            replay();
        }
    }

    /**
     * Only this step is applied, on top of the current picture, instead of a full replay. This
     * gives the same result because editBitmap already equals a replay of paths without it.
     */
    void redoBtnClicked() {
        if (!redoPaths.isEmpty()) {
            Step step = redoPaths.remove(redoPaths.size() - 1);
            paths.add(step);
            apply(step);
            stepDone();
        }
    }

    void resetBtnClicked() {
        new AlertDialog.Builder(this)
                .setMessage("Go back to the original picture?")
                .setPositiveButton("Reset", new ResetDialogListener(this))
                .setNegativeButton("Cancel", new CancelDialogListener(this))
                .show();
    }

    /**
     * The copy is immutable and separate from editBitmap, so later editing cannot change what
     * BackgroundActivity shows.
     */
    void shareBtnClicked() {
        highResolutionOutput = editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        startActivity(new Intent(this, BackgroundActivity.class));
    }

    /** Takes back the fill that a new threshold replaces, without offering it to redo. */
    void undoForThresholdChange() {
        thresholdChanged = false;
        if (hasChanges) {
            paths.remove(paths.size() - 1);
            replay();
        }
    }

    /** Records the fill at (fillX, fillY) as a step. */
    void saveUndoState() {
        // The threshold is stored in the step, so a replay refills with the same tolerance even
        // after the slider has moved.
        paths.add(new Step(new Point(fillX, fillY), threshold));
        // The picture with this fill becomes the base for the next stroke drawn by drawStroke.
        lastBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    void resetRedoPathArrays() {
        redoPaths.clear();
    }

    void resetPathArrays() {
        paths.clear();
        redoPaths.clear();
    }

    /**
     * Makes the area connected to point whose colour is within the threshold of targetColor
     * replacementColor, and sets hasChanges when a pixel changed.
     */
    void floodFill(Bitmap bitmap, Point point, int targetColor, int replacementColor) {
        // A breadth-first fill over a flat copy of the pixels, where index = y * width + x.
        // Example: width 100 and point (3, 2) give start index 203. seen marks a pixel when it is
        // queued, so each pixel is queued at most once, and a queue of pixels.length entries is
        // always enough. The start pixel is always replaced. Neighbours are tested against
        // targetColor, not against the pixel they came from, so the tolerance is measured from the
        // starting colour throughout.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] seen = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int[] next = new int[4];
        int head = 0, tail = 0;
        queue[tail++] = point.y * width + point.x;
        seen[queue[0]] = true;
        hasChanges = false;
        while (head < tail) {
            int i = queue[head++];
            // Filling an area that already has the replacement colour leaves hasChanges false, so
            // the bitmap is not written back.
            hasChanges |= pixels[i] != replacementColor;
            pixels[i] = replacementColor;
            int x = i % width;
            // Left and right neighbours are checked against the row edge. Otherwise index i - 1 at
            // x = 0 would wrap to the end of the row above. Up and down neighbours are
            // range-checked in the loop below.
            next[0] = x > 0 ? i - 1 : -1;
            next[1] = x < width - 1 ? i + 1 : -1;
            next[2] = i - width;
            next[3] = i + width;
            for (int n : next) {
                // Unseen pixels have not been replaced yet, because replacement happens only when
                // a pixel is dequeued. So pixels[n] still holds its original colour.
                if (n >= 0 && n < pixels.length && !seen[n] && isNear(pixels[n], targetColor)) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        if (hasChanges) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            drawView.invalidate();
        }
    }

    /**
     * Compares all four 8-bit channels, alpha included. Each channel must differ by at most
     * threshold. Example with threshold 30: target red 0x80 and pixel red 0x9E differ by 30 and
     * pass; 0x9F differs by 31 and fails. A threshold of 0 accepts only exact matches.
     */
    private boolean isNear(int color, int target) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color >>> shift) & 0xFF) - ((target >>> shift) & 0xFF)) > threshold) {
                return false;
            }
        }
        return true;
    }

    /** Draws the original picture again and every step on it. */
    private void replay() {
        // The clear is needed because drawing the original over the current picture would not
        // bring back pixels that were erased to transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        for (Step step : paths) {
            apply(step);
        }
        stepDone();
    }

    /**
     * A step with a path is a stroke or lasso and is drawn again with its own paint. A fill is
     * redone from its point with replacement 0, which is fully transparent. The target colour is
     * read again from the picture as it is now.
     */
    private void apply(Step step) {
        if (step.path != null) {
            canvas.drawPath(step.path, step.paint);
        } else {
            int current = threshold;
            // isNear reads the threshold field, so the step's value is swapped in for the fill and
            // the slider's value restored afterwards.
            threshold = step.threshold;
            floodFill(editBitmap, step.point, editBitmap.getPixel(step.point.x, step.point.y), 0);
            threshold = current;
        }
    }

    /** After a step, undo or redo: the picture as it is now is what the next step starts from. */
    private void stepDone() {
        // Clearing hasChanges stops a later threshold change from taking back a step that is not a
        // fresh fill.
        hasChanges = false;
        // The picture after this step becomes the base that the next stroke is redrawn over.
        lastBitmap = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateHistoryButtons();
        drawView.invalidate();
    }

    private void updateHistoryButtons() {
        undoButton.setEnabled(!paths.isEmpty());
        redoButton.setEnabled(!redoPaths.isEmpty());
    }

    /** Shows the progress and blocks touches while ApplyEditRunnable fills from (fillX, fillY). */
    private void applyFill() {
        // Touches are blocked and Done is disabled so the picture cannot change while the fill is
        // pending. ApplyEditRunnable is posted to run after the current event has been handled.
        progressView.setVisibility(View.VISIBLE);
        targetView.setVisibility(View.INVISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        actionButton.setEnabled(false);
        new Handler().post(new ApplyEditRunnable(this));
    }

    /**
     * The paint is chosen once per stroke. erase true removes pixels under the stroke. false
     * paints the original's pixels back, because the shader is in picture coordinates and the
     * original is the same size as editBitmap.
     */
    private Paint brush(boolean erase) {
        Paint paint = new Paint();
        paint.setAntiAlias(softEdge);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The brush keeps its size on the screen whatever the zoom.
        paint.setStrokeWidth(drawView.toPicture().mapRadius(30 * getResources().getDisplayMetrics().density));
        if (softEdge) {
            // The blur radius is a quarter of the stroke width, which feathers the edge of the
            // stroke.
            paint.setMaskFilter(new BlurMaskFilter(paint.getStrokeWidth() / 4, BlurMaskFilter.Blur.NORMAL));
        }
        if (erase) {
            // DST_OUT removes the existing pixels wherever the stroke paints, in proportion to its
            // alpha, so a soft edge erases only partly.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    /** One step: a stroke or lasso (path and paint), or a fill (point and threshold). */
    static class Step {
        /**
         * A null path marks a fill step, and apply checks this to choose how to redo the step.
         */
        final Path path;
        final Paint paint;
        final Point point;
        final int threshold;

        Step(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            this.point = null;
            this.threshold = 0;
        }

        Step(Point point, int threshold) {
            this.path = null;
            this.paint = null;
            this.point = point;
            this.threshold = threshold;
        }
    }

    /**
     * Stores the action code in pendingAction before anything else, so the dismissal listener
     * knows which click the ad deferred.
     */
    class AdClickListener implements View.OnClickListener {
        final int action;

        AdClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            pendingAction = action;
            // When no ad is ready the action runs at once. Any code other than 1 and 3 runs undo.
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                if (action == 1) {
                    shareBtnClicked();
                } else if (action == 3) {
                    resetBtnClicked();
                } else {
                    undoBtnClicked();
                }
            } else {
                // The action is not run here. It waits until the ad is closed.
                interstitialAd.show();
            }
        }
    }

    class ThresholdListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The threshold is read only when the finger lifts, so dragging the slider does not
            // refill on every tick. If the latest step is a fill that changed pixels, it is done
            // again with the new value. Otherwise the value only affects the next fill.
            threshold = seekBar.getProgress();
            if (hasChanges) {
                thresholdChanged = true;
                applyFill();
            }
        }
    }

    /** Shows editBitmap fitted to the view, zoomed and panned, and takes the finger's strokes. */
    class DrawView extends View {
        /**
         * Maps picture coordinates to view coordinates. Fitting, zoom and pan all change only this
         * matrix.
         */
        final Matrix matrix = new Matrix();
        private final Paint outlinePaint = new Paint();
        private Path path;
        private Paint paint;
        private float lastX, lastY, lastSpan;
        private int lastCount;

        DrawView(Context context) {
            super(context);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(Color.RED);
        }

        /**
         * Returns a new inverse on every call, which maps touch positions and brush sizes from the
         * screen back into the picture.
         */
        Matrix toPicture() {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            return inverse;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole picture, centred and keeping its shape. Any earlier zoom and pan are
            // discarded. Example: 2000×1000 in a 1000×1000 view gives scale 0.5 and a vertical
            // offset of 250.
            matrix.setRectToRect(new RectF(0, 0, editBitmap.getWidth(), editBitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas screen) {
            screen.concat(matrix);
            screen.drawBitmap(editBitmap, 0, 0, null);
            if (currentMode == LASSO && path != null) {
                // The lasso outline is drawn only on screen, never into editBitmap. The default
                // stroke width of 0 draws a one-pixel hairline.
                screen.drawPath(path, outlinePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The touch point is converted into picture coordinates, as needed by canvas and the
            // fill.
            float[] point = {event.getX(), event.getY()};
            toPicture().mapPoints(point);
            int action = event.getActionMasked();
            if (currentMode == ZOOM_AND_PAN) {
                zoomAndPan(event);
            } else if (currentMode == TARGET_AREA) {
                // The marker follows the finger in screen coordinates and is centred on it.
                targetView.setX(event.getX() - targetView.getWidth() / 2f);
                targetView.setY(event.getY() - targetView.getHeight() / 2f);
                targetView.setVisibility(View.VISIBLE);
                // The fill starts only when the finger lifts inside the picture. The coordinates
                // are truncated to whole pixels.
                if (action == MotionEvent.ACTION_UP && point[0] >= 0 && point[1] >= 0
                        && point[0] < editBitmap.getWidth() && point[1] < editBitmap.getHeight()) {
                    fillX = (int) point[0];
                    fillY = (int) point[1];
                    applyFill();
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                path = new Path();
                path.moveTo(point[0], point[1]);
                // Repeating the start point makes a tap without movement still leave a round dot.
                path.lineTo(point[0], point[1]);
                paint = currentMode == LASSO ? null : brush(currentMode == ERASE);
                drawStroke();
            } else if (path != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
                path.lineTo(point[0], point[1]);
                drawStroke();
                if (action == MotionEvent.ACTION_UP) {
                    endStroke();
                }
            }
            return true;
        }

        /** Draws the stroke so far over the picture as it was before it; a lasso only shows. */
        private void drawStroke() {
            // The whole path is drawn again over lastBitmap each time, instead of adding segments.
            // Adding segments would make overlapping soft or erasing strokes build up darker with
            // each move.
            if (paint != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(lastBitmap, 0, 0, null);
                canvas.drawPath(path, paint);
            }
            invalidate();
        }

        private void endStroke() {
            if (paint == null) {
                // Lasso: everything outside the closed outline goes.
                path.close();
                // After the outline is closed, INVERSE_WINDING covers everything outside it, and
                // the CLEAR paint makes that area transparent.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(path, paint);
            }
            // For a lasso the stored paint is the CLEAR paint, so replay removes the same area
            // again. A new step makes the old redo history invalid.
            paths.add(new Step(path, paint));
            resetRedoPathArrays();
            path = null;
            stepDone();
        }

        private void zoomAndPan(MotionEvent event) {
            // The focus is the midpoint of the first and last pointer, which is the finger itself
            // when only one is down.
            int count = event.getPointerCount();
            float x = (event.getX(0) + event.getX(count - 1)) / 2;
            float y = (event.getY(0) + event.getY(count - 1)) / 2;
            float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
            // A move with as many fingers as the last event goes on with the gesture.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
                matrix.postTranslate(x - lastX, y - lastY);
                if (count > 1) {
                    // Example: fingers moving from 200 to 300 pixels apart scale the picture by
                    // 1.5 around the focus. The pan is applied before the scale.
                    matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                }
                invalidate();
            }
            // The values are saved even when nothing moved. This way, putting down or lifting a
            // finger restarts from the new positions without a jump. lastSpan is 0 for one finger,
            // but it is used only when both events had at least two fingers.
            lastCount = count;
            lastX = x;
            lastY = y;
            lastSpan = span;
        }
    }
}
