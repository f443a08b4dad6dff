// Stand-in for EasyWayLocation (no registry serves it): LocationManager fixes (GPS, network) passed to the listener.
package com.example.easywaylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class EasyWayLocation implements LocationListener {
    private final LocationManager m_locationManager;
    private final Listener m_listener;

    // The flag the app passes (false) changes nothing here.
    public EasyWayLocation(Context context, boolean bUnused, Listener listener) {
        m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        m_listener = listener;
    }

    public void startLocation() {
        boolean bStarted = false;
        try {
            for (String strProvider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (m_locationManager.isProviderEnabled(strProvider)) {
                    // At most one fix a second.
                    m_locationManager.requestLocationUpdates(strProvider, 1000, 0, this, Looper.getMainLooper());
                    bStarted = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or a provider this device lacks.
        }
        if (bStarted) {
            m_listener.locationOn();
        } else {
            m_listener.locationCancelled();
        }
    }

    public void endUpdates() { m_locationManager.removeUpdates(this); }

    @Override public void onLocationChanged(Location location) { m_listener.currentLocation(location); }

    // Abstract before API 30.
    @Override public void onStatusChanged(String strProvider, int iStatus, Bundle extras) { }
    @Override public void onProviderEnabled(String strProvider) { }
    @Override public void onProviderDisabled(String strProvider) { }
}
