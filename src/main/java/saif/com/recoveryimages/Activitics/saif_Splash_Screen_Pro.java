/*
 * Shows one TextView built in code, with no layout, that says purchase is not available; it reads
 * no intent extras and has no buttons or other actions.
 */
package saif.com.recoveryimages.Activitics;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the premium purchase screen that "Buy" opens. Billing is not rebuilt here: it only
 * says that purchase is not available, so the user stays unpaid and ads stay on.
 */
public class saif_Splash_Screen_Pro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("Purchase is not available here.");
        // Passing a bare view to setContentView makes the message fill the whole screen.
        setContentView(message);
    }
}
