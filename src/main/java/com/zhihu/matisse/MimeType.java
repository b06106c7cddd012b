// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    ;

    public static Set<MimeType> ofImage() {
        return EnumSet.noneOf(MimeType.class);
    }
}
