// Stand-in for the uploadcare-android library's FileUploader: only the members this SDK calls.
package com.uploadcare.android.library.upload;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.uploadcare.android.library.api.UploadcareClient;
import com.uploadcare.android.library.api.UploadcareFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads one file: new FileUploader(client, file).signedUpload(signature, expire).store(true)
 * .upload(). This stand-in copies the file under a new uuid into the app's own storage and returns
 * its record: a stored file goes to &lt;files dir&gt;/uploadcare/&lt;uuid&gt;/&lt;name&gt;, an
 * unstored (temporary) one to the same path under the cache dir. As the client is built from a
 * key alone, the app is found through the process's current Application. A signed upload whose expire time (Unix seconds) has passed, or that lacks a
 * signature, is refused as the service would refuse it; the signature itself cannot be checked
 * without the project's secret key.
 */
public class FileUploader {
    private final UploadcareClient client;
    private final File file;
    private String signature;
    private String expire;
    private boolean store;

    public FileUploader(UploadcareClient client, File file) {
        this.client = client;
        this.file = file;
    }

    public FileUploader signedUpload(String signature, String expire) {
        this.signature = signature;
        this.expire = expire;
        return this;
    }

    /** Whether the file is kept (files dir) or temporary (cache dir). */
    public FileUploader store(boolean store) {
        this.store = store;
        return this;
    }

    /** Copies the file and returns its record; runs on the calling thread. */
    public UploadcareFile upload() throws IOException {
        if (client == null) {
            throw new IOException("No Uploadcare client to upload with");
        }
        if (file == null || !file.isFile()) {
            throw new IOException("No file to upload: " + file);
        }
        checkSignature();
        String uuid = UUID.randomUUID().toString();
        Context app = currentApplication();
        File base = store ? app.getFilesDir() : app.getCacheDir();
        File folder = new File(new File(base, "uploadcare"), uuid);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File target = new File(folder, file.getName());
        copy(file, target);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getAbsolutePath(), bounds);
        boolean isImage = bounds.outWidth > 0 && bounds.outHeight > 0;
        String mimeType = isImage && bounds.outMimeType != null
                ? bounds.outMimeType
                : URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        String format = isImage && mimeType.startsWith("image/")
                ? mimeType.substring("image/".length()).toUpperCase(Locale.US)
                : null;
        Date now = new Date();
        return new UploadcareFile(uuid, target.toURI(), target.length(), mimeType, isImage,
                now, store ? now : null, file.getName(), null, target.toURI(), "local",
                isImage ? bounds.outWidth : null, isImage ? bounds.outHeight : null, format,
                Collections.<String, String>emptyMap(), null);
    }

    private void checkSignature() throws IOException {
        if (signature == null && expire == null) {
            return;
        }
        if (signature == null || signature.isEmpty()) {
            throw new IOException("Signed upload without a signature");
        }
        long expiresAt;
        try {
            expiresAt = Long.parseLong(expire == null ? "" : expire.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Signed upload with an invalid expire time: " + expire, e);
        }
        if (expiresAt * 1000L < System.currentTimeMillis()) {
            throw new IOException("Upload signature expired at " + expiresAt);
        }
    }

    private static Context currentApplication() throws IOException {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot reach the application to store the upload", e);
        }
        throw new IOException("No application is running to store the upload");
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
