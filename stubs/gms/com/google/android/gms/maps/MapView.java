// Stand-in for Google Play services' MapView: a plain view holding one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFCDE6C1);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap.deliver(map, callback);
    }

    /**
     * These lifecycle calls do nothing here, while the real MapView needs them forwarded before it
     * draws a map.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}

    public void onSaveInstanceState(Bundle outState) {}
}
