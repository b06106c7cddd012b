/*
 * Builds an "IN (?,?,…)" clause from the shared selection's MIME types and binds the type strings
 * as its arguments. It reads id, MIME type and path for each row into an Item. Both the grid and
 * the preview call load, so they share the same list and order.
 */
package com.zhihu.matisse.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the album the gallery shows: the phone's images of the selection's MIME types, newest
 * first, that every filter of the selection accepts.
 */
public class AlbumMediaLoader {
    /**
     * Column order fixes the cursor indexes read below: 0 is the id, 1 the MIME type, 2 the file
     * path.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    public static List<Item> load(Context context) {
        SelectionSpec spec = SelectionSpec.getInstance();
        List<String> types = new ArrayList<>();
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        for (MimeType type : spec.mimeTypeSet) {
            // The first type gets "?" and each later one ",?", so two types give "IN (?,?)", bound
            // in set order.
            selection.append(types.isEmpty() ? "?" : ",?");
            types.add(type.toString());
        }
        selection.append(")");

        List<Item> items = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection.toString(), types.toArray(new String[0]), ORDER_BY)) {
            while (cursor.moveToNext()) {
                Item item = new Item(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                if (isAcceptable(item, spec.filters)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * An empty filter list accepts every item, and the first filter that rejects ends the check.
     */
    private static boolean isAcceptable(Item item, List<Filter> filters) {
        for (Filter filter : filters) {
            if (!filter.accepts(item)) {
                return false;
            }
        }
        return true;
    }
}
