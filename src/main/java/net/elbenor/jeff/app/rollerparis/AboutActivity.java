package net.elbenor.jeff.app.rollerparis;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen opened from the settings: the application name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvAbout = findViewById(R.id.tvAbout);
        // The app name and the build's version name go on two lines of the one text view.
        tvAbout.setText(getString(R.string.app_name) + "\n" + BuildConfig.VERSION_NAME);
    }
}
