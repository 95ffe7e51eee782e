package com.game.andbzh.truthordare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.game.andbzh.truthordare.adapter.MultiChoiceBaseAdapter;
import com.game.andbzh.truthordare.gif.CaptureGifActivity;
import com.game.andbzh.truthordare.gif.gallery.ViewActivity;
import com.game.andbzh.truthordare.utils.Constant;
import com.game.andbzh.truthordare.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTestBase {

    private static File[] pictures(int n) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.getFolder());
        folder.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = new File(folder, "camera" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return files;
    }

    private static GridView grid(ControllerActivity a) {
        return (GridView) a.findViewById(R.id.gdPhotos);
    }

    private static void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        idle();
    }

    private static void tapItem(GridView grid, int position) {
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void picturesAreListedOpenedSharedAndDeleted() throws Exception {
        File[] files = pictures(3);
        ControllerActivity a = startApp();
        HomeTest.click(a, R.id.btPictures);
        GridView grid = grid(a);
        assertEquals(3, grid.getAdapter().getCount());

        tapItem(grid, 1);
        Intent pager = shadowOf(a).getNextStartedActivity();
        ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        ViewPager pages = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        MediaFragment.ImageAdapter adapter = (MediaFragment.ImageAdapter) grid.getAdapter();
        String[] urls = pager.getStringArrayExtra(Constant.IMAGES);
        longPress(grid, 0);
        tapItem(grid, 2);
        adapter.onActionItemClicked(null, new RoboMenuItem(R.id.menu_share));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertTrue(shared.containsAll(Arrays.asList(Uri.parse(urls[0]), Uri.parse(urls[2]))));

        adapter.onActionItemClicked(null, new RoboMenuItem(R.id.menu_discard));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, ImageUtils.getListImages().size());
        assertEquals(urls[1].substring("file://".length()), ImageUtils.getListImages().get(0).getAbsolutePath());
        assertTrue(adapter.getCheckedItems().isEmpty());
    }

    @Test
    public void selectionStartsOnLongPressTogglesOnTapAndEndsWithTheLastUncheck() throws Exception {
        pictures(2);
        ControllerActivity a = startApp();
        HomeTest.click(a, R.id.btPictures);
        GridView grid = grid(a);
        MultiChoiceBaseAdapter adapter = (MultiChoiceBaseAdapter) grid.getAdapter();

        longPress(grid, 1);
        assertEquals(Arrays.asList(1L), new ArrayList<Long>(adapter.getCheckedItems()));
        assertNotNull(a.getSupportActionBar());
        tapItem(grid, 0);
        assertEquals(2, adapter.getCheckedItems().size());
        assertNull(shadowOf(a).getNextStartedActivity());
        tapItem(grid, 0);
        tapItem(grid, 1);
        assertTrue(adapter.getCheckedItems().isEmpty());

        tapItem(grid, 0);
        assertTrue(adapter.getCheckedItems().isEmpty());
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The centre pixel of what the view draws now. */
    private static int drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the mode in which the host plays animated images
    public void aVideoPlaysInTheViewerWhichDeletesIt() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.getVideoFolder());
        folder.mkdirs();
        File gif = new File(folder, "gif1.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            com.squareup.gifencoder.GifEncoder encoder = new com.squareup.gifencoder.GifEncoder(out, 8, 4, 0);
            for (int color : new int[] {0xff0000, 0x00ff00, 0x0000ff}) {
                int[][] frame = new int[4][8];
                for (int[] row : frame) {
                    Arrays.fill(row, color);
                }
                encoder.addImage(frame, new com.squareup.gifencoder.ImageOptions().setDelay(100, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
        }
        ControllerActivity a = startApp();
        HomeTest.click(a, R.id.btVideos);
        assertEquals(1, grid(a).getAdapter().getCount());
        tapItem(grid(a), 0);

        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(gif.getAbsolutePath(), view.getStringExtra("path"));
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, view).setup().get();
        View picture = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(picture.getWidth() / 2, picture.getHeight());
        int first = drawn(picture);
        waitFor(() -> drawn(picture) != first);
        RoboMenu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertFalse(gif.exists());
        shadowOf(a).receiveResult(view, shadowOf(viewer).getResultCode(), null);
        idle();
        assertEquals(0, grid(a).getAdapter().getCount());
    }

    static Camera camera(CaptureGifActivity capture) throws Exception {
        Field field = CaptureGifActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    @Test
    public void aRecordedGifLandsInTheVideoFolder() throws Exception {
        CaptureGifActivity capture = Robolectric.buildActivity(CaptureGifActivity.class).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.svPreview)).getHolder());
        Camera camera = camera(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        capture.findViewById(R.id.btRecord).performClick();
        for (int i = 0; i < 4; i++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) (40 * i));
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(camera).invokePreviewCallback(frame); // too soon: not kept
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 8));
        }
        capture.findViewById(R.id.btRecord).performClick();
        waitFor(capture::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        File gif = new File(shadowOf(capture).getResultIntent().getStringExtra("path"));
        assertEquals(Arrays.asList(gif), ImageUtils.getListVideo());
        String data = new String(Files.readAllBytes(gif.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(data.startsWith("GIF89a") && data.contains("NETSCAPE2.0"));
        assertEquals(4, data.split("\u0021\u00f9\u0004", -1).length - 1);
        assertEquals(size.width / 2, (data.charAt(6) & 0xff) | (data.charAt(7) & 0xff) << 8);
    }

    @Test
    public void stoppingBeforeAnyFrameCancels() throws Exception {
        CaptureGifActivity capture = Robolectric.buildActivity(CaptureGifActivity.class).setup().get();
        capture.findViewById(R.id.btRecord).performClick();
        capture.findViewById(R.id.btRecord).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertTrue(ImageUtils.getListVideo().isEmpty());
    }
}
