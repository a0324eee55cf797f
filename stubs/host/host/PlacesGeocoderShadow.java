// Stand-in for Google's geocoding server (not reachable here): a Robolectric shadow of Geocoder,
// installed for every run by robolectric.properties, that answers from the table in Places.
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(Geocoder.class)
public class PlacesGeocoderShadow {

    @Implementation
    protected static boolean isPresent() {
        // Fixed true; the platform asks its geocoding backend.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Places.near(latitude, longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return Places.find(locationName, maxResults);
    }
}
