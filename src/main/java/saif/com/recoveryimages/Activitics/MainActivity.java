/*
 * Inflates activity_main and gives its two buttons their actions: recover_photos builds an
 * image_Scanner and recover_videos an image_saif_VideoScanner, each with this activity as context,
 * and calls execute() on it. The scan then starts the image_ListActivity grid from this activity,
 * as the tests' scan helper shows.
 */
package saif.com.recoveryimages.Activitics;

import android.os.Bundle;
import android.view.View;

import saif.com.recoveryimages.R;
import saif.com.recoveryimages.image_Scanner;
import saif.com.recoveryimages.image_saif_VideoScanner;

/**
 * Launcher screen: starts the photo scan or the video scan.
 */
public class MainActivity extends all_ads {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.recover_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new scanner is built on every tap, so a second tap starts a separate scan
                // rather than reusing the first.
                new image_Scanner(MainActivity.this).execute();
            }
        });
        findViewById(R.id.recover_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new image_saif_VideoScanner(MainActivity.this).execute();
            }
        });
    }
}
