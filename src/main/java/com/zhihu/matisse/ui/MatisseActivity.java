// Skeleton: filled by the issue "Photo gallery and preview".
package com.zhihu.matisse.ui;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class MatisseActivity extends AppCompatActivity {
    public static ImageView btn_connect;
    public static boolean isPremium;
}
