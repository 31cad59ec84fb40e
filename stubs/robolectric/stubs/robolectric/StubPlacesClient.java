/*
 * Stand-in for the Places client, whose answers come from Google's servers, which can't be had
 * here: predictions and place details come from the small data file stubs/robolectric/data/places.json
 * ([{"id", "fullText", "latitude", "longitude", "addressComponents": [{"name", "shortName", "types"}]}]).
 * findAutocompletePredictions lists the places whose full text contains the query (ignoring case);
 * fetchPlace gives the place with the requested id, with the fields asked for. PlacesClient declares
 * obfuscated members with library-internal types, so the client is a dynamic proxy of the interface;
 * any other call fails as an unsupported operation. ShadowPlaces hands it out from Places.createClient;
 * ShadowPlacesGeocoder reverse-geocodes from the same data.
 */
package stubs.robolectric;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StubPlacesClient {

    private StubPlacesClient() {
    }

    public static PlacesClient create() {
        JsonArray places = read();
        return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[]{PlacesClient.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "findAutocompletePredictions":
                            return predictions(places, (FindAutocompletePredictionsRequest) args[0]);
                        case "fetchPlace":
                            return place(places, (FetchPlaceRequest) args[0]);
                        case "toString":
                            return "StubPlacesClient";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException("The Places stand-in has no " + method.getName());
                    }
                });
    }

    static JsonArray read() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/robolectric/data/places.json")), StandardCharsets.UTF_8);
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Task<FindAutocompletePredictionsResponse> predictions(JsonArray places, FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String fullText = place.get("fullText").getAsString();
            if (fullText.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(AutocompletePrediction.builder(place.get("id").getAsString()).setFullText(fullText).build());
            }
        }
        // The task is already complete when it is returned, so listeners run at once, unlike the
        // real client, whose tasks complete only after the request to Google's servers comes back.
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(found));
    }

    private static Task<FetchPlaceResponse> place(JsonArray places, FetchPlaceRequest request) {
        for (JsonElement element : places) {
            JsonObject data = element.getAsJsonObject();
            if (!data.get("id").getAsString().equals(request.getPlaceId())) continue;
            List<Place.Field> fields = request.getPlaceFields();
            Place.Builder place = Place.builder();
            if (fields.contains(Place.Field.ID)) place.setId(request.getPlaceId());
            if (fields.contains(Place.Field.LOCATION)) {
                place.setLocation(new LatLng(data.get("latitude").getAsDouble(), data.get("longitude").getAsDouble()));
            }
            if (fields.contains(Place.Field.FORMATTED_ADDRESS)) place.setFormattedAddress(data.get("fullText").getAsString());
            if (fields.contains(Place.Field.ADDRESS_COMPONENTS)) place.setAddressComponents(components(data.getAsJsonArray("addressComponents")));
            // The same immediate completion applies here; the real client's fetchPlace task
            // completes later, after the network request.
            return Tasks.forResult(FetchPlaceResponse.newInstance(place.build()));
        }
        // An unknown id fails with IllegalArgumentException here, whereas the real client's tasks
        // fail with ApiException.
        return Tasks.forException(new IllegalArgumentException("No place " + request.getPlaceId()));
    }

    private static AddressComponents components(JsonArray data) {
        List<AddressComponent> components = new ArrayList<>();
        for (JsonElement element : data) {
            JsonObject component = element.getAsJsonObject();
            List<String> types = new ArrayList<>();
            component.getAsJsonArray("types").forEach(type -> types.add(type.getAsString()));
            String name = component.get("name").getAsString();
            String shortName = component.has("shortName") ? component.get("shortName").getAsString() : name;
            components.add(AddressComponent.builder(name, types).setShortName(shortName).build());
        }
        return AddressComponents.newInstance(components);
    }
}
