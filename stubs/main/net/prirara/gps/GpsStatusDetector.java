// Stand-in for GpsStatusDetector (no registry serves it): GPS provider check, else a settings dialog.
package net.prirara.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

public class GpsStatusDetector {

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);
        void onGpsAlertCanceledByUser();
    }

    private final Fragment m_fragment;
    private final GpsStatusDetectorCallBack m_callBack;

    // The fragment is its own callback.
    public GpsStatusDetector(Fragment fragment) {
        m_fragment = fragment;
        m_callBack = (GpsStatusDetectorCallBack) fragment;
    }

    public void checkGpsStatus() {
        Context context = m_fragment.requireContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            m_callBack.onGpsSettingStatus(true);
            return;
        }
        // No call back after "settings": the app checks again when the providers change.
        new AlertDialog.Builder(context)
                .setTitle("GPS désactivé")
                .setMessage("Activez la localisation pour trouver votre position.")
                .setPositiveButton("Paramètres", (d, which) ->
                        m_fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, (d, which) -> m_callBack.onGpsAlertCanceledByUser())
                .setOnCancelListener(d -> m_callBack.onGpsAlertCanceledByUser())
                .show();
    }
}
