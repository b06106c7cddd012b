package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image of the media store: its id, MIME type, content Uri and file path.
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final String path;

    public Item(long id, String mimeType, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        this.path = path;
    }
}
