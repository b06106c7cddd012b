package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The media types the gallery can show, by the MIME type the media store records for them.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    private final String mMimeTypeName;

    MimeType(String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public boolean checkType(String mimeType) {
        return mMimeTypeName.equals(mimeType);
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
