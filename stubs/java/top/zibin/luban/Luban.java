// Stand-in for the Luban image-compression library's Luban entry point: only the members this SDK calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Compresses an image file into a smaller JPEG: Luban.with(context).load(file).ignoreBy(kb)
 * .setTargetDir(dir).setCompressListener(listener).launch(). The image is decoded with a
 * power-of-two inSampleSize so that its longer side is at most {@link #MAX_SIDE} pixels, turned
 * upright from its EXIF orientation, and written as a JPEG into the target directory. Files no
 * larger than the ignore size are handed back unchanged. The work runs on a background thread and
 * the listener is called on the main thread.
 */
public final class Luban {
    /** Longest side, in pixels, the decoded image is sampled down to. */
    static final int MAX_SIDE = 1600;
    /** JPEG quality of the written file. */
    static final int QUALITY = 75;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects one compression job. */
    public static final class Builder {
        private final Context context;
        private File file;
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        /** Files of at most this many kilobytes are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the compression on a background thread. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            final File source = file;
            final int ignore = ignoreKb;
            final File dir = targetDir != null ? new File(targetDir)
                    : new File(context.getCacheDir(), "luban_disk_cache");
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onStart();
                    }
                }
            });
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress(source, ignore, dir);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Throwable e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.onError(e);
                                }
                            }
                        });
                    }
                }
            }, "luban-compress");
            worker.start();
        }
    }

    static File compress(File source, int ignoreKb, File dir) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("No image file to compress: " + source);
        }
        if (source.length() <= ignoreKb * 1024L) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a decodable image: " + source);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Could not decode image: " + source);
        }
        bitmap = upright(bitmap, orientationDegrees(source));

        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the target directory " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("Could not encode " + out);
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    /** Smallest power of two that brings the longer side down to at most MAX_SIDE. */
    static int sampleSize(int width, int height) {
        int longer = Math.max(width, height);
        int sample = 1;
        while (longer / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static int orientationDegrees(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap upright(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
