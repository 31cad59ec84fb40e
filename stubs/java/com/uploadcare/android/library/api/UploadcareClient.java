// Stand-in for the uploadcare-android library's UploadcareClient: only the members this SDK calls.
package com.uploadcare.android.library.api;

/**
 * A client for one project's public key. In this stand-in uploads stay on the device (see
 * FileUploader), so the key only identifies the project the uploads belong to.
 */
public class UploadcareClient {
    private final String publicKey;

    public UploadcareClient(String publicKey) {
        this.publicKey = publicKey;
    }
}
