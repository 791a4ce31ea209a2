/*
 * Each test writes PNGs and their MediaStore rows with images, starts a selector with start, which
 * waits for the folder list fragment tagged "collection", then taps folders and grid cells and
 * checks the files written to the app's swap path. Work done off the main thread is awaited by
 * waitUntil, which alternates running the main looper with short real sleeps and fails after about
 * 10 s. The setup step installs the rows provider and binds the scanner service before each test.
 */
package com.mitetra.convertermp3.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmedex.imagerender.ImageGLSurfaceView;
import com.calmedex.utility.image.BitmapDBUtils;
import com.mitetra.convertermp3.application.convertermp3Application;
import com.mitetra.convertermp3.filter.FilterTool;
import com.mitetra.convertermp3.testing.RowsProvider;
import com.mitetra.photoselector.MediaStoreScannerService;
import com.mitetra.video.converter.mp3.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The photo selector started with its intent: MediaStore rows (a test provider) point at small
 * images the test writes; the selector binds its scanner service, lists the folders, shows a
 * folder's grid, and crops, saves and (in create mode) scales the chosen photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaStoreAndScanner() {
        // "media" is the MediaStore authority, so the selector's queries reach the test's rows.
        RowsProvider.install("media");
        MediaStoreScannerService scanner = Robolectric.setupService(MediaStoreScannerService.class);
        // A bind to the scanner component receives this already running service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaStoreScannerService.class), scanner.onBind(null));
        // Robolectric's ActivityManager reports a 16 MB memory class, which makes the app a
        // low-memory device that leaves the selector at once on next.
        convertermp3Application.isLowMemoryDevice = false;
    }

    @Test
    public void createModeCropsSavesAndScalesTheChosenPhotos() throws Exception {
        // {width, height, orientation}: cropped to at most 640 px with even sides, rotated first.
        int[][] photos = {{1000, 999, 0}, {301, 201, 0}, {700, 1400, 90}};
        int[][] cropped = {{640, 638}, {300, 200}, {640, 320}};
        // The fourth image, 50x50, is alone in the Screens folder.
        images(new String[] {"Camera", "Camera", "Camera", "Screens"},
                photos[0], photos[1], photos[2], new int[] {50, 50, 0});
        // A count of 4 is the most that may be chosen; the title and the later test show 3 as the
        // least.
        FragmentActivity selector = start(NativePhotoSelectorActivity.class, new Intent()
                .putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, 4)
                .putExtra("createMode", true));

        AdapterView<?> folders = ((ListFragment) selector.getSupportFragmentManager().findFragmentByTag("collection")).getListView();
        assertEquals("Camera (3)", text(folders, 0));
        assertEquals("Screens (1)", text(folders, 1));
        tap(folders, 1);
        assertEquals(1, grid(selector).getAdapter().getCount());
        // Back from a folder's grid returns to the folder list.
        selector.onBackPressed();
        idle();
        assertTrue(folders.isShown());
        assertFalse(grid(selector).isShown());
        tap(folders, 0);
        GridView grid = grid(selector);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            tap(grid, i);
        }
        assertEquals(3, strip(selector).getChildCount());
        assertEquals("Select 3 to 4 photos(3)", ((TextView) selector.findViewById(R.id.photo_select_title)).getText());

        selector.findViewById(R.id.next_btn).performClick();
        // The crop runs in the background, so the test waits for the selector to finish.
        waitUntil(selector::isFinishing);
        String swap = convertermp3Application.getSwapPath();
        for (int i = 0; i < 3; i++) {
            assertSize(new File(swap, "image" + i + ".jpg"), cropped[i][0], cropped[i][1]);
            // Scaled copies are 0.4 of the cropped size: 640x638 gives 256 by 255.2, rounded to
            // 255.
            assertSize(new File(swap, "image" + i + "_scale.jpg"),
                    Math.round(cropped[i][0] * 0.4f), Math.round(cropped[i][1] * 0.4f));
        }
    }

    @Test
    public void lowMemoryDeviceLeavesAtOnceAndTheCropStillSavesAndScales() throws Exception {
        images(new String[] {"Camera"}, new int[] {40, 30, 0});
        // Set after the setup step to override its value for this test alone.
        convertermp3Application.isLowMemoryDevice = true;
        ActivityController<NativePhotoSelectorActivity> controller = Robolectric.buildActivity(
                NativePhotoSelectorActivity.class, new Intent().putExtra("createMode", true)).setup();
        NativePhotoSelectorActivity selector = controller.get();
        waitUntil(() -> selector.getSupportFragmentManager().findFragmentByTag("collection") != null);
        tap(((ListFragment) selector.getSupportFragmentManager().findFragmentByTag("collection")).getListView(), 0);
        tap(grid(selector), 0);
        selector.findViewById(R.id.next_btn).performClick();
        assertTrue(selector.isFinishing());
        // The activity is torn down before the scaled file appears, so the save outlives the
        // selector.
        controller.pause().stop().destroy();
        File scaled = new File(convertermp3Application.getSwapPath(), "image0_scale.jpg");
        waitUntil(scaled::exists);
        // 40x30 is under 640 and left as is; times 0.4 gives 16x12.
        assertSize(scaled, 16, 12);
    }

    @Test
    public void filterToolSkipsPhotosItCannotDecodeOrGetFiltered() throws Exception {
        File[] files = images(new String[] {"Camera", "Camera"}, new int[] {50, 40, 0}, new int[] {60, 40, 0});
        String missing = new File(files[0].getParent(), "missing.png").getPath();
        // As on a device, a file that is not an image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(BitmapDBUtils.decodeBitmap(missing, 100, 100));
        // A view that never answers the "stalled" filter.
        FilterTool tool = new FilterTool(new ImageGLSurfaceView(app) {
            @Override
            public void fastProcessImage(Bitmap image, String filterName, Handler handler) {
                // Filters named "stalled" are never run, so no answer ever comes for them.
                if (!filterName.equals("stalled")) super.fastProcessImage(image, filterName, handler);
            }
        });
        // The missing path is skipped and photo1 is kept, listed by file name and not by full
        // path.
        tool.handleFilterImage(new JSONArray().put(missing).put(files[0].getPath()).toString());
        assertEquals("[\"photo1.png\"]", tool.allPathArray.toString());

        // The filter waits on a worker thread for the answers, which come on the main looper.
        Thread worker = new Thread(() -> tool.handleImageArray(
                "{\"filter\": [{\"index\": 1, \"filterType\": \"sepia\"}, {\"index\": 2, \"filterType\": \"stalled\"}]}",
                new JSONArray().put(files[0].getPath()).put(files[1].getPath()).toString()));
        worker.start();
        // waitUntil keeps running the main looper, where the answers the worker waits for arrive.
        waitUntil(() -> !worker.isAlive());
        // Each photoArray entry holds the filtered path at position 1: sepia keeps the 50x40 size,
        // and the stalled photo has null there.
        assertSize(new File(tool.photoArray.getJSONArray(0).getString(1)), 50, 40);
        assertTrue(tool.photoArray.getJSONArray(1).isNull(1));
    }

    @Test
    public void singlePhotoSelectorHandsBackTheSourceAndFilteredPaths() throws Exception {
        File[] files = images(new String[] {"Camera"}, new int[] {120, 80, 0});
        FragmentActivity selector = start(SinglePhotoSelectorActivity.class, new Intent()
                .putExtra(SinglePhotoSelectorActivity.FilterInfo, "{\"filterType\":\"Gaussian\",\"blur\":2}"));
        tap(((ListFragment) selector.getSupportFragmentManager().findFragmentByTag("collection")).getListView(), 0);
        tap(grid(selector), 0);
        selector.findViewById(R.id.next_btn).performClick();
        waitUntil(selector::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        JSONArray paths = new JSONArray(shadowOf(selector).getResultIntent().getStringExtra(SinglePhotoSelectorActivity.FilterResult));
        assertEquals(files[0].getPath(), paths.getString(0));
        // The filtered copy is written to the swap folder at the source's size, 120x80.
        assertEquals(convertermp3Application.getSwapPath(), new File(paths.getString(1)).getParent());
        assertSize(new File(paths.getString(1)), 120, 80);
    }

    @Test
    public void minimumMaximumAndRemoval() throws Exception {
        images(new String[] {"Camera", "Camera", "Camera", "Camera", "Camera"},
                new int[] {40, 40, 0}, new int[] {40, 40, 0}, new int[] {40, 40, 0}, new int[] {40, 40, 0}, new int[] {40, 40, 0});
        NativePhotoSelectorActivity selector = start(NativePhotoSelectorActivity.class,
                new Intent().putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, 4));
        tap(((ListFragment) selector.getSupportFragmentManager().findFragmentByTag("collection")).getListView(), 0);
        GridView grid = grid(selector);
        tap(grid, 0);
        tap(grid, 1);
        selector.findViewById(R.id.next_btn).performClick();
        // Two photos are below the least of 3, so next shows a toast and starts no crop task.
        assertEquals("Select at least 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(selector.cropTask);

        for (int i = 2; i < 5; i++) {
            tap(grid, i);
        }
        // The fifth tap is refused with a toast, leaving four.
        assertEquals("You can select at most 4 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(4, selector.getSelectedItems().size());

        // Removing the second strip item drops photo 2, so the second selected id becomes photo
        // 3's.
        strip(selector).getChildAt(1).performClick();
        assertEquals(3, strip(selector).getChildCount());
        assertEquals(3, selector.getSelectedItems().size());
        assertEquals(photoUri(3), selector.getSelectedIdArrayList().get(1));
        assertEquals("Add up to 4 photos(3)", ((TextView) selector.findViewById(R.id.photo_select_title)).getText());
    }

    /** Writes one PNG per size {width, height, orientation} and its MediaStore rows, ids from 1. */
    private File[] images(String[] buckets, int[]... sizes) throws Exception {
        File folder = new File(app.getCacheDir(), "DCIM");
        folder.mkdirs();
        Object[][] rows = new Object[sizes.length][];
        File[] files = new File[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            final File file = files[i] = new File(folder, "photo" + (i + 1) + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Rows in the same bucket share a hash as bucket id, which makes them one folder.
            rows[i] = new Object[] {i + 1, buckets[i].hashCode(), buckets[i]};
            // The orientation and file path are served for each photo's own uri.
            RowsProvider.put(photoUri(i + 1), new String[] {"orientation", "_data"}, new Object[] {sizes[i][2], file.getPath()});
            // Each request for the photo's content opens its file anew.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(photoUri(i + 1), () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // All list rows go under the external images uri in one table.
        RowsProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id", "bucket_id", "bucket_display_name"}, rows);
        return files;
    }

    private static Uri photoUri(int id) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /** Starts the selector and waits for its scan to show the folder list. */
    private static <T extends FragmentActivity> T start(Class<T> selector, Intent intent) {
        final T activity = Robolectric.buildActivity(selector, intent).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("collection") != null);
        return activity;
    }

    private static GridView grid(FragmentActivity selector) {
        return (GridView) selector.getSupportFragmentManager().findFragmentByTag("files").getView();
    }

    private static LinearLayout strip(FragmentActivity selector) {
        return (LinearLayout) selector.findViewById(R.id.photo_select_strip);
    }

    private static String text(AdapterView<?> list, int position) {
        // Builds a fresh row view from the adapter, which needs no layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.collection_name)).getText().toString();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void assertSize(File image, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are loaded; a failed assertion names the file.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        assertEquals(image.getName(), width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms sleeps, about 10 s; the final check fails if the condition
        // never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
