/*
 * Stand-in for the device's geocoding service behind android.location.Geocoder, which can't be had
 * here: getFromLocation answers from the Places stand-in's data (stubs/robolectric/data/places.json),
 * giving the places within about a kilometre of the point, nearest first, as the service's Address
 * (address line, street number and name, locality, admin area, postal code). Robolectric's own
 * ShadowGeocoder keeps its answers per Geocoder instance, which a test can't reach before the
 * SDK's view asks.
 */
package stubs.robolectric;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    private static final double NEAR_DEGREES = 0.01;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90) throw new IllegalArgumentException("latitude == " + latitude);
        if (longitude < -180 || longitude > 180) throw new IllegalArgumentException("longitude == " + longitude);
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : StubPlacesClient.read()) {
            JsonObject place = element.getAsJsonObject();
            if (distance(place, latitude, longitude) <= NEAR_DEGREES) near.add(place);
        }
        near.sort(Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
        List<Address> addresses = new ArrayList<>();
        for (JsonObject place : near.subList(0, Math.min(maxResults, near.size()))) addresses.add(address(place));
        return addresses;
    }

    private static double distance(JsonObject place, double latitude, double longitude) {
        return Math.hypot(place.get("latitude").getAsDouble() - latitude, place.get("longitude").getAsDouble() - longitude);
    }

    private static Address address(JsonObject place) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, place.get("fullText").getAsString());
        address.setLatitude(place.get("latitude").getAsDouble());
        address.setLongitude(place.get("longitude").getAsDouble());
        JsonArray components = place.getAsJsonArray("addressComponents");
        for (JsonElement element : components) {
            JsonObject component = element.getAsJsonObject();
            String name = component.get("name").getAsString();
            for (JsonElement type : component.getAsJsonArray("types")) {
                switch (type.getAsString()) {
                    case "street_number": address.setSubThoroughfare(name); break;
                    case "route": address.setThoroughfare(name); break;
                    case "locality": address.setLocality(name); break;
                    case "administrative_area_level_1": address.setAdminArea(name); break;
                    case "postal_code": address.setPostalCode(name); break;
                    default: break;
                }
            }
        }
        return address;
    }
}
