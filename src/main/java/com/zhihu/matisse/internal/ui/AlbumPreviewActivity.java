// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AlbumPreviewActivity extends AppCompatActivity {
    public static View progressBarHolder;
    public static Context context;
}
