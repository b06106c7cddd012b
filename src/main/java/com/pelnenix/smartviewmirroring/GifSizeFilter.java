// Skeleton: filled by the issue "Photo gallery and preview".
package com.pelnenix.smartviewmirroring;

import com.zhihu.matisse.filter.Filter;

public class GifSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }
}
