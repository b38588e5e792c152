/*
 * Tests the photo picker against a fake media store. Each test writes real JPEG files and
 * registers rows for them in MediaProvider. It then drives either the activity chain (folder list,
 * photo grid, preview, crop, viewer) or the fragment screens inside the tab host. Activity results
 * are passed back by hand: startedFrom records the intent each caller started, so receiveResult
 * can answer that request later, walking back up the chain one screen at a time. Copies into the
 * app's image folder finish asynchronously, so tests poll the main looper with short sleeps until
 * a visible result appears.
 */
package com.valdarex.hlc.svc.misc.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;
import com.valdarex.hlc.svc.sub.etc.HlcEventEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import alarm.CalendarEvent;
import app.calendar.ViewIds;
import app.calendar.cache.CalendarBackgroundCache;
import app.calendar.cache.MonthCalendar;
import app.photo2.PhotoEntry;
import app.util.BitmapUtils;
import app.util.FileUtils;

/** Photos picked from the media store for an event, edited, copied into the app and shown full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HlcApplication.class)
public class PhotoPickerTest {

    /** The device's media store, holding the rows the test puts in (the columns the picker reads). */
    public static class MediaProvider extends ContentProvider {
        /**
         * The list is static so rows put in through the resolver are seen by later queries.
         * onCreate empties it, and setupContentProvider in every test's setup creates a new
         * provider, so each test starts with no rows.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1: the first insert gets _id 1 and a uri ending in 1, which equals
            // rows.size() after the add.
            values.put("_id", rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns only the requested columns, in projection order; a column missing from a row
            // comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // The selection text is not parsed. Whenever arguments are given, the first is
                // compared with the row's bucket_id, so a folder query returns every row of that
                // bucket.
                if (args != null && !args[0].equals(row.getAsString("bucket_id"))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private HlcApplication app;
    private HlcIntroActivity intro;
    /**
     * The intent each caller last started, keyed by caller, so receiveResult can answer that same
     * request; a caller that starts twice keeps only the latest.
     */
    private final Map<Activity, Intent> started = new HashMap<>();

    @Before
    public void startUp() {
        // The app starts through its launcher, which loads what the screens read.
        HlcApplication.clearInstance();
        intro = Robolectric.buildActivity(HlcIntroActivity.class).create().get();
        app = HlcApplication.getInstance();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // The provider is registered under the "media" authority, the one MediaStore uris use, so
        // resolver calls on MediaStore.Images.Media.EXTERNAL_CONTENT_URI reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The store's thumbnail service answers with one small picture for every item.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab host the launcher opened, on its monthly tab. */
    private HlcViewPagerActivity openTabs() {
        // getNextStartedActivity removes the launcher's intent from its queue, so openTabs can run
        // only once per test.
        HlcViewPagerActivity host = Robolectric.buildActivity(HlcViewPagerActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        idle();
        return host;
    }

    private static View top(HlcViewPagerActivity host) {
        // The fragment listed last is taken as the one on screen.
        List<Fragment> shown = host.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    /** Picks the first photos of the camera folder in the picker fragments: folder, grid, preview. */
    private static View pickInFragments(HlcViewPagerActivity host, int count) {
        // Row 0 is the camera folder, the only folder the inserted rows form.
        shadowOf((ListView) top(host).findViewById(ViewIds.folderList)).performItemClick(0);
        idle();
        GridView grid = top(host).findViewById(ViewIds.photoGrid);
        // Thumbnails are tapped in grid order, and count must not exceed the children laid out, or
        // getChildAt returns null.
        for (int i = 0; i < count; i++) grid.getChildAt(i).findViewById(ViewIds.imgThumb).performClick();
        top(host).findViewById(ViewIds.btnBottomPositive).performClick();
        idle();
        return top(host);
    }

    /** Runs the main looper until the check holds: the picked files are copied in the background. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep and an idle, about 3 s. On timeout the loop returns
        // quietly and the caller's next assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** A JPEG file of the given size, put in the media store's camera folder. */
    public static String putImage(Context context, String name, int width, int height) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "DCIM");
        // mkdirs returns false when the folder already exists from an earlier call, and its result
        // is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        // A new TYPE_INT_RGB image is all black; only its width and height matter, and they tell
        // the files apart when decoded later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        // Every image goes into bucket 77, named Camera, so all inserted photos form one folder in
        // the picker.
        row.put("bucket_id", "77");
        row.put("bucket_display_name", "Camera");
        row.put("width", width);
        row.put("height", height);
        row.put("_size", (int) file.length());
        row.put("orientation", 0);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /** The screen the caller started last, started as the system would. */
    private <T extends Activity> T startedFrom(Activity caller, Class<T> type) {
        // Pops the caller's next started-for-result intent, so each call takes the next one. The
        // class check fails at once if the chain went to another screen.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        started.put(caller, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void twoPickedPhotosAreCopiedIntoTheAppAndAttachedToTheEvent() throws Exception {
        putImage(app, "a.jpg", 240, 120);
        putImage(app, "b.jpg", 160, 200);
        // Both media image permissions are granted before any picker screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        // A new event for 15 March 2024; its first photo slot opens the picker (request 50).
        Activity dayPage = Robolectric.buildActivity(Activity.class).setup().get();
        HlcEventEditActivity.startNew(dayPage, -1, new int[] {2024, 3, 15});
        HlcEventEditActivity editor = startedFrom(dayPage, HlcEventEditActivity.class);
        ((EditText) editor.findViewById(ViewIds.edtTitle)).setText("Picnic");
        editor.findViewById(ViewIds.photo01).performClick();

        CkyPhotoPickerFolderActivity folders = startedFrom(editor, CkyPhotoPickerFolderActivity.class);
        ListView folderList = folders.findViewById(ViewIds.folderList);
        // There is exactly one folder, since every inserted row shares bucket 77.
        assertEquals(1, folderList.getAdapter().getCount());
        shadowOf(folderList).performItemClick(0);

        CkyPhotoPickerItemActivity grid = startedFrom(folders, CkyPhotoPickerItemActivity.class);
        GridView photos = grid.findViewById(ViewIds.photoGrid);
        photos.getChildAt(0).findViewById(ViewIds.imgThumb).performClick();
        photos.getChildAt(1).findViewById(ViewIds.imgThumb).performClick();
        assertEquals("2 / 2", ((TextView) grid.findViewById(ViewIds.selectCount)).getText().toString());
        grid.findViewById(ViewIds.btnBottomPositive).performClick();

        CkyPhotoPickerImageEditActivity preview = startedFrom(grid, CkyPhotoPickerImageEditActivity.class);
        preview.findViewById(ViewIds.btnBottomPositive).performClick();
        // Each screen closes with OK and hands the result back to the one that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Results travel back in reverse order of the starts: preview to grid, grid to folders,
        // folders to editor. Each goes on the intent startedFrom stored for that caller.
        shadowOf(grid).receiveResult(started.get(grid), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        shadowOf(folders).receiveResult(started.get(folders), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        shadowOf(editor).receiveResult(started.get(editor), Activity.RESULT_OK, null);
        TextView count = editor.findViewById(ViewIds.photoCount);
        // The photos are attached asynchronously; the counter starts with "2/" once both are in,
        // and the loop waits up to about 2 s for it.
        for (int i = 0; i < 200 && !count.getText().toString().startsWith("2/"); i++) {
            Thread.sleep(10);
            idle();
        }
        editor.findViewById(ViewIds.btnBottomPositive).performClick();
        idle();

        // The saved event names both photos, copied into the app's images with their thumbnails.
        CalendarEvent saved = (CalendarEvent) shadowOf(editor).getResultIntent().getSerializableExtra("542374410421233");
        // The event's option field is JSON text whose photo array holds one object per attached
        // photo, each naming its file in the app's images.
        JSONArray attached = new JSONObject(saved.option).getJSONArray("photo");
        assertEquals(2, attached.length());
        String images = FileUtils.getFilesSubDirPath(app, "image", true);
        for (int i = 0; i < 2; i++) {
            File copy = new File(images, attached.getJSONObject(i).getString("fileName"));
            assertTrue(copy.length() > 0);
            assertTrue(new File(copy.getPath() + "_thumb").length() > 0);
        }
        // The first attachment decodes 240 wide, the width of a.jpg, so the picked order and the
        // size survive the copy.
        assertEquals(240, BitmapUtils.decodeBounds(images + attached.getJSONObject(0).getString("fileName")).outWidth);
    }

    @Test
    public void monthlyTabEditorsFirstSlotPicksTwoPhotosOntoTheSavedEvent() throws Exception {
        putImage(app, "f.jpg", 240, 120);
        putImage(app, "g.jpg", 160, 200);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        HlcViewPagerActivity host = openTabs();
        // The monthly tab's "+" opens the editor; a tap on its first photo slot opens the picker.
        host.getFragmentAt(2).getView().findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn).performClick();
        idle();
        View editor = top(host);
        ((EditText) editor.findViewById(ViewIds.edtTitle)).setText("Beach");
        ((ViewGroup) editor.findViewById(ViewIds.photo01)).getChildAt(0).performClick();
        idle();
        pickInFragments(host, 2).findViewById(ViewIds.btnBottomPositive).performClick();
        idle();
        TextView count = editor.findViewById(ViewIds.photoCount);
        waitFor(() -> count.getText().toString().startsWith("2/"));
        // In the fragment editor the title bar's right button saves the event.
        editor.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn).performClick();
        idle();

        // The saved event names both photos.
        CalendarEvent saved = null;
        // The event is found by its title among all stored events, and the last match wins.
        for (Object e : CalendarEvent.loadAll()) {
            if ("Beach".equals(((CalendarEvent) e).title)) saved = (CalendarEvent) e;
        }
        assertEquals(2, new JSONObject(saved.option).getJSONArray("photo").length());
    }

    /** Native graphics, as the README's start: decoding the copied file goes through its descriptor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthCardBackgroundIsCroppedCopiedIntoTheAppAndShown() throws Exception {
        putImage(app, "h.jpg", 400, 300);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        HlcViewPagerActivity host = openTabs();
        // The first month card's menu: set background image (item 1), then the picker and its crop.
        View buttons = host.getFragmentAt(2).getView().findViewById(ViewIds.lytButtons);
        // The month list is the first child of the buttons' parent, and each card's tag holds its
        // MonthView.
        ViewGroup list = (ViewGroup) ((ViewGroup) buttons.getParent()).getChildAt(0);
        MonthView first = (MonthView) list.getChildAt(0).getTag();
        // The cache is keyed by month.month + 1, so the model's month and the cache's month differ
        // by one.
        MonthCalendar month = first.getMonthModel();
        first.getRootLayout().findViewById(ViewIds.imgExportImg).performClick();
        idle();
        AlertDialog menu = null;
        // getShownDialogs lists every dialog shown so far, so the last AlertDialog in it is taken
        // as the menu.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) menu = (AlertDialog) dialog;
        }
        menu.getListView().performItemClick(null, 1, 1);
        idle();
        View preview = pickInFragments(host, 1);
        // Crop opens a screen on top of the preview. Its OK is pressed there, then the OK of the
        // preview view kept from pickInFragments.
        preview.findViewById(ViewIds.btnCrop).performClick();
        idle();
        top(host).findViewById(ViewIds.txtOk).performClick();
        idle();
        preview.findViewById(ViewIds.btnBottomPositive).performClick();
        // The background is copied asynchronously, and the wait ends once the cache holds a path
        // for that month.
        waitFor(() -> CalendarBackgroundCache.getInstance().getPath(month.year, month.month + 1) != null);
        // The card loads its picture 250 ms after it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Copied into the app's images and shown on that month's card.
        String path = CalendarBackgroundCache.getInstance().getPath(month.year, month.month + 1);
        assertTrue(path, path.startsWith(FileUtils.getFilesSubDirPath(app, "image", true)));
        assertTrue(new File(path).length() > 0);
        boolean shown = false;
        // Every card is checked, since the list holds other months too; one card of that month
        // must show a drawable.
        for (int i = 0; i < list.getChildCount(); i++) {
            MonthView card = (MonthView) list.getChildAt(i).getTag();
            ImageView picture = card.getRootLayout().findViewById(ViewIds.imgPicture);
            shown |= card.getMonthModel().month == month.month && picture.getVisibility() == View.VISIBLE
                    && picture.getDrawable() != null;
        }
        assertTrue(shown);
    }

    @Test
    public void rotateTurnsThePhotoOnItsSide() throws Exception {
        PhotoEntry entry = new PhotoEntry();
        entry.path = putImage(app, "c.jpg", 240, 120);
        // The entry goes straight into the application's pending items, so the folder and grid
        // screens are skipped.
        app.getPendingItems().add(entry);
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        CkyPhotoPickerImageEditActivity.start(grid, 0, 0, 0);
        CkyPhotoPickerImageEditActivity preview = startedFrom(grid, CkyPhotoPickerImageEditActivity.class);

        preview.findViewById(ViewIds.btnRotate).performClick();

        // One rotate turns the 240 by 120 photo into 120 by 240 and moves the entry's path into
        // the cache dir.
        assertTrue(entry.path.startsWith(FileUtils.getCacheDirPath(app)));
        assertEquals(120, BitmapUtils.decodeBounds(entry.path).outWidth);
        assertEquals(240, BitmapUtils.decodeBounds(entry.path).outHeight);
    }

    /** Native graphics: the crop screen cuts and saves real bitmaps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotosOfTheSameNameKeepTheirOwnFiles() throws Exception {
        PhotoEntry wide = new PhotoEntry();
        wide.path = putImage(app, "same.jpg", 240, 120);
        // A second same.jpg in another folder, 120 by 240, so both crops start from the same file
        // name.
        File download = new File(app.getExternalFilesDir(null), "Download");
        download.mkdirs();
        PhotoEntry tall = new PhotoEntry();
        tall.path = new File(download, "same.jpg").getPath();
        ImageIO.write(new BufferedImage(120, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(tall.path));
        ArrayList<PhotoEntry> pending = app.getPendingItems();
        pending.add(wide);
        pending.add(tall);

        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            CkyPhotoPickerImageCropActivity.start(preview, i, 0, 0);
            // OK is pressed right after each start, so startedFrom pops exactly one intent per
            // round.
            startedFrom(preview, CkyPhotoPickerImageCropActivity.class).findViewById(ViewIds.txtOk).performClick();
        }

        // The second crop leaves the first one's file alone: it is still the wide picture.
        assertNotEquals(wide.path, tall.path);
        // Wider than tall means the wide photo's file still holds its own picture after the tall
        // one's crop.
        BitmapFactory.Options bounds = BitmapUtils.decodeBounds(wide.path);
        assertTrue(bounds.outWidth > bounds.outHeight);
    }

    @Test
    public void viewerOpensOnTheSecondPhoto() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(putImage(app, "d.jpg", 100, 80));
        paths.add(putImage(app, "e.jpg", 80, 100));
        Activity dayPage = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 opens the viewer on the second path, and the page label counts from one.
        CkyImageViewPagerActivity.launch(dayPage, paths, 1);
        CkyImageViewPagerActivity viewer = startedFrom(dayPage, CkyImageViewPagerActivity.class);

        assertEquals(1, viewer.getViewPager().getCurrentItem());
        assertEquals("2 / 2", ((com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView)
                viewer.findViewById(ViewIds.txtPageIndex)).getText());
    }
}
