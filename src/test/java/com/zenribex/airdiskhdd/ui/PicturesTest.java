/*
 * Tests the picture tab, an album screen and the picture viewer against pictures on the simulated
 * device's disk. Bitmaps are really encoded and decoded (native graphics mode), so colours can be
 * read back from the views. putPictures rebuilds the disk for each test, empties the phone's
 * download folder, registers free space for the local root and grants storage permissions.
 * pictureTab then connects and opens tab 1. The helpers find rows, album tiles, date-list cells
 * and viewer pages by their text or tag, and hue reduces a drawable to colour letters, so each
 * check can tell which image a view shows.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.view.FilePictrueView;
import com.zenribex.airdiskhdd.view.UDiskBaseDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import standin.device.AirDisk;

/**
 * The picture tab (albums and dates), one album by date, and the picture viewer, on pictures put
 * on the device's disk: Camera/a.jpg (blue, with a red EXIF thumbnail), Camera/b.png (green) and
 * Trip/c.jpg (yellow), taken on 13, 14 and 16 September 2020.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
    private static final long T0 = 1600000000000L; // 2020-09-13 12:26 UTC
    /**
     * 86,400,000 ms; the pictures' times are T0 plus whole days of it.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The cells of one date-list row, indexed by a picture's position in its ImageFolder. A day of
     * five pictures fills one row of 4 and a second row of 1.
     */
    private static final int[] CELLS = {R.id.media_cell_0, R.id.media_cell_1, R.id.media_cell_2, R.id.media_cell_3};
    private final File disk = AirDisk.get().disk.dir;
    private File downloads;
    private MainActivity main;

    @Before
    public void putPictures() throws IOException {
        for (File f : disk.listFiles()) {
            FileOperationHelper.deleteLocal(f);
        }
        // a.jpg carries a red EXIF thumbnail inside a blue picture, so tiles and the viewer can be
        // told apart by colour.
        put("Camera/a.jpg", exifThumb(image(Color.BLUE, Bitmap.CompressFormat.JPEG), image(Color.RED, Bitmap.CompressFormat.JPEG)), T0);
        put("Camera/b.png", image(Color.GREEN, Bitmap.CompressFormat.PNG), T0 + DAY);
        put("Trip/c.jpg", image(Color.YELLOW, Bitmap.CompressFormat.JPEG), T0 + 3 * DAY);
        downloads = new File(FileOperationHelper.getInstance().getDownloadPath());
        // Emptied, so a second save of the same picture is named a(1).jpg rather than some later
        // number.
        FileOperationHelper.deleteLocal(downloads);
        // Registers 1<<20 blocks in total, of which 1<<19 are free and available, so saving to the
        // phone finds room.
        ShadowStatFs.registerStats(FileOperationHelper.getInstance().getLocalRootPath(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void pictureTabShowsAlbumsWithThumbnailsAndPicturesByDate() {
        FilePictrueView tab = pictureTab();
        RecyclerView grid = tab.findViewById(R.id.grid);
        // a.jpg is shown by its EXIF thumbnail (red), not by its picture (blue)
        waitFor(() -> album(grid, "Trip") != null && shown(album(grid, "Camera")).equals(set("r", "g"))
                && shown(album(grid, "Trip")).equals(set("rg")));
        assertEquals(main.getString(R.string.DM_Disk_Backup_Media_Folder_Num, "2"),
                text(album(grid, "Camera"), R.id.tv_grid_item_folder_count));
        tab.findViewById(R.id.text_date).performClick();
        StickyListHeadersListView list = tab.findViewById(R.id.list);
        // Three days give three rows, newest first, hence c, b, a below.
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[] names = {"c.jpg", "b.png", "a.jpg"};
        String[] days = {"September 16, 2020", "September 14, 2020", "September 13, 2020"};
        for (int i = 0; i < 3; i++) {
            ImageFolder row = (ImageFolder) list.getItemAtPosition(i);
            assertEquals(names[i], row.list.get(0).mName);
            // The row's date text serves as the assertion message.
            assertTrue(row.date, row.date.contains(days[i]));
        }
        // In the date list too, a.jpg appears as its red thumbnail.
        waitFor(() -> hue(image(cell(list, "a.jpg"))).equals("r")
                && hue(image(cell(list, "c.jpg"))).equals("rg"));
    }

    @Test
    public void albumByDateSelectsDownloadsAndDeletesAfterConfirming() throws Exception {
        ActivityController<DateImageActivity> album = openAlbum(pictureTab(), "Camera");
        DateImageActivity screen = album.get();
        TextView title = screen.findViewById(R.id.titlebar_title);
        assertEquals("Camera", title.getText().toString());
        StickyListHeadersListView list = screen.findViewById(R.id.folder_image_list);
        assertEquals(2, list.getAdapter().getCount());
        // A long click starts selection with b.png, and the title turns into a count.
        cell(list, "b.png").performLongClick();
        assertEquals(screen.getString(R.string.DM_Navigation_Upload_Num, "1"), title.getText().toString());
        // op_encryed opens a folder picker. Choosing disk1, then Trip, then OK copies b.png into
        // Trip, checked byte for byte.
        screen.findViewById(R.id.op_encryed).performClick();
        Activity pick = AppRun.next();
        tapRow(pick, "disk1");
        tapRow(pick, "Trip");
        pick.findViewById(R.id.files_btn_ok).performClick();
        waitFor(() -> sameFile("Camera/b.png", new File(disk, "Trip/b.png")));
        screen.findViewById(R.id.text_selectall).performClick();
        assertEquals(screen.getString(R.string.DM_Navigation_Upload_Num, "2"), title.getText().toString());
        // After the download both files match their originals, and the selection ends, which
        // brings the title back to the album name.
        screen.findViewById(R.id.op_download).performClick();
        waitFor(() -> sameFile("Camera/a.jpg", new File(downloads, "a.jpg"))
                && sameFile("Camera/b.png", new File(downloads, "b.png")));
        waitFor(() -> "Camera".equals(title.getText().toString()));

        cell(list, "a.jpg").performLongClick();
        cell(list, "b.png").performClick();
        screen.findViewById(R.id.op_delete).performClick();
        // Delete only asks for confirmation; the file stays until the dialog's right button is
        // pressed.
        assertTrue(new File(disk, "Camera/a.jpg").exists());
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        waitFor(() -> !new File(disk, "Camera/a.jpg").exists() && !new File(disk, "Camera/b.png").exists()
                && list.getAdapter().getCount() == 0);
        // Pictures in other albums are left alone.
        assertTrue(new File(disk, "Trip/c.jpg").exists());
    }

    @Test
    public void viewerSwipesShowsWholePicturesAndSavesToThePhone() throws Exception {
        StickyListHeadersListView list = dateList(pictureTab());
        cell(list, "b.png").performClick();
        AppRun.run(300);
        View viewer = viewer().getView();
        assertEquals("b.png", text(viewer, R.id.tvImageName));
        // In date order (c, b, a), b.png is the second of three.
        assertEquals("2/3", text(viewer, R.id.tvImageCount));
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        assertEquals("a.jpg", text(viewer, R.id.tvImageName));
        assertEquals("3/3", text(viewer, R.id.tvImageCount));
        // the whole picture (blue), fetched over the device's HTTP
        waitFor(() -> hue(page(pager, "a.jpg").getDrawable()).equals("b"));
        // Each tap toggles the top bar: the first hides it, the second shows it again.
        tap(page(pager, "a.jpg"));
        assertEquals(View.GONE, viewer.findViewById(R.id.top_view).getVisibility());
        tap(page(pager, "a.jpg"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.top_view).getVisibility());

        viewer.findViewById(R.id.iv_copy).performClick();
        waitFor(() -> sameFile("Camera/a.jpg", new File(downloads, "a.jpg")));
        // The file already exists in downloads, so a dialog opens; its left button saves a second
        // copy named a(1).jpg.
        viewer.findViewById(R.id.iv_copy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UDiskBaseDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getLeftBtn().performClick();
        waitFor(() -> sameFile("Camera/a.jpg", new File(downloads, "a(1).jpg")));

        viewer.findViewById(R.id.iv_delete).performClick();
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        // Deleting the last page leaves two pictures, and the viewer moves to b.png.
        waitFor(() -> !new File(disk, "Camera/a.jpg").exists()
                && "2/2".equals(text(viewer, R.id.tvImageCount)));
        assertEquals("b.png", text(viewer, R.id.tvImageName));
    }

    @Test
    public void aDayOfManyPicturesSpansRowsAndItsHeaderSelectsThemAll() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five pictures on one day, a second apart, newer than all the others, so they come
            // first in the list.
            put("Burst/" + i + ".jpg", image(Color.RED, Bitmap.CompressFormat.JPEG), T0 + 5 * DAY + i * 1000);
        }
        FilePictrueView tab = pictureTab();
        StickyListHeadersListView list = dateList(tab);
        // 5 rows: 4 + 1 for the burst day, then one row each for c, b and a. The two burst rows
        // share dateParentId, and the next row does not.
        assertEquals(5, list.getAdapter().getCount());
        ImageFolder first = (ImageFolder) list.getItemAtPosition(0);
        ImageFolder second = (ImageFolder) list.getItemAtPosition(1);
        assertEquals(4, first.list.size());
        assertEquals(1, second.list.size());
        assertEquals(first.dateParentId, second.dateParentId);
        assertFalse(first.dateParentId == ((ImageFolder) list.getItemAtPosition(2)).dateParentId);

        cell(list, "c.jpg").performLongClick();
        assertEquals(1, tab.getSelectedFiles().size());
        ((WrapperView) list.getListChildAt(0)).getHeader().findViewById(R.id.media_header_check).performClick();
        assertEquals(6, tab.getSelectedFiles().size());
        ((WrapperView) list.getListChildAt(0)).getHeader().findViewById(R.id.media_header_check).performClick();
        assertEquals(1, tab.getSelectedFiles().size());
    }

    @Test
    public void viewerOffersReloadWhenThePictureCannotBeFetched() throws Exception {
        // d.jpg is put one day after c.jpg and renamed away before the viewer fetches it, so the
        // fetch fails. Renaming it back lets reload succeed and show green.
        File d = put("Trip/d.jpg", image(Color.GREEN, Bitmap.CompressFormat.JPEG), T0 + 4 * DAY);
        StickyListHeadersListView list = dateList(pictureTab());
        File away = new File(disk, "d.away");
        assertTrue(d.renameTo(away));
        cell(list, "d.jpg").performClick();
        AppRun.run(300);
        ViewPager pager = viewer().getView().findViewById(R.id.pager);
        // The image's parent page holds the reload button and the progress circle.
        View page = (View) page(pager, "d.jpg").getParent();
        View reload = page.findViewById(R.id.btn_image_reloading);
        waitFor(() -> reload.getVisibility() == View.VISIBLE
                && page.findViewById(R.id.circleView).getVisibility() == View.GONE);
        assertTrue(away.renameTo(d));
        reload.performClick();
        waitFor(() -> hue(page(pager, "d.jpg").getDrawable()).equals("g")
                && reload.getVisibility() == View.GONE);
    }

    /** A picture's address keeps '#', '?' and '%' of its name in the path, with or without the token after it. */
    @Test
    public void pictureAddressKeepsTheWholeName() {
        // The name holds '?', '#', '%' and spaces, any of which would cut or corrupt the path
        // unless encodeUri escapes them. The token query must still parse separately.
        String name = "//tmp/mnt/disk1/what?#1 100%.jpg";
        Uri withToken = Uri.parse(FileUtil.encodeUri("http://device:80" + name + "?token=42"));
        assertEquals(name, withToken.getPath());
        assertEquals("42", withToken.getQueryParameter("token"));
        assertEquals(name, Uri.parse(FileUtil.encodeUri("http://device:80" + name)).getPath());
    }

    @Test
    public void albumsFollowTheDeletesMadeInsideThem() {
        FilePictrueView tab = pictureTab();
        RecyclerView grid = tab.findViewById(R.id.grid);
        // Deleting Trip's only picture removes that album; Camera drops from 2 to 1.
        deleteInAlbum(tab, "Trip", "c.jpg");
        deleteInAlbum(tab, "Camera", "a.jpg");
        waitFor(() -> album(grid, "Trip") == null && album(grid, "Camera") != null
                && text(album(grid, "Camera"), R.id.tv_grid_item_folder_count).equals(
                main.getString(R.string.DM_Disk_Backup_Media_Folder_Num, "1")));
    }

    /**
     * Opens the album, long-clicks the picture, confirms the delete and waits until the file is
     * gone. After 500 ms more it leaves with back. The screen was built by a controller, so the
     * test ends its lifecycle through that controller.
     */
    private void deleteInAlbum(FilePictrueView tab, String name, String picture) {
        ActivityController<DateImageActivity> album = openAlbum(tab, name);
        StickyListHeadersListView list = album.get().findViewById(R.id.folder_image_list);
        cell(list, picture).performLongClick();
        album.get().findViewById(R.id.op_delete).performClick();
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        waitFor(() -> !new File(disk, name + "/" + picture).exists());
        AppRun.run(500);
        album.get().findViewById(R.id.layout_back).performClick();
        assertTrue(album.get().isFinishing());
        album.pause().stop().destroy();
    }

    private FilePictrueView pictureTab() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        // Stored in main, because viewer and some assertions read from it later.
        main = (MainActivity) AppRun.launch(2000);
        waitFor(() -> !main.checkViewIsShow());
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        AppRun.run(300);
        FilePictrueView tab = AppRun.first(main.getWindow().getDecorView(), FilePictrueView.class);
        // Waits for the tab's picture groups to load; an empty list would mean the disk was not
        // read yet.
        waitFor(() -> tab.mMulPictrueGroupList.size() > 0);
        return tab;
    }

    private static StickyListHeadersListView dateList(FilePictrueView tab) {
        // Switches the tab from albums to dates and waits for at least one row, then lets the
        // cells bind for 300 ms.
        tab.findViewById(R.id.text_date).performClick();
        StickyListHeadersListView list = tab.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        AppRun.run(300);
        return list;
    }

    /** Taps the album, then opens the screen the app started for it. */
    private ActivityController<DateImageActivity> openAlbum(FilePictrueView tab, String name) {
        RecyclerView grid = tab.findViewById(R.id.grid);
        waitFor(() -> album(grid, name) != null);
        album(grid, name).findViewById(R.id.flyt_grid_item).performClick();
        // Robolectric only records the started intent. The screen is then built from that intent
        // and set up here, and the controller is returned so the caller can end it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DateImageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DateImageActivity> album = Robolectric.buildActivity(DateImageActivity.class, intent).setup();
        StickyListHeadersListView list = album.get().findViewById(R.id.folder_image_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        AppRun.run(300);
        return album;
    }

    private ImagePagerDialogFragment viewer() {
        // The viewer is a dialog fragment, tagged image_pager, among the main fragment's children.
        return (ImagePagerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("main")
                .getChildFragmentManager().findFragmentByTag("image_pager");
    }

    /** Runs the app until cond holds; fails (with the last toast) after 10 s. */
    private static void waitFor(BooleanSupplier cond) {
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.until(cond, 10000));
    }

    /** Taps a file or folder in the folder list of a screen. */
    private static void tapRow(Activity screen, String name) {
        RecyclerView list = AppRun.first(screen.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        AppRun.run(300);
    }

    /**
     * Searches only the rows laid out on screen; returns null when none matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_file_name);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View album(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tv_grid_item_folder_name);
            if (t != null && name.contentEquals(t.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The colours of the thumbnails an album shows. */
    private static Set<String> shown(View album) {
        // Only visible icons count. A set drops duplicates, so two red tiles count as one "r".
        Set<String> colours = new HashSet<>();
        int[] ids = {R.id.fileexplorer_grid_item_icon_0, R.id.fileexplorer_grid_item_icon_1,
                R.id.fileexplorer_grid_item_icon_2, R.id.fileexplorer_grid_item_icon_3};
        for (int id : ids) {
            ImageView icon = album.findViewById(id);
            if (icon != null && icon.getVisibility() == View.VISIBLE) {
                colours.add(hue(icon.getDrawable()));
            }
        }
        return colours;
    }

    /** The on-screen cell of a picture in a date list. */
    private static View cell(StickyListHeadersListView list, String name) {
        // Child i of the list shows the adapter row at the first visible position plus i. A
        // picture's index j in that row picks its cell from CELLS. The method throws when the
        // picture is not on screen.
        for (int i = 0; i < list.getListChildCount(); i++) {
            ImageFolder row = (ImageFolder) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            for (int j = 0; j < row.list.size(); j++) {
                if (row.list.get(j).mName.equals(name)) {
                    return ((WrapperView) list.getListChildAt(i)).getItem().findViewById(CELLS[j]);
                }
            }
        }
        throw new AssertionError(name + " not on screen");
    }

    private static Drawable image(View cell) {
        return ((ImageView) cell.findViewById(R.id.media_cell_image)).getDrawable();
    }

    /** The viewer's image view of a picture. */
    private static ImageView page(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are matched by the reload button's tag, which holds the picture's URL.
            // Requiring "/name?" matches the whole file name followed by its token.
            if (String.valueOf(page.findViewById(R.id.btn_image_reloading).getTag()).contains("/" + name + "?")) {
                return page.findViewById(R.id.scaleImageView);
            }
        }
        throw new AssertionError(name + " has no page");
    }

    private static void tap(View v) {
        // A synthetic down and up 50 ms apart at (10, 10), followed by 500 ms of running before
        // the test checks the bar.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.run(500);
    }

    /** "r", "g", "b" or a mix for the colour at the middle of a picture; "" for none. */
    private static String hue(Drawable d) {
        // While an image fades in, the picture is the transition's last layer.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        if (!(d instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads the centre pixel and sets each letter when its channel is above 128. For example,
        // yellow (255, 255, 0) gives "rg", and small JPEG colour shifts stay on the same side of
        // 128.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return (Color.red(c) > 128 ? "r" : "") + (Color.green(c) > 128 ? "g" : "") + (Color.blue(c) > 128 ? "b" : "");
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns false while the copy is missing or unreadable, so waitFor keeps polling instead of
     * failing.
     */
    private boolean sameFile(String onDisk, File onPhone) {
        try {
            return onPhone.exists() && Arrays.equals(Files.readAllBytes(new File(disk, onDisk).toPath()),
                    Files.readAllBytes(onPhone.toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    private File put(String path, byte[] data, long time) throws IOException {
        File f = new File(disk, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        // The last-modified time given here decides which date row the picture lands in.
        f.setLastModified(time);
        return f;
    }

    private static byte[] image(int color, Bitmap.CompressFormat format) {
        // A solid 64×48 image, encoded at quality 90; its colour is what hue later reads.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 90, out);
        return out.toByteArray();
    }

    /** The JPEG with an EXIF segment (big-endian TIFF, empty IFD0, IFD1 pointing at thumb). */
    private static byte[] exifThumb(byte[] jpeg, byte[] thumb) {
        // The segment length is written big-endian in the two bytes after the segment marker. The
        // thumbnail's own length is written in two bytes as well, so thumb must stay under 65536
        // bytes.
        int len = 2 + 6 + 44 + thumb.length;
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 0x2A, 0, 0, 0, 8, 0, 0, 0, 0, 0, 14,
                0, 2, 2, 1, 0, 4, 0, 0, 0, 1, 0, 0, 0, 44, 2, 2, 0, 4, 0, 0, 0, 1,
                0, 0, (byte) (thumb.length >> 8), (byte) thumb.length, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The segment and the thumbnail are inserted just after the JPEG's two-byte start marker,
        // and the rest of the original picture follows unchanged.
        out.write(jpeg, 0, 2);
        out.write(exif, 0, exif.length);
        out.write(thumb, 0, thumb.length);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }
}
