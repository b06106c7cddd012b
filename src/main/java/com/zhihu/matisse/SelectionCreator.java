/*
 * Writes each option straight into a fresh SelectionSpec and returns itself, so the calls can
 * chain in any order. The constructor replaces the shared spec. As a result, settings from any
 * earlier selection are gone, and SelectionSpec.getInstance returns the spec of the creator made
 * last. forResult puts nothing in the Intent and leaves MatisseActivity to read the spec, so every
 * option must be set before forResult.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.listener.OnBackPressedListener;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnClickedListener;
import com.zhihu.matisse.listener.OnMatisseActivityBackPressedListener;
import com.zhihu.matisse.listener.OnMatisseActivityCreateListener;
import com.zhihu.matisse.listener.OnMatisseActivityDestroyListener;
import com.zhihu.matisse.listener.OnMatisseActivityResumeListener;
import com.zhihu.matisse.listener.OnPageSelectedListener;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Builds the settings of one selection and starts the gallery with them.
 */
public final class SelectionCreator {
    private final Matisse mMatisse;
    private final SelectionSpec mSelectionSpec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        // getCleanInstance swaps in a new object with default values, such as maxSelectable 1 and
        // an empty filter list, before the given types are set.
        mSelectionSpec = SelectionSpec.getCleanInstance();
        mSelectionSpec.mimeTypeSet = mimeTypes;
        mSelectionSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSelectionSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        mSelectionSpec.countable = countable;
        return this;
    }

    /**
     * Replaces the default of 1.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        mSelectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        // Appends to the spec's list, one filter per call; a filter passed twice is kept twice.
        mSelectionSpec.filters.add(filter);
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        mSelectionSpec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mSelectionSpec.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        mSelectionSpec.originalable = enable;
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        mSelectionSpec.originalMaxSize = size;
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        mSelectionSpec.autoHideToolbar = enable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        // Takes an ActivityInfo.SCREEN_ORIENTATION_* value; the default is
        // SCREEN_ORIENTATION_UNSPECIFIED.
        mSelectionSpec.orientation = orientation;
        return this;
    }

    /** The wanted width of a grid cell in pixels; the grid gets as many columns as fit best. */
    public SelectionCreator gridExpectedSize(int size) {
        mSelectionSpec.gridExpectedSize = size;
        return this;
    }

    /** Thumbnails are loaded at this fraction of the cell size. */
    public SelectionCreator thumbnailScale(float scale) {
        // The default is 0.5, so a 240-pixel cell loads a 120-pixel thumbnail.
        mSelectionSpec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        // Replaces the GlideEngine that each new spec creates.
        mSelectionSpec.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        // Each listener setter holds a single listener; a second call replaces the first, and null
        // clears it.
        mSelectionSpec.onSelectedListener = listener;
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        mSelectionSpec.onCheckedListener = listener;
        return this;
    }

    public SelectionCreator setOnPageSelectedListener(OnPageSelectedListener listener) {
        mSelectionSpec.onPageSelectedListener = listener;
        return this;
    }

    public SelectionCreator setOnBackPressedListener(OnBackPressedListener listener) {
        mSelectionSpec.onBackPressedListener = listener;
        return this;
    }

    public SelectionCreator setOnClickedListener(OnClickedListener listener) {
        mSelectionSpec.onClickedListener = listener;
        return this;
    }

    public SelectionCreator setOnMatisseActivtyCreateListener(OnMatisseActivityCreateListener listener) {
        mSelectionSpec.onMatisseActivityCreateListener = listener;
        return this;
    }

    public SelectionCreator setOnMatisseActivtyResumeListener(OnMatisseActivityResumeListener listener) {
        mSelectionSpec.onMatisseActivityResumeListener = listener;
        return this;
    }

    public SelectionCreator setOnMatisseActivtyBackPressedListener(OnMatisseActivityBackPressedListener listener) {
        mSelectionSpec.onMatisseActivityBackPressedListener = listener;
        return this;
    }

    public SelectionCreator setOnMatisseActivtyDestroyListener(OnMatisseActivityDestroyListener listener) {
        mSelectionSpec.onMatisseActivityDestroyListener = listener;
        return this;
    }

    /** Opens the gallery; Apply returns to the activity with this request code. */
    public void forResult(int requestCode) {
        // The activity given to Matisse.from receives the result in onActivityResult with this
        // requestCode, and Matisse.obtainPathResult reads the paths from that Intent.
        Activity activity = mMatisse.getActivity();
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
