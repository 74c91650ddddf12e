/*
 * Shows one thumbnail cell per scanned folder and lets the user delete or restore the files of
 * every listed folder at once. On each onResume it takes the folder map from one scanner's static
 * field, keeps the non-empty lists, sorts them largest first and strips paths reported through the
 * "Deleted Paths" local broadcast. It then records each list's first path as the thumbnail and
 * that path's file name in the static folder list. The adapter reads image_path and thumbnail_list
 * by the same cell position. Restore copies every listed file into image_Scanner.RESTORE_DIR on a
 * background task, after an interstitial ad when one has loaded.
 */
package saif.com.recoveryimages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import saif.com.recoveryimages.Activitics.all_ads;
import saif.com.recoveryimages.Activitics.saif_Splash_Screen_Pro;

/**
 * Grid of one thumbnail per folder found by the scan, in two staggered columns, with select-all,
 * delete and restore. Its lists are rebuilt from image_Scanner.folderImage on every onResume, or
 * from image_saif_VideoScanner.folderImage when the video scan opened it with "caller".
 */
public class image_ListActivity extends all_ads {
    private LinearLayout btn_layout;
    private LinearLayout select_all_btn;
    private LinearLayout deselect_all_btn;
    private LinearLayout back_btn;
    private LinearLayout loading_layout;
    private LinearLayout delete_btn;
    private LinearLayout restore_btn;
    private String selected_folder;
    private Toolbar toolbar;
    /**
     * Both counters are reset at the start of each RestoreBackground run, written on its worker
     * thread and read by onPostExecute for the summary toast.
     */
    private int count_copied = 0;
    private int count_error = 0;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Grows with every broadcast for the whole life of the activity and is never cleared, so each
     * onResume strips all paths reported so far.
     */
    private ArrayList<String> deleted_images = new ArrayList<String>();
    public static ArrayList<String> folder = new ArrayList<String>();
    /**
     * Static. It holds the very list objects stored in the scanner's map, so removing deleted
     * paths here also removes them from that map. Grid position n is image_path.get(n).
     */
    public static ArrayList<ArrayList<String>>  image_path = new ArrayList<>();
    private ArrayList<String> image_full_list = new ArrayList<String>();
    /**
     * Points at one scanner's static map rather than a copy.
     */
    private HashMap<String, ArrayList<String>> folderImage = new HashMap<String, ArrayList<String>>();
    /**
     * Reset to 0 on every resume; the adapter applies the count text and selection styling only
     * while it is 0.
     */
    private int position_a = 0;
    private int progress = 0;
    /**
     * Registered in onResume for the "Deleted Paths" action and unregistered in onDestroy; each
     * intent adds its "Deleted List" extra to deleted_images.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deleted_images.addAll(intent.getStringArrayListExtra("Deleted List"));
        }
    };
    private RelativeLayout layout_ads_main_screen;
    private RecyclerView recyclerView;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    /**
     * Select-all flag. While it is true the adapter tints every cell and shows its check mark.
     */
    private boolean selected = false;
    private int size = 0;
    private ArrayList<String> thumbnail_list = new ArrayList<String>();
    private InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    /**
     * Read by the restore click to decide whether the ad is shown before the restore or the
     * restore starts at once.
     */
    private boolean isAdLoaded = false;
    int loadScreen = 0;
    boolean isads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list_activity);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);
        btn_layout = findViewById(R.id.btn_layout);
        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();


        // The delete and restore buttons stay hidden until select-all is pressed.
        btn_layout.setVisibility(View.GONE);

    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    private void loadBanner() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_ad_banner_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {

        // Ads are requested only when the value read for "isads" equals "yes".
        if (getPreferences("isads", image_ListActivity.this).equals("yes"))

        {
            loadInterstitialfb();
            loadBanner();
        }
        position_a = 0;
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Deleted Paths"));
        Intent intent = getIntent();
        size = intent.getIntExtra("size", 0);
        // Only the presence of "caller" matters, not its value; without it the image scan's map is
        // used.
        folderImage = intent.hasExtra("caller") ? image_saif_VideoScanner.folderImage : image_Scanner.folderImage;
        // All three lists are cleared so that repeated resumes rebuild them instead of appending
        // duplicates.
        folder.clear();
        image_path.clear();
        Iterator<String> folder_path_i = folderImage.keySet().iterator();
        thumbnail_list.clear();
        while (folder_path_i.hasNext()) {
            String folder_path = folder_path_i.next();
            // Folders with no paths left get no cell.
            if (folderImage.get(folder_path).size() > 0) {
                image_path.add(folderImage.get(folder_path));
            }
        }
        // Largest folders first
        Collections.sort(image_path, new Comparator<ArrayList<String>>() {
            @Override
            public int compare(ArrayList<String> first, ArrayList<String> second) {
                // Descending by size, for example lists of 3 and 7 give 7 - 3 = 4 > 0, so the
                // 7-item list comes first.
                return second.size() - first.size();
            }
        });
        Iterator<ArrayList<String>> images = image_path.iterator();
        while (images.hasNext()) {
            ArrayList<String> path = images.next();
            try {
                Iterator<String> deleted_image_i = deleted_images.iterator();
                while (deleted_image_i.hasNext()) {
                    // Removal is by value, so a deleted path that is not in this folder leaves the
                    // list unchanged.
                    path.remove(deleted_image_i.next());

                }
                // A folder emptied by the removal above gets no thumbnail and no name.
                if (path.size() > 0) {
                    String s = path.get(0);
                    thumbnail_list.add(s);
                    String[] parts = s.split("/");
                    // Keeps the last path segment, for example "/storage/x/.t/a.jpg" splits to
                    // last part "a.jpg" of length 5, so the substring from length - 5 is "a.jpg".
                    folder.add(s.substring(s.length() - parts[parts.length - 1].length()));
                }
            } catch (Exception e) {

            }
        }
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter keeps this list object, so clearing thumbnail_list later empties the grid
        // after a notify.
        rec_adapter = new SimpleStringRecyclerViewAdapter(this, thumbnail_list);
        recyclerView.setAdapter(rec_adapter);
        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and shows the buttons; delete and restore act on every listed
                // folder whether or not select-all was pressed.
                selected = true;
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.VISIBLE);
            }
        });
        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = false;
                rec_adapter.notifyDataSetChanged();
                btn_layout.setVisibility(View.GONE);
            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAll();
            }
        });
        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad the restore starts from onInterstitialDismissed; otherwise it
                // runs straight away.
                if(isAdLoaded){
                    interstitialAd.show();
                }
                else {
                    new RestoreBackground().execute();
                }
            }
        });
}
 catch (Exception e)
{

}

    }

    /**
     * isAdLoaded becomes true only after onAdLoaded. It is false while this new ad loads, and goes
     * back to false on onError and once the ad is dismissed, since a shown ad cannot show again.
     */
    private void loadInterstitialfb() {
        isAdLoaded = false;

        // Each call replaces the previous ad object, so only the latest one can set the flag.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                isAdLoaded = false;
                // The restore starts only after the ad closes, so it never runs while the ad
                // covers the screen.
                new RestoreBackground().execute();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                isAdLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Loading is asynchronous; the flag changes only through the listener callbacks above.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());
    }
    /**
     * Deletes the files of every list in image_path. It then empties all three shared lists, so
     * the grid shows no cells afterwards.
     */
    private void deleteAll() {
        Iterator<ArrayList<String>> i_a = image_path.iterator();
        int single = 0;
            while (i_a.hasNext()) {
                Iterator<String> i_list = i_a.next().iterator();
                while (i_list.hasNext()) {
                    File f = new File(i_list.next());
                    // The result of delete is ignored, so single counts every path tried, not only
                    // the removals that succeeded.
                    f.delete();
                    // Asks the media scanner to re-read the path so that media indexes can drop
                    // the removed file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(f)));
                    single++;
                }
            }

        folder.clear();
        image_path.clear();
        thumbnail_list.clear();
        Toast.makeText(this, single + " file(s) deleted", Toast.LENGTH_SHORT).show();
        rec_adapter.notifyDataSetChanged();
    }

    /**
     * A directory is copied recursively through copyDirectory; anything else is copied as one
     * file.
     */
    public void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private void copyDirectory(File src, File dst) throws IOException {
        if (!dst.exists()) {
            // mkdir creates only the last level, so the parent of dst must already exist.
            dst.mkdir();
        }
        for (String file : src.list()) {
            File srcFile = new File(src, file);
            File dstFile = new File(dst, file);
            copy(srcFile, dstFile);
        }
    }

    private void copyFile(File src, File dst) throws IOException {
        // Both streams are closed however the copy ends; a failure goes to the caller.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            // Copies in 1 KB chunks; read returns -1 at the end of the stream, which stops the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Runs only after every byte is written, so the media scanner sees the finished copy.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(dst)));
        }
    }

    /**
     * "Not now" only writes a log line; "Buy" opens saif_Splash_Screen_Pro and finishes this
     * activity.
     */
    public void showmydialogue() {
        new MaterialStyledDialog.Builder(this)
                .setTitle("Get Premium !")
                .setStyle(Style.HEADER_WITH_TITLE)
                .setDescription("You are in Trial Period Make Purchase and enjoy all Features?\n \n No Ads \n Quickly Recover Images\n Save and Backup\n Keep Orignal Image Quality")
                .setPositiveText("Not now")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d("MaterialStyledDialogs", "Do something!");
                    }
                })
                .setNegativeText("Buy")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        startActivity(new Intent(image_ListActivity.this, saif_Splash_Screen_Pro.class));
                        finish();
                    }
                })

                .show();
    }


    private void showGBannerAds(ViewGroup adContainer)
    {
    }

    /**
     * Copies every file of every folder list into RESTORE_DIR under a new name, counting successes
     * and failures, then reports both in a toast on the UI thread.
     */
    private class RestoreBackground extends AsyncTask<Void, Void, Void> {
        // Copied on the UI thread when the task is made, so onResume rebuilding image_path cannot
        // change the list while the loop reads it.
        private final ArrayList<ArrayList<String>> restore_path = new ArrayList<>(image_path);

        @Override
        protected Void doInBackground(Void... voids) {
            count_copied = 0;
            count_error = 0;
            for (int i = 0 ; i < restore_path.size(); i++) {
                ArrayList<String> image_file= restore_path.get(i);
                for (int j = 0; j < (image_file.size()); j++) {
                    File src = new File(image_file.get(j));
                    File backupDir = new File(image_Scanner.RESTORE_DIR);
                    // The check runs for every file, so the directory is created again if it
                    // disappears during the run.
                    if (!backupDir.exists())
                        backupDir.mkdirs();

                    // The name is RESTORE_DIR followed directly by the current millis, the file's
                    // indices and ".jpg", so copies made within one millisecond keep apart.
                    // RESTORE_DIR must end with a separator for the file to land inside that
                    // directory.
                    File dst = new File(image_Scanner.RESTORE_DIR + System.currentTimeMillis() + "_" + i + "_" + j + ".jpg");

                    try {
                        // A failed copy only raises count_error; the loop goes on with the next
                        // file.
                        copy(src, dst);
                        count_copied++;
                    }catch (Exception e)
                    {
                        count_error++;
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For example, 5 copies and 1 failure give "Restore 5 file(s) to " followed by
            // RESTORE_DIR, a line break, spaces and "1 error(s)".
            Toast.makeText(image_ListActivity.this, String.format("Restore %1$s file(s) to %2$s error(s)", count_copied, image_Scanner.RESTORE_DIR + "\n    " + count_error), Toast.LENGTH_SHORT).show();
            // Hides the action buttons again, although selected keeps its value.
            btn_layout.setVisibility(View.GONE);
            rec_adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Builds a cell for each thumbnail path; the count text and the click target come from
     * image_path at the same position.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<String> mValues;
        private final Context mContext;

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            mValues = items;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            // A null list gives a count of 0 instead of an exception.
            try {
                return mValues.size();
            }catch (NullPointerException e)
            {
               return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Count text and selection styling are applied only when the folder's list is not
            // empty and position_a is 0.
            if (image_path.get(position).size() != 0) {
                if (position_a == 0) {
                    viewHolder.countTextView.setText(image_path.get(position).size() + " Picture");
                    if (selected) {
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        // A translucent tint marks selected cells; the fully transparent filter
                        // below removes it again.
                        viewHolder.mImageView.setColorFilter(Color.argb(65, 64, 66, 1));
                    } else {
                        viewHolder.check_img.setVisibility(View.GONE);
                        viewHolder.mImageView.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            }

            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                try {
                    Intent intent = new Intent(image_ListActivity.this, image_saif_FolderActivity.class);
                    // The folder is opened with its grid position only when its list still has
                    // paths.
                    if (image_path.get(position).size() != 0) {
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }catch (Exception e)
                {

                }

            }
        });
            // Loads the folder's first image path into the cell, showing the app logo until it is
            // ready.
            Glide
                    .with(viewHolder.mImageView.getContext())
                    .load(mValues.get(position))
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(viewHolder.mImageView);
            // Sets the count text again for every cell, whatever the state of the checks above.
            viewHolder.countTextView.setText(image_path.get(position).size() + " Picture");


    }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_item_image, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        public class ViewHolder extends  RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView countTextView;
            public final ImageView check_img;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);
                countTextView = view.findViewById(R.id.folder_count);
                check_img = view.findViewById(R.id.check_img);
                // The check mark starts hidden; onBindViewHolder shows it while selected is true.
                check_img.setVisibility(View.GONE);

            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

}
