package com.zhihu.matisse.filter;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/**
 * A rule on which images the gallery offers. It applies to the MIME types constraintTypes() names;
 * images of other types always pass.
 */
public abstract class Filter {

    protected abstract Set<MimeType> constraintTypes();

    /** Whether the gallery may offer this image. */
    public abstract boolean accepts(Item item);

    protected boolean needFiltering(Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.checkType(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
