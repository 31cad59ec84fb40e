/*
 * Hands the Places stand-in (StubPlacesClient) out where the SDK gets its Places client: Google's
 * servers, which the real client asks, can't be had here. Initialising Places, and the check that
 * it was initialised first, stay the library's own.
 */
package stubs.robolectric;

import android.content.Context;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.libraries.places.api.Places", isInAndroidSdk = false)
public class ShadowPlaces {

    @Implementation
    protected static PlacesClient createClient(Context context) {
        if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized first.");
        return StubPlacesClient.create();
    }
}
