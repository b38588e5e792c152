package com.valdarex.hlc.svc.misc.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaStore;

import com.valdarex.hlc.base.application.HlcApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.calendar.ViewIds;
import app.photo2.PhotoEntry;
import app.photo2.ThumbnailGenerator;
import app.util.BitmapUtils3;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

/** Photos picked from the media store, edited, copied into the app and shown full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HlcApplication.class)
public class PhotoPickerTest {

    /** The device's media store, holding the rows the test puts in (the columns the picker reads). */
    public static class MediaProvider extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("_id", rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (args != null && !args[0].equals(row.getAsString("bucket_id"))) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private HlcApplication app;
    private final Map<Activity, Intent> started = new HashMap<>();

    @Before
    public void startUp() {
        // The start-up an entry point runs before its screens (HlcAlarmViewActivity.onCreate).
        HlcApplication.clearInstance();
        app = HlcApplication.getOrAttachInstance(Robolectric.buildActivity(Activity.class).get());
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        PrefsUtils.init(app);
        LocaleUtils.initFromResources(app.getResources());
        ResourceHelper.setResources(app.getResources());
        LunarCalendar.initialize(app.getResources());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The store's thumbnail service answers with one small picture for every item.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG file of the given size, put in the media store's camera folder. */
    private String putImage(String name, int width, int height) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("bucket_id", "77");
        row.put("bucket_display_name", "Camera");
        row.put("width", width);
        row.put("height", height);
        row.put("_size", (int) file.length());
        row.put("orientation", 0);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /** The screen the caller started last, started as the system would. */
    private <T extends Activity> T startedFrom(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        started.put(caller, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void twoPickedPhotosAreCopiedIntoTheAppWithThumbnails() throws Exception {
        putImage("a.jpg", 240, 120);
        putImage("b.jpg", 160, 200);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);

        // The event editor opens the picker for up to five photos (request 50).
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        CkyPhotoPickerFolderActivity.launch(editor, 5, 50);
        CkyPhotoPickerFolderActivity folders = startedFrom(editor, CkyPhotoPickerFolderActivity.class);
        ListView folderList = folders.findViewById(ViewIds.folderList);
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
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(grid).receiveResult(started.get(grid), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        shadowOf(folders).receiveResult(started.get(folders), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());

        // What the editor does with the result: the picked entries copied into the app's images.
        ArrayList picked = app.takePendingItems();
        assertEquals(2, picked.size());
        ArrayList<String> copies = new ArrayList<>();
        new ThumbnailGenerator(editor, picked, copies, null).execute();
        for (int i = 0; i < 200 && copies.size() < 4; i++) {
            Thread.sleep(10);
            idle();
        }
        String images = FileUtils.getFilesSubDirPath(app, "image", true);
        for (Object o : picked) {
            PhotoEntry entry = (PhotoEntry) o;
            assertTrue(entry.path.startsWith(images) && new File(entry.path).length() > 0);
            assertEquals(entry.path + "_thumb", entry.fileName);
            assertTrue(new File(entry.fileName).length() > 0);
        }
        assertEquals(240, ((PhotoEntry) picked.get(0)).width);
        assertEquals(4, copies.size());
    }

    @Test
    public void rotateTurnsThePhotoOnItsSide() throws Exception {
        PhotoEntry entry = new PhotoEntry();
        entry.path = putImage("c.jpg", 240, 120);
        app.getPendingItems().add(entry);
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        CkyPhotoPickerImageEditActivity.start(grid, 0, 0, 0);
        CkyPhotoPickerImageEditActivity preview = startedFrom(grid, CkyPhotoPickerImageEditActivity.class);

        preview.findViewById(ViewIds.btnRotate).performClick();

        assertTrue(entry.path.startsWith(FileUtils.getCacheDirPath(app)));
        assertEquals(120, BitmapUtils3.decodeBounds(entry.path).outWidth);
        assertEquals(240, BitmapUtils3.decodeBounds(entry.path).outHeight);
    }

    @Test
    public void viewerOpensOnTheSecondPhoto() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(putImage("d.jpg", 100, 80));
        paths.add(putImage("e.jpg", 80, 100));
        Activity dayPage = Robolectric.buildActivity(Activity.class).setup().get();
        CkyImageViewPagerActivity.launch(dayPage, paths, 1);
        CkyImageViewPagerActivity viewer = startedFrom(dayPage, CkyImageViewPagerActivity.class);

        assertEquals(1, viewer.getViewPager().getCurrentItem());
        assertEquals("2 / 2", ((com.valdarex.hlc.svc.misc.photo.view.CkyOutlineTextView)
                viewer.findViewById(ViewIds.txtPageIndex)).getText());
    }
}
