/*
 * Walks every storage root from image_Utils.getExternalMounts depth first, using an explicit
 * stack. It collects .mp4, .wmv, .flv and .avi files that sit in directories whose path contains
 * "/.". Matches are grouped per directory in the static folderImage map, added to thumbnail_list,
 * and counted along with their total size. A progress update follows each directory that has any
 * matches. A progress dialog covers the scan, and when it ends image_ListActivity is started with
 * the count and caller 0.
 */
package saif.com.recoveryimages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Stack;

/**
 * Each progress value is the whole folderImage map. The activity passed in hosts the dialog and
 * starts the next screen.
 */
public class image_saif_VideoScanner extends AsyncTask<Void,HashMap<String,ArrayList<String>>, Void > {
    private Activity activity;
    GridView listView;

    private ProgressDialog dialog;
    private ArrayList<String> thumbnail_list=new ArrayList<>();
    private ArrayList<String> deleted_images=new ArrayList<>();

    /**
     * These lists are static, so they are shared by all instances. Each scan empties folderImage
     * first, so it holds no entries from earlier scans.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static ArrayList<String> folder = new ArrayList<>();
    public static ArrayList<ArrayList<String>> image_path = new ArrayList<>();

    int count=0;
    long total_size=0;

    public image_saif_VideoScanner(Activity activity){
        this.activity=activity;
        count=0;
    }

    public image_saif_VideoScanner(Activity activity,GridView listView){
        this.activity=activity;
        this.listView=listView;
        count=0;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before the
        // scan starts.
        dialog=new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("Searching for deleted Videos please wait..");


        dialog.show();
        folderImage.clear();
        super.onPreExecute();

    }
    @Override
    protected Void doInBackground(Void... params) {
        // A stack gives depth-first order: the last directory pushed is the next one scanned.
        Stack<String> dirlist=new Stack<>();


        HashSet<String> externalSet = image_Utils.getExternalMounts();
        // Only the entries directly under each mount are pushed. A root itself is never listed, so
        // files lying directly in a root are not examined.
        if (externalSet != null && externalSet.size() > 0) {
            for (String path : externalSet) {
                File rootDir = new File(path);
                File[] flist = rootDir.listFiles();
                if (flist != null && flist.length >= 1) {
                    for (File f : flist) {
                        dirlist.push(f.getAbsolutePath());
                    }
                }
            }
        }




        while (!dirlist.isEmpty()){
            String dirpath=dirlist.pop();
            File dir=new File(dirpath);
            // Plain files pushed from the roots are skipped here.
            if(!dir.isFile())
            {

                File[] listFile = dir.listFiles();

                if(listFile != null && listFile.length >= 1)
                {
                    ArrayList<String> list = new ArrayList<>();
                    for (File file :
                            listFile) {
                        if (file.isDirectory())
                        {

                            dirlist.push(file.getAbsolutePath());

                        }
                        else
                        {
                            try {
                                // only videos inside hidden directories count, in any letter case
                                String name = file.getName().toLowerCase(Locale.ROOT);
                                // dirpath is the directory being listed, so a file counts when any
                                // directory on its path starts with a dot, as in
                                // /storage/x/.thumbs/a.mp4.
                                if(dirpath.contains("/."))

                                    if (name.endsWith(".mp4")||
                                            name.endsWith(".wmv")||
                                            name.endsWith(".flv")||
                                            name.endsWith(".avi"))
                                    {
                                        thumbnail_list.add(file.getAbsolutePath());
                                        list.add(file.getAbsolutePath());
                                        // Byte lengths are summed for convertStorage in the
                                        // progress log.
                                        total_size+=file.length();
                                        count++;
                                        Log.e("size",list.size()+"");
                                        Log.e("Restore Video",file.getName());
                                    }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (list.size() > 0)
                    {
                        // Keyed by directory path, so each directory appears once per scan and
                        // holds only the matches directly inside it.
                        folderImage.put(dirpath,list);
                        publishProgress(folderImage);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(HashMap<String,ArrayList<String>>... values) {
        super.onProgressUpdate(values);

        // Only logs the running count and size; nothing on screen changes.
        if(count!=0){

            Log.e("detect",count+" Video (" + convertStorage(total_size)+")");
        }
        else{
            Log.e("no Video ","found");
        }


    }

    @Override protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(dialog.isShowing())
            dialog.dismiss();
        Log.e("size",thumbnail_list.size()+"");
        if(thumbnail_list.size()!=0 ){

            // Sorts full paths in descending string order.
            Collections.sort(thumbnail_list, Collections.reverseOrder());

        }

        // Only the count and caller 0 go in the Intent; the found paths are not passed.
        Intent i=new Intent(activity,image_ListActivity.class);
        i.putExtra("size",count);
        i.putExtra("caller",0);
        activity.startActivity(i);
    }




    /**
     * Divides by powers of 1024 and uses the largest unit the size reaches, dropping the decimal
     * above 100. For example, 5242880 gives 5.0 MB, 157286400 gives 150 MB and 512 gives 512 B.
     * The decimal mark follows the default locale.
     */
    public static String convertStorage(long size) {
        long KB = 1024;
        long MB = (1024 * KB);
        long GB = (1024 * MB);

        if (size >= GB) {
            return String.format("%.1f GB", (float) size / GB);
        }
        if (size >= MB) {
            float value = (float) size / MB;
            return String.format(value > 100 ? "%.0f MB" : "%.1f MB", value);
        }
        if (size >= KB) {
            float value = (float) size / KB;
            return String.format(value > 100 ? "%.0f KB" : "%.1f KB", value);
        }
        return String.format("%d B", size);
    }



    class NoOpClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

        }
    }

}
