package com.zhihu.matisse.internal.entity;

/**
 * Where a photo taken from the gallery goes: a public or private directory, through the given
 * FileProvider authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
