/*
 * Shows the images of one folder, chosen by the "position" extra, in a two-column staggered grid.
 * Taps toggle a check flag on each item and fill the shared selection lists selected_path and
 * selected_position. Delete removes the selected files from disk, from the shared folder list and
 * from the grid. Restore copies them into image_Scanner.RESTORE_DIR on a background task, which
 * starts at once or after an interstitial ad is dismissed. When the user goes back, the deleted
 * paths and the folder name are broadcast locally so the caller can update its own lists.
 */
package saif.com.recoveryimages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import saif.com.recoveryimages.Activitics.all_ads;
import saif.com.recoveryimages.Activitics.saif_Splash_Screen_Pro;

/**
 * Selection state lives in three places: the check flags on the ImageObjects in images, the paths
 * in selected_path and the grid positions in selected_position. The select, deselect, tap, delete
 * and restore handlers below each update all three together.
 */
public class image_saif_FolderActivity extends all_ads {
    private Toolbar toolbar;
    private LinearLayout delete_btn, restore_btn,back_btn;
    private LinearLayout btn_layout;
    private LinearLayout select_all_btn , deselect_all_btn;
    private LinearLayout loading_layout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Read only in onBackPressed.
     */
    private boolean clicked=false;
    private int count_copied=0,count_error=0;
    /**
     * Assigned in onCreate to the list held in image_ListActivity.image_path, not to a copy, so
     * deleteAll's removals also show in that shared list.
     */
    private ArrayList<String> folder=new ArrayList<>();
    private int folder_size=0;
    private SimpleStringRecyclerViewAdapter rec_adapter;
    private String folder_name;
    /**
     * Built in the same order as folder, and the adapter is given this same list object.
     */
    private ArrayList<ImageObject> images = new ArrayList<>();
    private int progress=0;
    /**
     * Grows with every deleted path across all deletes on this screen and is not cleared here.
     * onBackPressed sends it to the caller.
     */
    private ArrayList<String> saved_selected_path=new ArrayList<>();
    private ArrayList<String> selected_path=new ArrayList<>();
    private ArrayList<Integer> selected_position=new ArrayList<>();
    private InterstitialAd interstitialAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Set true by onAdLoaded and false on error or dismissal. The restore button uses it to choose
     * between showing the ad and restoring at once.
     */
    private boolean isAdLoaded = false;
    boolean isads;
    int loadScreen = 0;


    @Override public void onBackPressed(){

        if(!clicked){
            selected_path.clear();
        }


        // Sent through LocalBroadcastManager with the action "Deleted Paths", so only receivers
        // registered in this app for that action get the list and the folder name.
        Intent intent=new Intent("Deleted Paths");
        intent.putExtra("Deleted List",saved_selected_path);
        intent.putExtra("folder_name",folder_name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        finish();
        super.onBackPressed();
    }
    private final String TAG = image_saif_FolderActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_folder_activity);

        // The interstitial is requested only when the stored "isads" value is exactly "yes".
        // Otherwise isAdLoaded stays false and restore always runs at once.
        String ads = getPreferences("isads",this);
        if(ads.equals("yes"))
        {
            loadInterstitialfb();
        }

        delete_btn = findViewById(R.id.delete_btn);
        restore_btn = findViewById(R.id.restore_btn);
        btn_layout = findViewById(R.id.btn_layout);
        btn_layout.setVisibility(View.GONE);
        select_all_btn = findViewById(R.id.select_all_btn);
        deselect_all_btn = findViewById(R.id.deselect_all_btn);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        Intent i=getIntent();
        // A missing extra gives 0, the first folder. The same index picks both the path list and
        // the folder name below.
        int position=i.getIntExtra("position",0);

        folder = image_ListActivity.image_path.get(position);
        for(String path : folder) {
            ImageObject imageObject=new ImageObject(path,false);
            images.add(imageObject);
        }

        folder_name=image_ListActivity.folder.get(position);

        rec_adapter = new SimpleStringRecyclerViewAdapter(this,images);
        folder_size=images.size();

