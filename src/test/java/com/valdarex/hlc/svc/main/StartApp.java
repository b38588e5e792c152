/*
 * Renders the main screen once to a PNG file: the tab host comes from
 * MainScreenTest.startFromLauncher, and its decor view is measured and laid out at exactly the
 * display size the qualifiers set. It is then drawn into an ARGB bitmap and compressed to disk.
 * Measure, layout and draw must run in that order, because a view that has not been laid out has
 * zero size and draws nothing.
 */
package com.valdarex.hlc.svc.main;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

/**
 * The start command (README "## Start"): runs the app from its launcher under Robolectric, behind
 * the licence gate as the tests do (HlcApplication.setLicenseToken() first), lays the main screen
 * out at a phone size and writes what it shows, the monthly tab, to target/monthly-tab.png.
 * Run it with: mvn -q test -Dtest=StartApp (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        HlcViewPagerActivity host = MainScreenTest.startFromLauncher(new Intent());
        View screen = host.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi, a density of 2, the display is 720 by 1280 pixels, and the
        // layout and the bitmap both use that size.
        int width = host.getResources().getDisplayMetrics().widthPixels;
        int height = host.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY makes the decor view take the whole display rather than the size its content
        // asks for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/monthly-tab.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The assert fails the run if
            // compress returns false, and the stream is closed either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
