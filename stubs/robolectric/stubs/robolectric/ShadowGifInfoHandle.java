/*
 * Stand-in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif.so), which a
 * JVM host can't load: under Robolectric the decoder handle loads no native library and decodes
 * nothing, so GifTextureView (the splash logo) is created and stays blank.
 */
package stubs.robolectric;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
