/*
 * Covers the pen memo path from picker to day page. The icon and memo picker opens for a date, its
 * add button starts the drawing editor, touch events draw a stroke, and OK returns the bitmap
 * through an application extra. The picker stores that bitmap as image, thumbnail, flag and month
 * mark, which the day page then reads. Other tests check that picking a memo whose image is
 * missing leaves the date's own files untouched, and that a colour chosen on a long-pressed slot
 * is stored and given to the pen.
 */
package com.valdarex.hlc.svc.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.misc.drawing.HlcDrawCanvasActivity;
import com.valdarex.hlc.svc.misc.drawing.HlcPictureCanvasScrollView;
import com.valdarex.hlc.svc.sub.day.HlcDayViewPagerActiviy;

import java.io.File;
import java.nio.file.Files;

import app.calendar.ViewIds;
import app.colorpicker.FragmentEventSource;
import app.store.Settings2;
import app.util.FileUtils;
import app.util.PrefsUtils;

/** A pen memo drawn in the drawing editor, kept for its date by the icon and memo picker and shown on the day page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HlcApplication.class)
public class PenMemoTest {
    /**
     * The picker of the current test, kept so the editor's result can be delivered back to it on
     * the intent held in drawIntent.
     */
    private HlcIconPickerActivity picker;
    private Intent drawIntent;

    @Before
    public void startUp() {
        // The app starts through its launcher, which loads what the screens read.
        HlcApplication.clearInstance();
        Robolectric.buildActivity(HlcIntroActivity.class).create();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        HlcApplication.getInstance().setLicenseToken();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The memo picker for 15 March 2024 and, from its "add" button, the drawing editor (request 36). */
    private HlcDrawCanvasActivity openNewMemo() {
        // The date travels as the single integer 20240315, year, month and day in one number, and
        // the result intent later carries it back unchanged.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), HlcIconPickerActivity.class)
                .putExtra("15831875", 1).putExtra("15831876", 20240315);
        picker = Robolectric.buildActivity(HlcIconPickerActivity.class, pick).setup().get();
        picker.findViewById(ViewIds.lytBottom2Buttons).findViewById(ViewIds.btnBottomPositive).performClick();
        drawIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(HlcDrawCanvasActivity.class.getName(), drawIntent.getComponent().getClassName());
        return Robolectric.buildActivity(HlcDrawCanvasActivity.class, drawIntent).setup().get();
    }

    private static HlcPictureCanvasScrollView canvasOf(HlcDrawCanvasActivity draw) {
        RelativeLayout canvasRoot = draw.findViewById(ViewIds.lytCanvasRoot);
        return (HlcPictureCanvasScrollView) ((LinearLayout) canvasRoot.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void strokeDrawnOnTheCanvasIsSavedAsTheDatesMemo() throws Exception {
        HlcDrawCanvasActivity draw = openNewMemo();
        HlcPictureCanvasScrollView canvas = canvasOf(draw);
        assertTrue(canvas.isDrawingMode());
        // All events share the down time t. Move i comes i times 10 ms later at (40 + 10i, 40 +
        // 5i), so the stroke runs from (40, 40) to (140, 90), where the up event ends it at t +
        // 120.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 40 + i * 10, 40 + i * 5, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 140, 90, 0));

        // OK hands the drawing back through the application's extras and closes the editor.
        draw.findViewById(ViewIds.imgOk).performClick();
        // The save finishes asynchronously, so the loop runs up to 200 rounds of a 10 ms sleep and
        // an idle, about 2 s, before the result is checked.
        for (int i = 0; i < 200 && !draw.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // removeExtra takes the bitmap out, so it is put back under the same key before the picker
        // receives the result and reads it.
        Bitmap drawing = (Bitmap) HlcApplication.getInstance().removeExtra("6171919-1933");
        // With the default shadow graphics, a bitmap's description lists what was drawn on it, so
        // "Path" shows the stroke reached the bitmap.
        assertTrue(shadowOf(drawing).getDescription().contains("Path"));
        HlcApplication.getInstance().putExtra("6171919-1933", drawing);
        shadowOf(picker).receiveResult(drawIntent, Activity.RESULT_OK, null);
        idle();

        // Kept the way the day page reads it: the flag, the image and its thumbnail, the month's mark.
        String memo = FileUtils.getFilesSubDirPath(picker, "image", true) + "pmf20240315.png";
        assertTrue(Settings2.getBoolean("pmf20240315", false));
        assertTrue(new File(memo).length() > 0);
        assertTrue(new File(memo + "_thumb").length() > 0);
        // Index 14 is the 15th, so the month's mark array for 202403 counts days from zero.
        assertEquals('o', Settings2.getPmmArray(202403)[14]);
        assertEquals(20240315, shadowOf(picker).getResultIntent().getIntExtra("15831876", 0));

        // The day page of that date shows the memo in place of the day number.
        Intent day = new Intent(picker, HlcDayViewPagerActiviy.class)
                .putExtra("initYear", 2024).putExtra("initMonth", 3).putExtra("initDay", 15);
        HlcDayViewPagerActiviy dayPage = Robolectric.buildActivity(HlcDayViewPagerActiviy.class, day).setup().get();
        idle();
        int shown = 0;
        // The day pager can keep several pages alive, and exactly one of them must show the memo
        // view.
        for (Fragment page : dayPage.getSupportFragmentManager().getFragments()) {
            View memoView = page.getView().findViewById(ViewIds.imgDayPenMemo);
            if (memoView.getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void memoThatFailsToCopyLeavesTheDatesOwnMemo() throws Exception {
        // 15 March 2024 has its memo; the memo of 16 March is listed but its image file is gone.
        String images = FileUtils.getFilesSubDirPath(RuntimeEnvironment.getApplication(), "image", true);
        File own = new File(images + "pmf20240315.png");
        // These known lengths, 3 and 2 bytes, are checked at the end, so any overwrite of the
        // files would show.
        Files.write(own.toPath(), new byte[] {1, 2, 3});
        Files.write(new File(own.getPath() + "_thumb").toPath(), new byte[] {4, 5});
        // Only the thumbnail exists for 16 March and its image file is absent, so copying that
        // memo must fail.
        Files.write(new File(images + "pmf20240316.png_thumb").toPath(), new byte[] {6});
        Settings2.putBoolean("pmf20240315", true);
        Settings2.putBoolean("pmf20240316", true);

        Intent pick = new Intent(RuntimeEnvironment.getApplication(), HlcIconPickerActivity.class)
                .putExtra("15831875", 1).putExtra("15831876", 20240315);
        picker = Robolectric.buildActivity(HlcIconPickerActivity.class, pick).setup().get();
        GridView memos = picker.findViewById(ViewIds.gdvPenMemo);
        // The adapter builds item 0 directly, so the grid needs no layout; the item's tag is the
        // other memo's date.
        View other = memos.getAdapter().getView(0, null, memos);
        assertEquals("20240316", other.getTag());
        picker.onItemClick(memos, other, 0, 0);

        // The copy is refused and the date keeps its memo and thumbnail.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(Settings2.getBoolean("pmf20240315", false));
        assertEquals(3, own.length());
        assertEquals(2, new File(own.getPath() + "_thumb").length());
    }

    @Test
    public void colourPickedOnALongPressedSlotBecomesThePenColour() {
        HlcDrawCanvasActivity draw = openNewMemo();
        HlcPictureCanvasScrollView canvas = canvasOf(draw);

        draw.findViewById(ViewIds.lytColor3).performLongClick();
        // Idling commits the fragment transaction that shows the colour picker, so
        // findFragmentByTag can find it.
        idle();
        FragmentEventSource picker = (FragmentEventSource) draw.getSupportFragmentManager().findFragmentByTag(FragmentEventSource.TAG);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // findViewWithTag compares tags with equals, so the swatch must carry the Integer 9, not
        // the string "9".
        dialog.getWindow().getDecorView().findViewWithTag(9).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The slot keeps the colour and the pen draws with it.
        assertEquals(picker.pickedColor(), PrefsUtils.getInt("223798015182", 0));
        assertEquals(picker.pickedColor(), canvas.getPenColor());
    }
}
