/*
 * Drives the app's pen-memo canvas and its photo sticker flow under Robolectric, starting each
 * test from the launcher and the main pager screen it opens. Each test builds a DrawCanvasFragment
 * over that screen and digs its DrawView out of the canvas layout. It then feeds the view touch
 * events or clicks its buttons, and runs the main looper so posted work finishes. Results are read
 * back through the app's extras, preferences, the fragment stack and the records Robolectric's
 * shadow bitmaps keep of what was drawn on them.
 */
package draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.misc.photo.PhotoPickerTest;

import java.io.File;
import java.util.List;

import app.base.ResultListener;
import app.calendar.ViewIds;
import app.colorpicker.FragmentEventSource;
import app.util.FileUtils;
import app.util.PrefsUtils;

/** The pen-memo editor and the photo picker as fragments of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HlcApplication.class)
public class DrawCanvasFragmentTest {
    private HlcViewPagerActivity main;

    @Before
    public void startUp() {
        // The app starts through its launcher, which opens the main screen.
        HlcApplication.clearInstance();
        // The launcher is only created; the activity it asks to start is recorded by its shadow
        // rather than launched, and is read back below.
        HlcIntroActivity intro = Robolectric.buildActivity(HlcIntroActivity.class).create().get();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        HlcApplication.getInstance().setLicenseToken();
        Intent next = shadowOf(intro).getNextStartedActivity();
        // setup() takes the main screen through create, start, resume and visible with the
        // launcher's intent, so its views exist before any test runs.
        main = Robolectric.buildActivity(HlcViewPagerActivity.class, next).setup().get();
        idle();
    }

    /**
     * Runs every task now queued on the main looper; Robolectric's paused looper otherwise leaves
     * posted work, such as fragment commits, undone.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void strokeIsHandedBackToTheCaller() throws Exception {
        // Slot 0 records that the listener ran and slot 1 the ok flag it got; an array lets the
        // anonymous listener write to a final local.
        final boolean[] result = {false, false};
        DrawCanvasFragment f = DrawCanvasFragment.newEmptyInstance(main, new ResultListener() {
            @Override
            public void onResult(boolean ok, Intent data) {
                result[0] = true;
                result[1] = ok;
            }
        });
        idle();
        RelativeLayout canvasRoot = f.getView().findViewById(ViewIds.lytCanvasRoot);
        // The DrawView is the first child of the first child of lytCanvasRoot; these casts fail if
        // that layout changes.
        DrawView canvas = (DrawView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke: a down at (40,40), ten moves each stepping 10 right and 5 down to (140,90),
        // then an up at that point.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 10, 40 + i * 5, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 140, 90, 0));
        // OK hands the drawing to the caller (the day page or the memo picker) through the app's extras.
        f.getView().findViewById(ViewIds.imgOk).performClick();
        // Polls up to 200 times, sleeping 10 ms and draining the looper each round, so about two
        // seconds at most; if the listener never runs, result[1] stays false and the assert fails.
        for (int i = 0; i < 200 && !result[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(result[1]);
        // The shadow bitmap's description lists the draw calls made on it, so "Path" shows the
        // stroke reached the bitmap stored under imageKey.
        Bitmap drawing = (Bitmap) HlcApplication.getInstance().removeExtra(DrawCanvasFragment.imageKey);
        assertTrue(shadowOf(drawing).getDescription().contains("Path"));
    }

    @Test
    public void colourPickedOnALongPressedSlotReachesTheCanvas() {
        DrawCanvasFragment f = DrawCanvasFragment.newEmptyInstance(main, null);
        idle();
        RelativeLayout canvasRoot = f.getView().findViewById(ViewIds.lytCanvasRoot);
        DrawView canvas = (DrawView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
        // The long press opens the colour picker as a dialog fragment, which is found below by its
        // tag.
        f.getView().findViewById(ViewIds.lytColor5).performLongClick();
        idle();
        FragmentEventSource picker = (FragmentEventSource) main.getSupportFragmentManager().findFragmentByTag(FragmentEventSource.TAG);
        // Clicks the picker's view tagged 12, then drains the looper so the choice reaches both
        // the slot and the canvas.
        picker.getDialog().getWindow().getDecorView().findViewWithTag(12).performClick();
        idle();
        // The slot keeps the colour and the pen draws with it.
        assertEquals(picker.pickedColor(), PrefsUtils.getInt("223798015184", 0));
        assertEquals(picker.pickedColor(), canvas.getPenColor());
    }

    @Test
    public void backFromTheEraserGivesBackThePen() {
        DrawCanvasFragment f = DrawCanvasFragment.newEmptyInstance(main, null);
        idle();
        RelativeLayout canvasRoot = f.getView().findViewById(ViewIds.lytCanvasRoot);
        DrawView canvas = (DrawView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
        // Pen kind, colour and size are saved before switching to the eraser, so the back step can
        // be checked against all three.
        int kind = canvas.getPenKind(), color = canvas.getPenColor(), size = canvas.getPenSize();
        f.getView().findViewById(ViewIds.lytPenErase).performClick();
        assertEquals(4, canvas.getPenKind());
        // handleBack is called directly, not through the activity's back press.
        f.handleBack();
        assertEquals(kind, canvas.getPenKind());
        assertEquals(color, canvas.getPenColor());
        assertEquals(size, canvas.getPenSize());
    }

    /**
     * Takes the newest fragment to be the last in the manager's list; an empty list throws
     * IndexOutOfBoundsException.
     */
    private Fragment top() {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void photoPickedCroppedAndPlacedAsASticker() throws Exception {
        // Registers PhotoPickerTest.MediaProvider under the "media" authority, so the picker's
        // media store queries reach it.
        Robolectric.setupContentProvider(PhotoPickerTest.MediaProvider.class, "media");
        // The store's thumbnail service answers with one small picture for every item.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // Adds one 400 by 300 image named s.jpg; the crop file checked below has the same name.
        PhotoPickerTest.putImage(main, "s.jpg", 400, 300);
        // Granting both read permissions lets the picker list images without asking.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        DrawCanvasFragment f = DrawCanvasFragment.newEmptyInstance(main, null);
        idle();
        RelativeLayout canvasRoot = f.getView().findViewById(ViewIds.lytCanvasRoot);
        DrawView canvas = (DrawView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
        // The sticker button opens the picker: folders, the folder's grid, the preview and its crop.
        f.getView().findViewById(ViewIds.lytPenImage).performClick();
        idle();
        ListView folders = top().getView().findViewById(ViewIds.folderList);
        shadowOf(folders).performItemClick(0);
        idle();
        GridView grid = top().getView().findViewById(ViewIds.photoGrid);
        grid.getChildAt(0).findViewById(ViewIds.imgThumb).performClick();
        top().getView().findViewById(ViewIds.btnBottomPositive).performClick();
        idle();
        // Kept so a later check can tell that this same preview is back on top after the crop
        // screen closes.
        View preview = top().getView();
        preview.findViewById(ViewIds.btnCrop).performClick();
        idle();
        top().getView().findViewById(ViewIds.txtOk).performClick();
        idle();
        // The crop was written and its screen closed, back to the preview.
        assertEquals(preview, top().getView());
        // The path is plain concatenation, so it relies on getCacheDirPath ending with a
        // separator; a missing file has length 0, so this also checks the file exists.
        assertTrue(new File(FileUtils.getCacheDirPath(main) + "s.jpg").length() > 0);
        preview.findViewById(ViewIds.btnBottomPositive).performClick();
        idle();
        // Every picker screen closed with OK and the canvas holds the photo, waiting to be placed.
        assertEquals(f, top());
        assertTrue(canvas.hasImage());
    }

    /**
     * Down at the start, one move and an up at the end; equal ends make a dot, and equal y values
     * make a flat stroke.
     */
    private static void stroke(DrawView canvas, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The buffer's record ends with the spot of the region an undo drew back last. */
    private static void assertLastRestoredAt(DrawView canvas, int left, int top) {
        // The expected spot is the stroke's top-left corner pushed out by the pen size on both
        // axes; for example, a stroke from (100,120) with pen size 5 expects " at (95,115)".
        int p = canvas.getPenSize();
        String drawn = shadowOf(canvas.getBuffBitmap()).getDescription();
        assertTrue(drawn.endsWith(" at (" + (left - p) + "," + (top - p) + ")"));
    }

    @Test
    public void undoTakesBackTheNewestOfElevenStrokesAndAFlatOne() {
        DrawCanvasFragment f = DrawCanvasFragment.newEmptyInstance(main, null);
        idle();
        RelativeLayout canvasRoot = f.getView().findViewById(ViewIds.lytCanvasRoot);
        DrawView canvas = (DrawView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
        View undo = f.getView().findViewById(ViewIds.imgUndo);
        // Stroke i runs from (100, 100 + 20i) to (200, 110 + 20i), so the second stroke, i = 1,
        // spans y 120 to 130 with its top-left at (100,120), the spot checked below.
        for (int i = 0; i < 11; i++) stroke(canvas, 100, 100 + 20 * i, 200, 110 + 20 * i);
        // ten undos (the history's size) bring back every stroke's region but the first's, the last one the second's
        for (int i = 0; i < 10; i++) undo.performClick();
        assertLastRestoredAt(canvas, 100, 120);
        // a perfectly flat stroke is undone too
        stroke(canvas, 100, 400, 200, 400);
        undo.performClick();
        assertLastRestoredAt(canvas, 100, 400);
        // and a dot
        stroke(canvas, 300, 300, 300, 300);
        undo.performClick();
        assertLastRestoredAt(canvas, 300, 300);
        // after a stroke and a background, the first undo takes the background, the second the stroke
        stroke(canvas, 20, 40, 60, 50);
        // Opens the background chooser; clicking item 0 of the newest dialog sets a background.
        f.getView().findViewById(ViewIds.imgBgImage).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        undo.performClick();
        Bitmap buffer = canvas.getBuffBitmap();
        // Undoing the background redraws the whole buffer, so its record ends with a rect from
        // (0,0) to the buffer's width and height.
        assertTrue(shadowOf(buffer).getDescription().endsWith("Rect(0, 0 - " + buffer.getWidth() + ", " + buffer.getHeight() + ")"));
        undo.performClick();
        assertLastRestoredAt(canvas, 20, 40);
    }
}
