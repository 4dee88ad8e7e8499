// Stand-in for Google Play services' maps API, which needs the Play services app to render.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
