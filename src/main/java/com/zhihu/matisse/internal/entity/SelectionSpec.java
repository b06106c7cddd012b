/*
 * Keeps one mutable settings object in a static field. getInstance hands out the current object,
 * and getCleanInstance swaps in a new one with defaults. Fields are public and written directly,
 * with no copying or locking.
 */
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.listener.OnBackPressedListener;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnClickedListener;
import com.zhihu.matisse.listener.OnMatisseActivityBackPressedListener;
import com.zhihu.matisse.listener.OnMatisseActivityCreateListener;
import com.zhihu.matisse.listener.OnMatisseActivityDestroyListener;
import com.zhihu.matisse.listener.OnMatisseActivityResumeListener;
import com.zhihu.matisse.listener.OnPageSelectedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The settings of the current selection: SelectionCreator fills a fresh one, the gallery's
 * activities read it. The capture, original-size and media-type options are kept as set; this
 * gallery has no camera cell, original-size toggle or media-type switch.
 */
public final class SelectionSpec {
    /**
     * Created eagerly, so getInstance never returns null, even before any selection is built.
     */
    private static SelectionSpec instance = new SelectionSpec();

    /**
     * Null until SelectionCreator sets it.
     */
    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public boolean countable;
    /**
     * One item unless maxSelectable changes it.
     */
    public int maxSelectable = 1;
    /**
     * Starts empty and mutable, so addFilter can append to it.
     */
    public List<Filter> filters = new ArrayList<>();
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public boolean originalable;
    public int originalMaxSize;
    public boolean autoHideToolbar;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * 0 unless gridExpectedSize is called.
     */
    public int gridExpectedSize;
    public float thumbnailScale = 0.5f;
    /**
     * Each spec gets its own engine, so images load through Glide even when none is configured.
     */
    public GlideEngine imageEngine = new GlideEngine();

    /**
     * The listeners stay null unless they are set through SelectionCreator.
     */
    public OnSelectedListener onSelectedListener;
    public OnCheckedListener onCheckedListener;
    public OnPageSelectedListener onPageSelectedListener;
    public OnBackPressedListener onBackPressedListener;
    public OnClickedListener onClickedListener;
    public OnMatisseActivityCreateListener onMatisseActivityCreateListener;
    public OnMatisseActivityResumeListener onMatisseActivityResumeListener;
    public OnMatisseActivityBackPressedListener onMatisseActivityBackPressedListener;
    public OnMatisseActivityDestroyListener onMatisseActivityDestroyListener;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    public static SelectionSpec getCleanInstance() {
        // Replaces the object instead of resetting its fields, so code that still holds the old
        // object keeps its old values.
        instance = new SelectionSpec();
        return instance;
    }
}
