// Stand-in for EasyWayLocation (no registry serves it): the listener of EasyWayLocation.
package com.example.easywaylocation;

import android.location.Location;

public interface Listener {
    void locationOn();
    void currentLocation(Location location);
    void locationCancelled();
}
