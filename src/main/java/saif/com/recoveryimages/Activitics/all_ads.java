/*
 * Holds the base activity that the app's screens extend, giving them getPreferences to read string
 * settings, such as the isads flag, from the default shared preferences.
 */
package saif.com.recoveryimages.Activitics;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens, with the settings they read.
 */
public class all_ads extends AppCompatActivity {

    /**
     * Returns the string stored under key in the default shared preferences. Unset reads "yes",
     * so an "isads" never set means an unpaid user, who sees ads.
     */
    public String getPreferences(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "yes");
    }
}
