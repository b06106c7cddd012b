// Skeleton: filled by the issue "Cast photos and videos from the phone".
package com.vincent.filepicker.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class VideoPickActivity extends AppCompatActivity {
    public static View progressBarHolder;
}
