/*
 * Gallery filter that rejects GIFs by size. constraintTypes limits the check to GIF items, and
 * accepts reads only the image bounds and the file length. An item passes only when it is at least
 * minWidth by minHeight and no more than maxSize bytes.
 */
package com.pelnenix.smartviewmirroring;

import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps GIFs out of the gallery that are smaller than the minimum width or height, or larger than
 * the maximum number of bytes.
 */
public class GifSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public boolean accepts(Item item) {
        // Items outside constraintTypes, which here means anything that is not a GIF, are accepted
        // without any check.
        if (!needFiltering(item)) {
            return true;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding pixels.
        // With minWidth 320, a GIF 300 pixels wide fails.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, bounds);
        return bounds.outWidth >= minWidth && bounds.outHeight >= minHeight
                && new File(item.path).length() <= maxSize;
    }
}
