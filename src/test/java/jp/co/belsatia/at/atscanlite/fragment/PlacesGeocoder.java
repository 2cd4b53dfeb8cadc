/*
 * Answers the app's Geocoder lookups by name and by coordinates from the shared PLACES list, so
 * the tests choose which addresses are offered.
 */
package jp.co.belsatia.at.atscanlite.fragment;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the geocoder for the Geocoder instances the app makes itself, from a list of known places. */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    /**
     * Static and shared across tests in the JVM; callers clear it before filling it, and its order
     * is the order of the results.
     */
    static final List<Address> PLACES = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : PLACES) {
            // The name must appear in the admin area joined to the locality: "Chiyoda" is found in
            // "TokyoChiyoda".
            if (found.size() < maxResults && (place.getAdminArea() + place.getLocality()).contains(name)) {
                found.add(place);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : PLACES) {
            // Nearness is a box, not a circle: both differences must be under 0.5. For example,
            // 34.71, 135.49 is 0.01 from 34.7, 135.5 on each axis.
            if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.5
                    && Math.abs(place.getLongitude() - longitude) < 0.5) {
                found.add(place);
            }
        }
        return found;
    }
}
