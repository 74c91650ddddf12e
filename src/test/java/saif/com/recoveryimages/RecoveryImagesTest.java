/*
 * Drives the app end to end under Robolectric. Each test writes files into the emulated external
 * storage, starts the launcher activity and taps a scan button. It then builds the grid from the
 * intent the scan started and taps cells and buttons as a user would. Static lists on the scanners
 * and on image_ListActivity carry scan results between screens, so setUp clears them and empties
 * the restore folder. Helpers lay out the RecyclerView at a fixed size so that cells exist to be
 * found by position.
 */
package saif.com.recoveryimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import saif.com.recoveryimages.Activitics.saif_Splash_Screen_Pro;

/**
 * What the app does, each started from its launcher as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryImagesTest {
    /**
     * This is the color filter the screens put on a checked cell's image. PorterDuffColorFilter
     * equality compares color and mode, so assertEquals checks the exact tint.
     */
    private static final PorterDuffColorFilter TINT =
            new PorterDuffColorFilter(Color.argb(65, 64, 66, 1), PorterDuff.Mode.SRC_ATOP);
    /**
     * Restores copy into this folder, and the tests count its entries.
     */
    private final File restoreDir = new File(image_Scanner.RESTORE_DIR);

    @Before
    public void setUp() {
        // Scans and restores run inline; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These collections are static, so without clearing them a previous test's folders could
        // still be listed.
        image_Scanner.folderImage.clear();
        image_saif_VideoScanner.folderImage.clear();
        image_ListActivity.image_path.clear();
        image_ListActivity.folder.clear();
        // listFiles returns null while the folder does not exist yet, as before the first restore;
        // the loop checks for null before the length.
        File[] restored = restoreDir.listFiles();
        for (int i = 0; restored != null && i < restored.length; i++) {
            restored[i].delete();
        }
    }

    @Test
    public void photoScanFromTheLauncherListsHiddenImagesByFolder() throws Exception {
        // Seven files are written: five images in two hidden folders, one non-image, and one image
        // in a visible folder.
        file(".cache/1.jpg");
        file(".cache/2.PNG");
        file(".cache/notes.txt");
        file("DCIM/.thumbs/deep/3.webp");
        file("DCIM/.thumbs/deep/4.jpeg");
        file("DCIM/.thumbs/deep/5.gif");
        file("Pictures/visible.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);

        // The scan's progress dialog must have been dismissed by the time the grid opens.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Searching images...", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        // The size extra is the total number of images found: 2 in .cache (notes.txt is rejected)
        // plus 3 under DCIM/.thumbs/deep. Pictures/visible.jpg is not counted.
        assertEquals(5, grid.getIntent().getIntExtra("size", -1));
        assertEquals(2, image_Scanner.folderImage.size());
        // The folder with 3 images comes first, and the label reads "Picture" even for counts
        // above one.
        assertEquals(Arrays.asList("3 Picture", "2 Picture"), counts(grid));

        // Tapping the second cell's image must open the folder screen with position 1, the cell's
        // index in the grid.
        cell(grid, 1).findViewById(R.id.image).performClick();
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(image_saif_FolderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));
    }

    @Test
    public void photoScanThatFindsNothingOpensAnEmptyGrid() throws Exception {
        file("Pictures/visible.jpg");
        // The first scan finds .cache/1.jpg. After it is deleted, a second scan must report 0,
        // which shows that results are rebuilt rather than kept from the earlier scan.
        File recovered = file(".cache/1.jpg");
        scan(R.id.recover_photos);
        recovered.delete();
        image_ListActivity grid = scan(R.id.recover_photos);
        assertEquals(0, grid.getIntent().getIntExtra("size", -1));
        assertEquals(0, recycler(grid).getAdapter().getItemCount());
    }

    @Test
    public void photoScanWalksMountedVolumesOnly() throws Exception {
        // Points the storage directory at a new temp folder so that volumes can be listed; only
        // AAAA-1111 is marked mounted.
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setStorageDirectory(storage);
        File card = storage.resolve("AAAA-1111").toFile();
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        write(new File(card, ".x/on_card.jpg"));
        // BBBB-2222 has no mounted state set, so getExternalMounts skips it and unmounted.jpg must
        // not appear.
        write(storage.resolve("BBBB-2222/.y/unmounted.jpg").toFile());

        scan(R.id.recover_photos);
        // A single key, the card's .x folder, shows that the primary storage (empty here) added
        // nothing and the unmounted volume was not walked.
        assertEquals(Arrays.asList(new File(card, ".x").getPath()),
                new ArrayList<>(image_Scanner.folderImage.keySet()));
    }

    @Test
    public void videoScanFromTheLauncherShowsVideoFolders() throws Exception {
        // .vids holds a.mp4, b.avi and c.jpg; the video scan counts only the first two, so the
        // folder shows 2.
        file(".vids/a.mp4");
        file(".vids/b.avi");
        file(".vids/c.jpg");
        file("Movies/visible.mp4");
        // The first scan finds .old/d.mp4, which is then deleted, so the second scan must drop the
        // .old folder entirely.
        File recovered = file(".old/d.mp4");
        scan(R.id.recover_videos);
        recovered.delete();
        image_ListActivity grid = scan(R.id.recover_videos);
        assertEquals(Arrays.asList("2 Picture"), counts(grid));
    }

    @Test
    public void gridSelectAllMarksEveryCellAndDeselectAllClearsThem() throws Exception {
        file(".a/1.jpg");
        file(".b/2.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);
        View bar = grid.findViewById(R.id.btn_layout);

        // Select all must mark every cell in every folder: the check mark is shown, the image is
        // tinted and the btn_layout action bar becomes visible.
        grid.findViewById(R.id.select_all_btn).performClick();
        for (int i = 0; i < 2; i++) {
            assertTrue(cell(grid, i).findViewById(R.id.check_img).isShown());
            assertEquals(TINT, ((ImageView) cell(grid, i).findViewById(R.id.image)).getColorFilter());
        }
        assertTrue(bar.isShown());

        grid.findViewById(R.id.deselect_all_btn).performClick();
        for (int i = 0; i < 2; i++) {
            assertFalse(cell(grid, i).findViewById(R.id.check_img).isShown());
        }
        assertFalse(bar.isShown());
    }

    @Test
    public void gridDeleteRemovesTheFilesOfEveryFolder() throws Exception {
        File[] files = {file(".a/1.jpg"), file(".a/2.jpg"), file(".b/3.jpg")};
        image_ListActivity grid = scan(R.id.recover_photos);
        grid.findViewById(R.id.select_all_btn).performClick();
        // With everything selected, delete must remove all three files across both folders, toast
        // the count and leave the grid empty.
        grid.findViewById(R.id.delete_btn).performClick();

        for (File f : files) {
            assertFalse(f.exists());
        }
        assertEquals("3 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recycler(grid).getAdapter().getItemCount());
        // Counts the media scanner broadcasts the application saw; one is expected per deleted
        // file, which is 3 here.
        long scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
        assertEquals(3, scans);
    }

    @Test
    public void gridRestoreCopiesEachFileAndCountsCopiesAndErrors() throws Exception {
        file(".a/1.jpg");
        file(".a/2.jpg");
        File gone = file(".b/3.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);
        // .b/3.jpg is deleted after the scan but is still listed, so copying it fails: the result
        // should be 2 copies and 1 error.
        gone.delete();
        grid.findViewById(R.id.select_all_btn).performClick();
        grid.findViewById(R.id.restore_btn).performClick();
        // The restore result is posted to the main looper, and idling runs it.
        idle();

        assertEquals(2, restoreDir.list().length);
        assertEquals("Restore 2 file(s) to " + image_Scanner.RESTORE_DIR + "\n    1 error(s)",
                ShadowToast.getTextOfLatestToast());
        assertFalse(grid.findViewById(R.id.btn_layout).isShown());
        // Zero open files in the restore folder means each copy closed its streams.
        assertEquals(0, openFilesIn(restoreDir));

        // The interstitial was used up, so the second restore starts at once.
        grid.findViewById(R.id.restore_btn).performClick();
        idle();
        // 4 entries means the second restore wrote the same two files under new names instead of
        // overwriting the first copies.
        assertEquals(4, restoreDir.list().length);
    }

    @Test
    public void folderScreenTogglesCellsAndSelectsAll() throws Exception {
        file(".a/1.jpg");
        file(".a/2.jpg");
        image_saif_FolderActivity folder = openFolder(scan(R.id.recover_photos));
        View bar = folder.findViewById(R.id.btn_layout);
        View check = cell(folder, 1).findViewById(R.id.check_img);

        // One tap checks and tints the cell and shows the bar; a second tap unchecks it and hides
        // the bar, since nothing stays selected.
        cell(folder, 1).findViewById(R.id.image).performClick();
        assertTrue(check.isShown());
        assertEquals(TINT, ((ImageView) cell(folder, 1).findViewById(R.id.image)).getColorFilter());
        assertTrue(bar.isShown());
        cell(folder, 1).findViewById(R.id.image).performClick();
        assertFalse(check.isShown());
        assertFalse(bar.isShown());

        folder.findViewById(R.id.select_all_btn).performClick();
        assertTrue(cell(folder, 0).findViewById(R.id.check_img).isShown());
        assertTrue(cell(folder, 1).findViewById(R.id.check_img).isShown());
        assertTrue(bar.isShown());
        folder.findViewById(R.id.deselect_all_btn).performClick();
        assertFalse(cell(folder, 0).findViewById(R.id.check_img).isShown());
        assertFalse(bar.isShown());
    }

    @Test
    public void emptyFolderScreenSaysNoImageFound() {
        // Gives the folder screen, with no scan and no intent extras, a single folder whose path
        // list is empty.
        image_ListActivity.image_path.add(new ArrayList<String>());
        image_ListActivity.folder.add("empty");
        Robolectric.buildActivity(image_saif_FolderActivity.class).setup();
        assertEquals("No image found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderDeleteRemovesTheSelectedFilesFromDiskScreenAndList() throws Exception {
        file(".a/1.jpg");
        file(".a/2.jpg");
        file(".a/3.jpg");
        image_saif_FolderActivity folder = openFolder(scan(R.id.recover_photos));
        // The paths are copied first because the screen removes deleted entries from this shared
        // list.
        ArrayList<String> paths = new ArrayList<>(image_ListActivity.image_path.get(0));
        // Cells 2 and 0 are selected out of order, leaving 1, so afterwards only paths.get(1) may
        // remain on disk, on screen and in image_path.
        cell(folder, 2).findViewById(R.id.image).performClick();
        cell(folder, 0).findViewById(R.id.image).performClick();
        folder.findViewById(R.id.delete_btn).performClick();

        assertFalse(new File(paths.get(0)).exists());
        assertTrue(new File(paths.get(1)).exists());
        assertFalse(new File(paths.get(2)).exists());
        assertEquals("2 file(s) deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, recycler(folder).getAdapter().getItemCount());
        assertEquals(Arrays.asList(paths.get(1)), image_ListActivity.image_path.get(0));
    }

    @Test
    public void folderRestoreCopiesEachSelectedFileThroughTheInterstitial() throws Exception {
        file(".a/1.jpg");
        file(".a/2.jpg");
        file(".a/3.jpg");
        image_saif_FolderActivity folder = openFolder(scan(R.id.recover_photos));
        folder.findViewById(R.id.select_all_btn).performClick();
        // Restore here goes through the interstitial, which the ad stub loads at once and
        // dismisses as soon as it is shown.
        folder.findViewById(R.id.restore_btn).performClick();
        idle();

        assertEquals(3, restoreDir.list().length);
        // Unlike the grid's restore toast, this one gives no count and starts with a space.
        assertEquals(" Images Restored to " + image_Scanner.RESTORE_DIR, ShadowToast.getTextOfLatestToast());
        assertFalse(folder.findViewById(R.id.btn_layout).isShown());
        assertFalse(cell(folder, 0).findViewById(R.id.check_img).isShown());
        assertEquals(0, openFilesIn(restoreDir));

        // The first interstitial has been shown, yet a second restore must still copy all three
        // files, for 6 in total.
        folder.findViewById(R.id.select_all_btn).performClick();
        folder.findViewById(R.id.restore_btn).performClick();
        idle();
        assertEquals(6, restoreDir.list().length);
    }

    @Test
    public void folderBackReportsDeletedPathsToTheGrid() throws Exception {
        file(".a/1.jpg");
        file(".a/2.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);
        image_saif_FolderActivity folder = openFolder(grid);
        String path = image_ListActivity.image_path.get(0).get(0);
        cell(folder, 0).findViewById(R.id.image).performClick();
        folder.findViewById(R.id.delete_btn).performClick();
        // Back on the folder screen must hand the deleted path to the grid; after idling, the path
        // is read from the grid's private deleted_images field.
        folder.onBackPressed();
        idle();

        assertEquals(Arrays.asList(path), ReflectionHelpers.getField(grid, "deleted_images"));
    }

    @Test
    public void adsLoadOnBothScreensOnlyWhileIsadsReadsYes() throws Exception {
        file(".a/1.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);
        // isAdLoaded is private and is read by reflection. Since isads is unset, getPreferences
        // reads "yes", so both screens load ads.
        assertTrue(ReflectionHelpers.<Boolean>getField(grid, "isAdLoaded"));
        assertTrue(ReflectionHelpers.<Boolean>getField(openFolder(grid), "isAdLoaded"));

        // With isads set to "no", a fresh grid and folder screen must load no ads.
        setAds("no");
        grid = scan(R.id.recover_photos);
        assertFalse(ReflectionHelpers.<Boolean>getField(grid, "isAdLoaded"));
        assertFalse(ReflectionHelpers.<Boolean>getField(openFolder(grid), "isAdLoaded"));
    }

    @Test
    public void premiumDialogNotNowStaysAndBuyOpensThePurchaseScreen() throws Exception {
        file(".a/1.jpg");
        image_ListActivity grid = scan(R.id.recover_photos);
        // The same dialog checks run on the folder screen first and then on the grid.
        Activity[] screens = {openFolder(grid), grid};
        for (Activity screen : screens) {
            ReflectionHelpers.callInstanceMethod(screen, "showmydialogue");
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("Get Premium !", dialog.getTitleView().getText().toString());
            // POSITIVE is the "not now" choice: it starts nothing and leaves the screen open.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());

            ReflectionHelpers.callInstanceMethod(screen, "showmydialogue");
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertEquals(saif_Splash_Screen_Pro.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void sizesUseBinaryUnits() {
        // 150L << 20 is 150 × 1024² bytes and 2L << 30 is 2 × 1024³; 1536 / 1024 gives 1.5. The
        // expected texts give one decimal for KB and GB, none for MB, and plain bytes below 1024,
        // and both scanners must agree.
        long[] sizes = {512, 1536, 150L << 20, 2L << 30};
        String[] texts = {"512 B", "1.5 KB", "150 MB", "2.0 GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], image_Scanner.convertStorage(sizes[i]));
            assertEquals(texts[i], image_saif_VideoScanner.convertStorage(sizes[i]));
        }
    }

    /** Starts the launcher's MAIN/LAUNCHER activity, taps a scan button and opens the grid it starts. */
    private image_ListActivity scan(int button) throws Exception {
        Activity launcher = LaunchExample.startLauncher();
        launcher.findViewById(button).performClick();
        idle();
        // Robolectric only records the intent a scan starts, so the grid is built from that intent
        // and set up by hand.
        return Robolectric.buildActivity(image_ListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private image_saif_FolderActivity openFolder(image_ListActivity grid) {
        // Taps the first folder's image, then builds the folder screen from the intent the grid
        // recorded.
        cell(grid, 0).findViewById(R.id.image).performClick();
        return Robolectric.buildActivity(image_saif_FolderActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView recycler(Activity screen) {
        return screen.findViewById(R.id.recyclerview);
    }

    private static View cell(Activity screen, int position) {
        // Idling first applies adapter updates that were posted. Measuring and laying out at
        // 480×1600 then creates the visible children; without that pass findViewByPosition returns
        // null, as it also does for a position that falls outside that area.
        idle();
        RecyclerView recycler = recycler(screen);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private static ArrayList<String> counts(Activity screen) {
        ArrayList<String> counts = new ArrayList<>();
        for (int i = 0; i < recycler(screen).getAdapter().getItemCount(); i++) {
            // Reads each cell's folder_count label in adapter order.
            counts.add(((TextView) cell(screen, i).findViewById(R.id.folder_count)).getText().toString());
        }
        return counts;
    }

    private static void setAds(String value) {
        // commit() stores the value before returning, so the next screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("isads", value).commit();
    }

    private static void idle() {
        // Runs every task already posted to the paused main looper, such as the scan result or the
        // restore toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many of this process's open files lie in dir, read from Linux's /proc/self/fd. */
    private static long openFilesIn(File dir) throws IOException {
        // The trailing separator stops a sibling folder whose name begins the same way from
        // matching.
        String prefix = dir.getCanonicalPath() + File.separator;
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    // Each entry in /proc/self/fd is a symlink to an open file. A descriptor
                    // closed during the listing throws, and the empty string it maps to never
                    // matches the prefix.
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException e) {
                    return "";
                }
            }).filter(target -> target.startsWith(prefix)).count();
        }
    }

    private static File file(String path) throws IOException {
        // Paths are relative to the external storage root that Robolectric provides.
        return write(new File(Environment.getExternalStorageDirectory(), path));
    }

    private static File write(File file) throws IOException {
        // Creates any missing parents, then writes the file's own name as its content, so no file
        // is empty.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
        return file;
    }
}
