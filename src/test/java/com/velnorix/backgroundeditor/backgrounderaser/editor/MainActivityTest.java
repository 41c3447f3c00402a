/*
 * Checks the erasing editor. A synthetic PNG is written to the cache, and MainActivity starts with
 * its path and an orientation in degrees. Touches are given in picture coordinates and mapped
 * through drawView.matrix into view coordinates before dispatch, so they land on the same pixels
 * at any zoom. The assertions read editBitmap pixels against originalBitmap, along with the mode
 * fields pendingAction and currentMode, the undo and redo buttons, and the bitmap handed to
 * BackgroundActivity.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.velnorix.backgroundeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final int RED = Color.RED, WHITE = Color.WHITE, CLEAR = Color.TRANSPARENT;

    /** A 200x200 white picture with a red square from 60 to 140, ringed in light grey when asked. */
    static String picture(int width, int height, boolean greyRing) throws Exception {
        // Width and height can differ from 200, but the shapes are drawn at fixed coordinates. On
        // the 200x100 picture the red square is clipped at y 100. The grey ring, 40 to 160, leaves
        // a 20-pixel grey band around the red square.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(WHITE);
        Paint paint = new Paint();
        if (greyRing) {
            paint.setColor(0xFFD8D8D8);
            canvas.drawRect(40, 40, 160, 160, paint);
        }
        paint.setColor(RED);
        canvas.drawRect(60, 60, 140, 140, paint);
        // createTempFile gives every call its own name, so pictures written in the same test never
        // collide.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static MainActivity start(String path, int orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("path", path).putExtra("orientation", orientation);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity start() throws Exception {
        return start(picture(200, 200, false), 0);
    }

    /** A touch on drawView at picture coordinates. */
    static void touch(MainActivity activity, int action, float... xy) {
        // mapPoints works in place, so the caller's array is cloned first. With a matrix that
        // scales by 2 and has no offset, (10, 10) becomes (20, 20).
        float[] screen = xy.clone();
        activity.drawView.matrix.mapPoints(screen);
        // Each pair of values is one pointer, with ids 0, 1, ... in order; an odd trailing value
        // is dropped.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[screen.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = screen[2 * i];
            coords[i].y = screen[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        activity.drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Presses at the first pair, moves through the rest and lifts at the last. For (20, 100, 180,
     * 100), that is a press at (20, 100), a move to (180, 100) and a release at (180, 100).
     */
    static void stroke(MainActivity activity, float... xy) {
        touch(activity, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(activity, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(activity, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Counts pixels whose alpha is strictly between 0 and 255, the feathered ones; fully clear and
     * fully opaque pixels add nothing.
     */
    static int partlyClear(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int alpha = Color.alpha(bitmap.getPixel(x, y));
                count += alpha > 0 && alpha < 255 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void opensThePictureUprightAndClosesOnOneItCannotRead() throws Exception {
        // A 200x100 picture opened at 90 degrees is stored as 100x200.
        MainActivity activity = start(picture(200, 100, false), 90);
        assertEquals(100, activity.originalBitmap.getWidth());
        assertEquals(200, activity.originalBitmap.getHeight());
        // The edit copy must be mutable ARGB_8888 so that strokes can clear pixels to transparent.
        assertTrue(activity.editBitmap.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, activity.editBitmap.getConfig());
        // A file uri has no media store row to give its orientation, so it loads as it is.
        assertEquals(200, ImageUtils.getCorrectlyOrientedImage(activity, Uri.fromFile(new File(picture(200, 100, false)))).getWidth());

        // A path to no file ends in a toast and a finishing activity.
        MainActivity broken = start(new File("missing.png").getPath(), 0);
        assertEquals("Could not open the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void eraseStrokeClearsUnderTheBrushAndRedrawPaintsTheOriginalBack() throws Exception {
        MainActivity activity = start();
        // A horizontal stroke along y = 100 clears pixels on its line, while (100, 70) and (100,
        // 20), 30 and more pixels off it, keep their colours.
        stroke(activity, 20, 100, 180, 100);
        assertEquals(CLEAR, activity.editBitmap.getPixel(100, 100));
        assertEquals(CLEAR, activity.editBitmap.getPixel(30, 100));
        assertEquals(RED, activity.editBitmap.getPixel(100, 70));
        assertEquals(WHITE, activity.editBitmap.getPixel(100, 20));

        // Redraw sets pendingAction to 2. A vertical stroke through (100, 100) restores red there,
        // while (30, 100), off that stroke, stays clear.
        activity.findViewById(R.id.redraw).performClick();
        assertEquals(2, activity.pendingAction);
        stroke(activity, 100, 80, 100, 120);
        assertEquals(RED, activity.editBitmap.getPixel(100, 100));
        assertEquals(CLEAR, activity.editBitmap.getPixel(30, 100));
    }

    @Test
    public void eraseWorksInPictureCoordinatesWhenZoomed() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.zoomAndPan).performClick();
        // mapRadius(1) gives the current uniform scale of picture to view.
        float scale = activity.drawView.matrix.mapRadius(1);
        touch(activity, MotionEvent.ACTION_DOWN, 90, 100);
        // Two fingers at 90 and 110 (a span of 20) spread to 80 and 120 (a span of 40), which
        // doubles the scale.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 100, 110, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 80, 100, 120, 100);
        touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 100, 110, 100);
        assertEquals(2 * scale, activity.drawView.matrix.mapRadius(1), 0.01);
        float[] before = {100, 100};
        activity.drawView.matrix.mapPoints(before);
        // With one finger left, moving from (90, 100) to (80, 90) is a change of (-10, -10) in
        // picture units. At twice the starting scale that is -20 * scale in view units, which is
        // the expected pan.
        touch(activity, MotionEvent.ACTION_MOVE, 90, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 80, 90);
        float[] after = {100, 100};
        activity.drawView.matrix.mapPoints(after);
        assertEquals(before[0] - 20 * scale, after[0], 0.01);
        assertEquals(before[1] - 20 * scale, after[1], 0.01);
        touch(activity, MotionEvent.ACTION_UP, 80, 90);
        // Zooming and panning never touch the edit bitmap.
        assertTrue(activity.editBitmap.sameAs(activity.originalBitmap));

        activity.findViewById(R.id.erase).performClick();
        // Back in erase mode, a stroke from (10, 10) to (20, 10) clears (15, 10) and leaves (15,
        // 40) white.
        stroke(activity, 10, 10, 20, 10);
        assertEquals(CLEAR, activity.editBitmap.getPixel(15, 10));
        assertEquals(WHITE, activity.editBitmap.getPixel(15, 40));
    }

    @Test
    public void lassoKeepsOnlyWhatItsOutlineHolds() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.lasso).performClick();
        assertEquals(5, activity.pendingAction);
        touch(activity, MotionEvent.ACTION_DOWN, 50, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 150);
        assertTrue("the outline only shows while drawn", activity.editBitmap.sameAs(activity.originalBitmap));
        Bitmap screen = Bitmap.createBitmap(activity.drawView.getWidth(), activity.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.drawView.draw(new Canvas(screen));
        // The outline is drawn in red on screen only. The check allows one pixel either side of
        // the mapped point for rounding and line width.
        float[] onOutline = {150, 100};
        activity.drawView.matrix.mapPoints(onOutline);
        boolean shown = false;
        for (int dx = -1; dx <= 1; dx++) {
            shown |= screen.getPixel(Math.round(onOutline[0]) + dx, Math.round(onOutline[1])) == RED;
        }
        assertTrue("the outline shows while drawn", shown);
        // Closing the square from 50 to 150 keeps what lies inside, red at (100, 100) and white at
        // (55, 100), and clears what lies outside.
        touch(activity, MotionEvent.ACTION_MOVE, 50, 150);
        touch(activity, MotionEvent.ACTION_UP, 50, 150);
        assertEquals(CLEAR, activity.editBitmap.getPixel(20, 20));
        assertEquals(CLEAR, activity.editBitmap.getPixel(180, 100));
        assertEquals(RED, activity.editBitmap.getPixel(100, 100));
        assertEquals(WHITE, activity.editBitmap.getPixel(55, 100));
    }

    @Test
    public void targetAreaFillsTheTouchedColourAndANewThresholdRedoesIt() throws Exception {
        // Target-area mode is currentMode 4. The grey ring gives a colour band between the white
        // corner and the red square.
        MainActivity activity = start(picture(200, 200, true), 0);
        activity.findViewById(R.id.targetArea).performClick();
        assertEquals(4, activity.currentMode);
        touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, activity.targetView.getVisibility());
        float[] at = {10, 10};
        activity.drawView.matrix.mapPoints(at);
        assertEquals(at[0], activity.targetView.getX() + activity.targetView.getWidth() / 2f, 0.5);
        // Lifting the finger records the fill point and starts the fill. While it runs, the
        // progress view shows, the action button is off and the window ignores touches.
        touch(activity, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(10, activity.fillX);
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        assertFalse(activity.actionButton.isEnabled());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // Idling runs the fill. The white corner (190, 190) clears, while the grey (50, 50)
        // survives at the default threshold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.hasChanges);
        assertEquals(CLEAR, activity.editBitmap.getPixel(190, 190));
        assertEquals(0xFFD8D8D8, activity.editBitmap.getPixel(50, 50));
        assertTrue(activity.undoButton.isEnabled());
        // Another 100 ms restores the controls and hides the progress view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, activity.progressView.getVisibility());
        assertEquals(View.VISIBLE, activity.targetView.getVisibility());
        assertTrue(activity.actionButton.isEnabled());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A wider threshold takes in the grey ring; the earlier fill is replaced, not stacked.
        SeekBar threshold = (SeekBar) activity.findViewById(R.id.threshold);
        // The middle of the seek bar's track, padding excluded, is expected to give a threshold of
        // 50.
        float middle = threshold.getPaddingLeft() + (threshold.getWidth() - threshold.getPaddingLeft() - threshold.getPaddingRight()) / 2f;
        threshold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 5, 0));
        threshold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 5, 0));
        assertEquals(50, activity.threshold);
        assertTrue(activity.thresholdChanged);
        // After 100 ms the flag clears and the fill reruns, now taking the grey at (50, 50) while
        // red stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.thresholdChanged);
        assertEquals(CLEAR, activity.editBitmap.getPixel(50, 50));
        assertEquals(RED, activity.editBitmap.getPixel(100, 100));
        // One undo reaches the original, so the rerun replaced the first fill instead of adding a
        // second step.
        activity.undoButton.performClick();
        assertTrue(activity.editBitmap.sameAs(activity.originalBitmap));
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void softEdgeFeathersStrokesOnlyWhileOn() throws Exception {
        MainActivity activity = start();
        // Hard-edged strokes leave no partly clear pixels. After soft edge is turned on, a second
        // stroke leaves more than 100.
        stroke(activity, 20, 30, 180, 30);
        assertEquals(0, partlyClear(activity.editBitmap));
        activity.softEdgeButton.performClick();
        assertTrue(activity.softEdge);
        stroke(activity, 20, 170, 180, 170);
        assertTrue(partlyClear(activity.editBitmap) > 100);
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndANewStepEmptiesRedo() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.undoButton.isEnabled());
        stroke(activity, 20, 30, 180, 30);
        stroke(activity, 20, 170, 180, 170);
        assertTrue(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());

        activity.undoButton.performClick();
        // Undo sets pendingAction to 4 and removes only the later stroke, the one along y = 170.
        assertEquals(4, activity.pendingAction);
        assertEquals(CLEAR, activity.editBitmap.getPixel(100, 30));
        assertEquals(WHITE, activity.editBitmap.getPixel(100, 170));
        assertTrue(activity.redoButton.isEnabled());
        activity.redoButton.performClick();
        assertEquals(CLEAR, activity.editBitmap.getPixel(100, 170));
        assertFalse(activity.redoButton.isEnabled());

        activity.undoButton.performClick();
        activity.undoButton.performClick();
        assertTrue(activity.editBitmap.sameAs(activity.originalBitmap));
        assertFalse(activity.undoButton.isEnabled());
        // A new stroke after undoing everything leaves redo disabled.
        stroke(activity, 100, 20, 100, 180);
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void resetAsksFirstThenGoesBackToTheOriginal() throws Exception {
        MainActivity activity = start();
        stroke(activity, 20, 100, 180, 100);
        // An immutable snapshot of the erased state, for comparing after the dialog is cancelled.
        Bitmap erased = activity.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        activity.findViewById(R.id.reset).performClick();
        assertEquals(3, activity.pendingAction);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Reset sets pendingAction to 3 and asks first; the negative button closes the dialog and
        // leaves the picture as it was.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.editBitmap.sameAs(erased));

        activity.findViewById(R.id.reset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.editBitmap.sameAs(activity.originalBitmap));
        assertFalse(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());
        stroke(activity, 100, 20, 100, 180);
        activity.undoButton.performClick();
        assertTrue("undo after a reset goes back to the original", activity.editBitmap.sameAs(activity.originalBitmap));
    }

    @Test
    public void doneHandsTheEditedPictureToBackgroundActivity() throws Exception {
        MainActivity activity = start();
        stroke(activity, 20, 100, 180, 100);
        // Done sets pendingAction to 1 and places a separate bitmap with the same pixels in the
        // static highResolutionOutput, which BackgroundActivity then shows.
        activity.actionButton.performClick();
        assertEquals(1, activity.pendingAction);
        assertTrue(MainActivity.highResolutionOutput.sameAs(activity.editBitmap));
        assertNotEquals(activity.editBitmap, MainActivity.highResolutionOutput);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());
    }
}
