// Stand-in data for Google's geocoding and directions servers (not reachable here): the one small
// table of places that both PlacesGeocoderShadow and DirectionsServer answer from.
package host;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final Object[][] TABLE = {
        // street, locality (none for a road outside any town), latitude, longitude
        {"Piazza Venezia", "Roma", 41.89580, 12.48260},
        {"Piazza del Popolo", "Roma", 41.91070, 12.47680},
        {"Via Nazionale", "Roma", 41.90080, 12.49600},
        {"Piazza della Signoria", "Firenze", 43.76960, 11.25560},
        {"Piazza del Duomo", "Milano", 45.46420, 9.19000},
        {"Via del Corso", "Roma", 41.90032, 12.48084},
        {"Strada di Campagna", null, 41.85000, 12.55000},
    };

    private Places() {
    }

    private static String normalize(String text) {
        return text.replaceAll("[\\s,]", "").toLowerCase(Locale.ROOT);
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.ITALY);
        address.setAddressLine(0, place[1] == null ? (String) place[0] : place[0] + ", " + place[1]);
        address.setThoroughfare((String) place[0]);
        address.setLocality((String) place[1]);
        address.setCountryName("Italia");
        address.setLatitude((Double) place[2]);
        address.setLongitude((Double) place[3]);
        return address;
    }

    /** The places whose street and locality, spaces and commas aside, hold the query or start it. */
    public static List<Address> find(String query, int max) {
        String q = normalize(query);
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : TABLE) {
            String locality = place[1] == null ? "" : (String) place[1];
            String[] keys = {normalize(locality + place[0]), normalize(place[0] + locality)};
            for (String key : keys) {
                if (!q.isEmpty() && (key.contains(q) || q.startsWith(key)) && found.size() < max) {
                    found.add(address(place));
                    break;
                }
            }
        }
        return found;
    }

    /** The places nearest to the point, nearest first. */
    public static List<Address> near(double latitude, double longitude, int max) {
        // Every place is listed however far it lies, nearest first, where a geocoder answers only
        // with addresses at the point.
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : TABLE) {
            found.add(address(place));
        }
        found.sort((a, b) -> Double.compare(squareDistance(a, latitude, longitude), squareDistance(b, latitude, longitude)));
        return found.subList(0, Math.min(max, found.size()));
    }

    private static double squareDistance(Address a, double latitude, double longitude) {
        double dLat = a.getLatitude() - latitude;
        double dLon = a.getLongitude() - longitude;
        return dLat * dLat + dLon * dLon;
    }
}
