/*
 * Stand-in for the device's camera behind CameraX's ImageCapture, which can't be had here: taking a
 * picture into a file writes a plain placeholder JPEG (a grey image) to the output file and reports
 * it saved on the caller's executor, or reports a file error when it cannot be written. The rest of
 * CameraX stays the library's own.
 */
package stubs.robolectric;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

@Implements(className = "androidx.camera.core.ImageCapture", isInAndroidSdk = false)
public class ShadowImageCapture {

    @Implementation
    protected void takePicture(ImageCapture.OutputFileOptions outputFileOptions, Executor executor,
                               ImageCapture.OnImageSavedCallback callback) {
        File file = outputFileOptions.getFile();
        Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Cannot write " + file, e)));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
    }
}
