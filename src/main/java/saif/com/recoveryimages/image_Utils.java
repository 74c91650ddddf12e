/*
 * Gives the scanners two static helpers: where to look and what counts as an image.
 * getExternalMounts collects storage root paths into a HashSet, so a path added twice is kept
 * once. isImageFile judges by file name suffix alone and never reads file content.
 */
package saif.com.recoveryimages;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class image_Utils {

    /**
     * The storage roots to scan: the primary external storage and every other volume under the
     * device's storage directory that is mounted.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> mounts = new HashSet<String>();
        mounts.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Environment.getStorageDirectory exists only from API 30 (R), so older devices scan only
        // the primary root. listFiles also returns null when the directory cannot be read, which
        // the null check below covers.
        File[] volumes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.getStorageDirectory().listFiles() : null;
        if (volumes != null) {
            for (File volume : volumes) {
                // Volumes that are not mounted are skipped; photoScanWalksMountedVolumesOnly
                // checks that a file on such a volume is never listed.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volume))) {
                    mounts.add(volume.getAbsolutePath());
                }
            }
        }
        return mounts;
    }

    /**
     * True for .jpg, .jpeg, .png, .gif, .bmp and .webp, in any letter case.
     */
    public static boolean isImageFile(File file) {
        // Locale.ROOT keeps lowercasing independent of the device language, so "2.PNG" becomes
        // "2.png" and matches.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }
}
