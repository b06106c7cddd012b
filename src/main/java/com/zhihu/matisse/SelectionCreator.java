// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnBackPressedListener;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnClickedListener;
import com.zhihu.matisse.listener.OnMatisseActivityBackPressedListener;
import com.zhihu.matisse.listener.OnMatisseActivityCreateListener;
import com.zhihu.matisse.listener.OnMatisseActivityDestroyListener;
import com.zhihu.matisse.listener.OnMatisseActivityResumeListener;
import com.zhihu.matisse.listener.OnPageSelectedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.Set;

public final class SelectionCreator {

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    public SelectionCreator setOnPageSelectedListener(OnPageSelectedListener listener) {
        return this;
    }

    public SelectionCreator setOnBackPressedListener(OnBackPressedListener listener) {
        return this;
    }

    public SelectionCreator setOnClickedListener(OnClickedListener listener) {
        return this;
    }

    public SelectionCreator setOnMatisseActivtyCreateListener(OnMatisseActivityCreateListener listener) {
        return this;
    }

    public SelectionCreator setOnMatisseActivtyResumeListener(OnMatisseActivityResumeListener listener) {
        return this;
    }

    public SelectionCreator setOnMatisseActivtyBackPressedListener(OnMatisseActivityBackPressedListener listener) {
        return this;
    }

    public SelectionCreator setOnMatisseActivtyDestroyListener(OnMatisseActivityDestroyListener listener) {
        return this;
    }

    public void forResult(int requestCode) {
    }
}
