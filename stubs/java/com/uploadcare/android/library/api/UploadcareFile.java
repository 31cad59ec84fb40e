// Stand-in for the uploadcare-android library's UploadcareFile: only the members this SDK calls.
package com.uploadcare.android.library.api;

import java.net.URI;
import java.util.Date;
import java.util.Map;

/** The record of one uploaded file. */
public class UploadcareFile {
    private final String uuid;
    private final URI url;
    private final long size;
    private final String mimeType;
    private final boolean isImage;
    private final Date datetimeUploaded;
    private final Date datetimeStored;
    private final String originalFilename;
    private final Date datetimeRemoved;
    private final URI originalFileUrl;
    private final String source;
    private final Integer width;
    private final Integer height;
    private final String format;
    private final Map<String, String> metadata;
    private final String variations;

    public UploadcareFile(String uuid, URI url, long size, String mimeType, boolean isImage,
            Date datetimeUploaded, Date datetimeStored, String originalFilename,
            Date datetimeRemoved, URI originalFileUrl, String source, Integer width,
            Integer height, String format, Map<String, String> metadata, String variations) {
        this.uuid = uuid;
        this.url = url;
        this.size = size;
        this.mimeType = mimeType;
        this.isImage = isImage;
        this.datetimeUploaded = datetimeUploaded;
        this.datetimeStored = datetimeStored;
        this.originalFilename = originalFilename;
        this.datetimeRemoved = datetimeRemoved;
        this.originalFileUrl = originalFileUrl;
        this.source = source;
        this.width = width;
        this.height = height;
        this.format = format;
        this.metadata = metadata;
        this.variations = variations;
    }

    /**
     * Only the uuid and original filename can be read back in this stub; the library's file record
     * also exposes its other fields, such as the URL and size, through getters.
     */
    public String getUuid() {
        return uuid;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }
}
