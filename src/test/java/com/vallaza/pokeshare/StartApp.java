/*
 * Drives the app end to end under Robolectric: it launches MainActivity through AppHost, feeds it
 * a location fix read from the latitude and longitude system properties, and waits until the
 * nearby label is visible. It then prints that label and every marker on the nearby fragment's
 * map, and saves a PNG of the whole window.
 */
package com.vallaza.pokeshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.vallaza.pokeshare.fragments.NearbyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here, as a new user would.
 * mvn -q test -Dtest=StartApp -Dlatitude=… -Dlongitude=… -Dhttp.proxyHost=localhost -Dhttp.proxyPort=…
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch(true);
        // A missing latitude or longitude property makes parseDouble throw, which fails the test
        // before any fix is given.
        AppHost.fix(Double.parseDouble(System.getProperty("latitude")), Double.parseDouble(System.getProperty("longitude")));
        final TextView label = activity.findViewById(R.id.nearby_pokemon_label);
        AppHost.waitFor(() -> label.getVisibility() == View.VISIBLE);

        System.out.println("Label: " + label.getText());
        for (Marker marker : AppHost.mapOf(NearbyFragment.nearbyFragment).markers) {
            System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + ", " + marker.getPosition().longitude);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class is what puts real pixels into this bitmap.
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
