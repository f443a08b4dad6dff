/*
 * Gates entry to MainActivity: on first launch it clears the image cache, then each resume
 * requires location permission and a working internet connection before MainActivity is started
 * after a short delay. Permission results arrive in onRequestPermissionsResult and connection
 * results in onInternetConnectionOk, and both lead to StartMainActivity, whose flag keeps one
 * resume from launching MainActivity twice; onPause resets that flag and stops any pending check.
 * A refused permission ends in an error dialog that exits the app.
 */
package net.elbenor.jeff.app.rollerparis;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

import net.elbenor.jeff.app.rollerparis.data.CacheStoreImage;
import net.elbenor.jeff.app.rollerparis.tools.CheckInternetConnection;
import net.elbenor.jeff.app.rollerparis.tools.Tools;

public class SplashScreenActivity extends AppCompatActivity implements CheckInternetConnection.InternetConnectionStatus {
    private static final int MINIMAL_SPLASHSCREEN_DURATION_IN_MILLISECOND = 350; // 0.35s
    /**
     * Matched in onRequestPermissionsResult to recognise the location request.
     */
    private static final int REQUEST_LOCALISATION_PERMISSION = 0x0200;
    protected Context m_currentContext;
    protected CheckInternetConnection m_verifyInternetConnection = null;
    protected boolean m_bIsMainActivityStarted = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Set before checkFirstRun, which passes this context to the cache.
        m_currentContext = this;
        checkFirstRun();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Permission is requested only when neither fine nor coarse location is granted; if either
        // is granted, the connection check runs.
        if( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            // Ask for needed permissions
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCALISATION_PERMISSION);
        }
        else {
            m_verifyInternetConnection = new CheckInternetConnection();
            m_verifyInternetConnection.verifyConnection(this, this);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Null when this resume asked for permission instead of starting a check.
        if( m_verifyInternetConnection != null ){
            m_verifyInternetConnection.destroy();
        }
        // A later resume may start MainActivity again
        m_bIsMainActivityStarted = false;
    }

    private void StartMainActivity() {
        // The permission grant and the resume that follows it both get here: start MainActivity
        // once.
        if( m_bIsMainActivityStarted ){
            return;
        }
        // Set before scheduling, so a second call during the 350 ms delay returns early.
        m_bIsMainActivityStarted = true;
        final Intent MainActivityIntent = new Intent(this, MainActivity.class);
        // Starts MainActivity on a Timer thread after at least 350 ms so the splash stays visible
        // briefly; the timer is cancelled once done so its thread ends.
        final Timer timerStartMain = new Timer();
        timerStartMain.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(MainActivityIntent);
                timerStartMain.cancel();
            }
        }, MINIMAL_SPLASHSCREEN_DURATION_IN_MILLISECOND);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCALISATION_PERMISSION: {
                // Needs both entries, fine then coarse, granted; an empty result from a cancelled
                // request, or coarse alone, takes the error branch.
                if ( (permissions.length==2) &&
                        (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (permissions[1].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[1] == PackageManager.PERMISSION_GRANTED) ) {
                    // permission was granted, yay!
                    StartMainActivity();
                }
                else {
                    // permission denied, boo! Show an error and leave the app.
                    Tools.ShowAlertDialogAndExitApp(m_currentContext, this, getString(R.string.errorNotPermissionLocate));
                }
            }
        }
    }

    @Override
    public void onInternetConnectionOk(){
        StartMainActivity();
    }

    private void checkFirstRun() {
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // -1 means the key was never written, that is the first launch after install or after app
        // data was cleared.
        int firstStart = prefs.getInt("firstStart", -1);

        if (firstStart == -1) // Clear cache
        {
            CacheStoreImage.getInstance().ClearCache(m_currentContext);
        }

        // Written on every launch, so later launches keep the cache.
        prefs.edit().putInt("firstStart", 1).apply();
    }

}