        // An empty folder still gets an adapter, so the grid simply shows no cells.
        if(images.size()==0){
            Toast.makeText(image_saif_FolderActivity.this,"No image found!",Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(rec_adapter);

        select_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both lists are cleared first so that select-all over an existing selection adds
                // no duplicates. Afterwards they hold every item in grid order; for example, three
                // images give positions 0, 1 and 2.
                selected_path.clear();
                selected_position.clear();
                for(int i=0;i<images.size();i++){
                    images.get(i).setCheck(true);
                    selected_path.add(images.get(i).getPath());
                    selected_position.add(i);
                }

                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.VISIBLE);
            }
        });

        deselect_all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected after this, so the delete/restore bar is hidden.
                selected_path.clear();
                selected_position.clear();
                for(int i=0;i<images.size();i++){
                    images.get(i).setCheck(false);
                }

                rec_adapter.setItems(images);
                btn_layout.setVisibility(View.GONE);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });

        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdLoaded) {
                    // the restore starts once the ad is dismissed; a shown ad cannot show again
                    interstitialAd.show();
                } else {
                    // A new task is made on each tap, because an AsyncTask instance can run only
                    // once.
                    new RestoreBackground().execute();
                }
            }
        });
    }



    /**
     * Copies every snapshotted path off the UI thread. Then, on the UI thread, it reports the
     * target folder and clears the whole selection.
     */
    private class RestoreBackground extends AsyncTask<Void,Void,Void>{
        // Copied on the UI thread when the task is made, so taps during the restore cannot change
        // the list while the loop reads it.
        private final ArrayList<String> restore_path = new ArrayList<>(selected_path);

        @Override
        protected Void doInBackground(Void... voids) {

            // Works on selected_path as it was when the task was made; onPostExecute clears it
            // afterwards.
            for (int i=0;i<restore_path.size();i++){


                File srcFile = new File(restore_path.get(i));

                // mkdirs also creates any missing parent directories. The check is repeated for
                // each file.
                File created = new File(image_Scanner.RESTORE_DIR);
                if (!created.exists()) {
                    created.mkdirs();
                }

                // RESTORE_DIR is joined without a separator, so the copy lands inside it only if
                // it ends with one. Every copy gets its own time-based .jpg name, the millis and
                // its index, whatever the source name was.
                File destFile = new File(image_Scanner.RESTORE_DIR + System.currentTimeMillis() + "_" + i + ".jpg");


                // An exception from one copy is dropped here so the loop goes on with the
                // remaining paths.
                try {
                    copy(srcFile,destFile);
                }catch(Exception e){
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(image_saif_FolderActivity.this," Images Restored to " + image_Scanner.RESTORE_DIR,Toast.LENGTH_SHORT).show();
            selected_path.clear();
            selected_position.clear();
            btn_layout.setVisibility(View.GONE);
            // All check flags are reset before setItems so the grid redraws with no item marked.
            for(int i=0;i<images.size();i++){
                images.get(i).setCheck(false);
            }
            rec_adapter.setItems(images);
        }

    }
    /**
     * Sorting positions in ascending order lets the i-th removal subtract i. With positions 2 and
     * 5 selected, it removes index 2 and then index 5-1=4, which was index 5 before the first
     * removal.
     */
    private void deleteAll(){

        Collections.sort(selected_position);

        int i=0;
        for(String path : selected_path){
            File file = new File(path);
            file.delete();
            // Asks the media scanner to rescan the path so the system's media index can reflect
            // the removal.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // Removes the first matching path by value, so the list shared with image_ListActivity
            // shrinks too.
            folder.remove(path);

            int j=selected_position.get(i);

            // earlier removals shift the remaining positions down
            j=j-i;
            images.remove(j);
            i++;
            saved_selected_path.add(path);
        }
        rec_adapter.setItems(images);
        // i ends equal to the number of paths handled; three selected files give "3 file(s)
        // deleted".
        Toast.makeText(image_saif_FolderActivity.this,i+" file(s) deleted",Toast.LENGTH_SHORT).show();
        selected_position.clear();
        selected_path.clear();
        btn_layout.setVisibility(View.GONE);
    }

    /**
     * Requests an interstitial using the ad unit id from the fb_interstitial string resource.
     * RestoreBackground starts only on dismissal, so a restore tapped while an ad is loaded waits
     * until the user closes the ad.
     */
    private void loadInterstitialfb() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                isAdLoaded = false;
                // A fresh task is made on each dismissal, since an AsyncTask runs only once.
                new RestoreBackground().execute();


            }

            // After a failed load isAdLoaded stays false, so the restore button runs the copy
            // directly.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                isAdLoaded = false;
            }

            // Until this callback fires, restore taps skip the ad.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                isAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }


    /**
     * Dispatches on the source. Directories go through copyDirectory, which calls back into copy
     * for each entry, so nested trees are copied depth first.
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


            // mkdir creates only the last level, so dst's parent must already exist. The recursion
            // always creates a parent before its children.
            dst.mkdir();


        }

        String files[] = src.list();

        for (String file : files) {

            // list gives names relative to src; joining each name to both src and dst keeps the
            // tree's shape under dst.
            File srcFile = new File(src, file);

            File dstFile = new File(dst, file);

            copy(srcFile, dstFile);

        }

    }

    /**
     * Streams src into dst through a 1 KB buffer and then has the media scanner index the new
     * file. Errors are printed and caught here, so callers get no IOException from this method.
     */
    private void copyFile(File src, File dst) throws IOException {
        // Both streams are closed however the copy ends.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {

            byte[] buffer = new byte[1024];
            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }
            // Reached only when every write succeeded, because any exception jumps straight to the
            // catch.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds each ImageObject to a grid cell that shows its image through Glide, plus a check mark
     * and tint when selected. Taps toggle the item and keep selected_path, selected_position and
     * the button bar in step.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<ImageObject> mValues;
        private final Context mContext;

        public SimpleStringRecyclerViewAdapter(Context context, List<ImageObject> items) {

            mValues = items;
            mContext = context;
        }

        /**
         * Keeps the list by reference and redraws every cell. Callers pass the same images list
         * after changing it in place, so this mainly forces the redraw.
         */
        public void setItems(List<ImageObject> items){
            this.mValues=items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 instead of failing when no list has been set.
            try {
                return mValues.size();
            }catch(NullPointerException ex){
                return 0;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // The check mark and tint are set on every bind, since a recycled holder keeps the
            // look of the item it showed before.
            if(images.get(position).isCheck()){
                viewHolder.check_img.setVisibility(View.VISIBLE);
                viewHolder.mImageView.setColorFilter(Color.argb(65,64,66,1));
            }else{
                viewHolder.check_img.setVisibility(View.GONE);
                viewHolder.mImageView.setColorFilter(Color.argb(0,0,0,0));
            }

            // The listener is rebuilt on each bind and captures this bind's position.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!mValues.get(position).isCheck()) {
                        mValues.get(position).setCheck(true);
                        viewHolder.check_img.setVisibility(View.VISIBLE);
                        viewHolder.mImageView.setColorFilter(Color.argb(65,64,66,1));
                        // The path is looked up in folder at the same index, so folder and images
                        // must stay in the same order.
                        selected_path.add(folder.get(position));
                        selected_position.add(position);
                        if(selected_path.size()!=0)
                            btn_layout.setVisibility(View.VISIBLE);

                    }else{
                        // The bar is hidden first and shown again only if some selection remains
                        // after this item is dropped.
                        btn_layout.setVisibility(View.GONE);
                        mValues.get(position).setCheck(false);
                        viewHolder.check_img.setVisibility(View.GONE);
                        viewHolder.mImageView.setColorFilter(Color.argb(0,0,0,0));
                        selected_path.remove(folder.get(position));
                        // The cast to Integer makes remove drop the matching value rather than the
                        // element at index position.
                        selected_position.remove((Integer)position);
                        if(selected_path.size()!=0)
                            btn_layout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The placeholder shows until Glide has loaded the file, and fitCenter scales the
            // image to fit the cell without cropping.
            Glide.with(viewHolder.mImageView.getContext())
                    .load(mValues.get(position).getPath())
                    .placeholder(R.drawable.logomain2)
                    .fitCenter()
                    .into(viewHolder.mImageView);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_item_image, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            public final View mView;
            public final ImageView mImageView;
            public final ImageView check_img;
            public final LinearLayout des_layout;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.image);

                des_layout = view.findViewById(R.id.des_layout);
                // The description area is hidden in every cell, and the check mark starts hidden
                // until a bind shows it.
                des_layout.setVisibility(View.GONE);
                check_img = view.findViewById(R.id.check_img);
                check_img.setVisibility(View.GONE);

            }
            @Override
            public String toString() {
                return super.toString();
            }
        }
    }


    /**
     * Shows an upgrade dialog. "Not now" only logs, while "Buy" opens saif_Splash_Screen_Pro and
     * closes this screen.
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
                        startActivity(new Intent(image_saif_FolderActivity.this,saif_Splash_Screen_Pro.class));
                        finish();
                    }
                })
                .show();

    }

}
