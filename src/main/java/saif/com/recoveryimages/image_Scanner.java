/*
 * Scans every external storage mount in the background for images inside hidden directories and
 * groups them by directory in the static folderImage map. The walk is depth-first over an explicit
 * stack that starts from the top-level entries of each mount from image_Utils.getExternalMounts. A
 * file counts only when image_Utils.isImageFile accepts it and its directory path contains "/.".
 * onPreExecute shows a progress dialog and empties the map; onPostExecute dismisses it and opens
 * image_ListActivity with the image count as "size".
 */
package saif.com.recoveryimages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class image_Scanner extends AsyncTask<Void, HashMap<String,ArrayList<String>>, Void>{
    /** The visible folder that restored copies go to; it ends with a separator. */
    public static final String RESTORE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RestoredImages/";
    /**
     * Static, so it outlives the task. Each scan empties it first, so a rescan lists only what is
     * still there.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<String,ArrayList<String>>();
    public static ArrayList<String>  folder= new ArrayList<String>();
    public static ArrayList<ArrayList<String>>  image_path = new ArrayList<>();
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private ArrayList<String> deleted_images = new ArrayList<String>();
    GridView listView;
    private Activity activity;
    private ProgressDialog dialog;

    /**
     * Both values are raised on the worker thread and read by onProgressUpdate for the log line.
     */
    int count = 0;
    long total_size = 0;

    public image_Scanner(Activity activity) {
        this.activity = activity;
        count = 0;

    }

    public image_Scanner(Activity activity, GridView listView) {
        this.activity = activity;
        this.listView = listView;
        count = 0;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("Searching images...");
        dialog.show();
        // Emptied on the UI thread before the worker starts, so each scan's map holds only its own
        // results.
        folderImage.clear();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Stack<String> dirs = new Stack<String>();
        HashSet<String> mExternalStorages = image_Utils.getExternalMounts();
        // With no mounts the stack stays empty, no images are found and the list activity still
        // opens with a count of 0.
        if (mExternalStorages != null && mExternalStorages.size() > 0) {
            for (String path : mExternalStorages) {
                File root = new File(path);
                File[] files = root.listFiles();

                // listFiles returns null for an unreadable directory, which is skipped here and in
                // the loop below.
                if (files != null && files.length >= 1) {
                    for (File file : files) {
                        dirs.push(file.getAbsolutePath());
                    }
                }
            }
        }



        // Walk all directories; only images inside hidden ("/.") paths are collected
        while (!dirs.isEmpty()) {
            String currentpath = dirs.pop();
            File dir = new File(currentpath);
            // Plain files pushed from a mount's top level are dropped here.
            if (dir.isFile()) {
                continue;
            }
            File[] files = dir.listFiles();
            if (files != null && files.length >= 1) {
                ArrayList<String> image_list = new ArrayList<String>();

                for (File file : files)
                {
                    if (file.isDirectory()) {
                        dirs.push(file.getAbsolutePath());
                    } else {
                        // The check covers the whole path, so images in any directory below a
                        // hidden one also count, for example "/storage/x/.cache/a/b".
                        if (currentpath.contains("/.")) {
                            if (image_Utils.isImageFile(file)) {
                                Log.e("currentpath", "" + currentpath);
                                Log.e("currentpath2", "" + file.getAbsolutePath());
                                thumbnail_list.add(file.getAbsolutePath());
                                image_list.add(file.getAbsolutePath());
                                total_size += file.length();
                                count++;

                                Log.e("size",""+image_list.size());
                            }
                        }
                    }
                }
                // Only directories with at least one image become map keys, keyed by the directory
                // path.
                if (image_list.size() > 0) {
                    folderImage.put(currentpath, image_list);
                    // The published map is not read; onProgressUpdate only logs the running count
                    // and total size.
                    publishProgress(folderImage);
                }

            }
        }
        return null;

    }

    @Override
    protected void onProgressUpdate(HashMap<String,ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (count !=0) {
            Log.e("detect", "" + count + " Picture (" + convertStorage(total_size) + ")");
        }
        else
            Log.e("no image ","found");

    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.e("size",""+thumbnail_list.size());
        Collections.sort(thumbnail_list, Collections.<String>reverseOrder());
        Intent intent = new Intent(activity, image_ListActivity.class);
        intent.putExtra("size",count);
        activity.startActivity(intent);

    }

    /**
     * Uses 1024-based units. For example, 1536 bytes gives 1.5, so "1.5 KB". 157286400 bytes gives
     * 150, which is above 100, so the result is "150 MB" with no decimal.
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = (kb * 1024);
        long gb = (mb * 1024);

        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        }
        if (size >= mb) {
            float f = (float) size / mb;
            return String.format((f > 100) ? "%.0f MB" : "%.1f MB", f);
        }
        if (size >= kb) {
            float f = (float) size / kb;
            return String.format((f > 100) ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format("%d B", size);
        }
    }


    /**
     * Click handler that does nothing when clicked.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }

    }




}
