/*
 * Stand-in for the Google map, whose renderer comes with Play services, which can't be had here: a
 * GoogleMap over a delegate that draws nothing and keeps what is set on it, each marker's position
 * and icon (the Bitmap given to BitmapDescriptorFactory.fromBitmap) and the camera's target and zoom
 * (CameraUpdateFactory.newLatLngZoom). The library's delegate interfaces carry obfuscated members,
 * so each delegate is a dynamic proxy that answers the members the SDK's map views reach; any other
 * call fails as an unsupported operation. ShadowSupportMapFragment hands the map out from
 * getMapAsync; a test reads it with ShadowSupportMapFragment.mapOf(fragment).
 */
package stubs.robolectric;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class StubGoogleMap {

    /** A marker as the map keeps it. */
    public static final class StubMarker {
        public LatLng position;
        public Bitmap icon;
    }

    public final List<StubMarker> markers = new ArrayList<>();
    /** The camera's target and zoom; null until the camera first moves. */
    public CameraPosition camera;
    final GoogleMap map = new GoogleMap(stub(IGoogleMapDelegate.class, (name, args) -> {
        switch (name) {
            case "getUiSettings": return stub(IUiSettingsDelegate.class, (setting, value) -> {
                switch (setting) {
                    case "setRotateGesturesEnabled": case "setZoomGesturesEnabled": case "setScrollGesturesEnabled": return null;
                    default: throw unsupported(setting);
                }
            });
            case "addMarker": return marker((MarkerOptions) args[0]);
            case "moveCamera": camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
            default: throw unsupported(name);
        }
    }));

    /** Sets the factories' delegates, as initialising the maps SDK would. */
    static void initializeFactories() {
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class, (name, args) -> {
            if (!name.equals("newLatLngZoom")) throw unsupported(name);
            return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) args[0], (Float) args[1]));
        }));
        BitmapDescriptorFactory.zza(stub(zzi.class, (name, args) -> {
            // zzg is fromBitmap
            if (!name.equals("zzg")) throw unsupported(name);
            return ObjectWrapper.wrap(args[0]);
        }));
    }

    private zzah marker(MarkerOptions options) {
        StubMarker marker = new StubMarker();
        marker.position = options.getPosition();
        markers.add(marker);
        return stub(zzah.class, (name, args) -> {
            switch (name) {
                case "zzj": return marker.position; // getPosition
                case "zzw": marker.position = (LatLng) args[0]; return null; // setPosition
                case "zzt": marker.icon = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null; // setIcon
                default: throw unsupported(name);
            }
        });
    }

    private interface Answer {
        Object answer(String name, Object[] args);
    }

    private static <T> T stub(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString": return "StubGoogleMap " + type.getSimpleName();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: return answer.answer(method.getName(), args);
            }
        }));
    }

    private static UnsupportedOperationException unsupported(String name) {
        return new UnsupportedOperationException("The map stand-in has no " + name);
    }
}
