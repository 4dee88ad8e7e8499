/*
 * Receives location fixes, or notice that location is unavailable.
 */
package com.vallaza.pokeshare.location;

import android.location.Location;

public interface CurrentLocationListener {
    void locationUpdated(Location newLocation);
    void cantGetLocation();
}
