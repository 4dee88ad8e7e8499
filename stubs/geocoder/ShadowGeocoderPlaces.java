// A small working replacement for the geocoding service, which cannot be had here: a Robolectric
// shadow of Geocoder.getFromLocationName(String, int), the one call the app makes. It looks the term
// up in stubs/geocoder/places.txt (name|latitude|longitude), case-insensitively,
// and answers up to maxResults Addresses, each with the place's name as address line 0.
// Listed in src/test/resources/robolectric.properties.
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoderPlaces {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String term = normalised(locationName);
        List<Address> found = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/geocoder/places.txt"))) {
            String[] place = line.split("\\|");
            if (found.size() < maxResults && normalised(place[0]).contains(term)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, place[0]);
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                found.add(address);
            }
        }
        return found;
    }

    private static String normalised(String s) {
        return s.trim().toLowerCase(Locale.ROOT);
    }
}
