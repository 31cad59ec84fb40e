/*
 * Hands the map stand-in (StubGoogleMap) out where a map fragment gets its map: the Google map
 * renderer comes with Play services, which can't be had here, so the real getMapAsync never calls
 * back. Each fragment has one map, which getMapAsync passes to the callback on the main looper, as
 * the real map does once it is ready. The fragment's own view stays the library's.
 */
package stubs.robolectric;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.google.android.gms.maps.SupportMapFragment", isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    private final StubGoogleMap map = new StubGoogleMap();

    /** The given fragment's map, for a test to read. */
    public static StubGoogleMap mapOf(SupportMapFragment fragment) {
        return ((ShadowSupportMapFragment) Shadow.extract(fragment)).map;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        StubGoogleMap.initializeFactories();
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map.map));
    }
}
