package com.zhihu.matisse.listener;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Called with the checked images (content Uris and file paths) each time the selection changes.
 */
public interface OnSelectedListener {

    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
