// Skeleton: filled by the issue "Settings, FAQ, premium shop and rating".
package com.pelnenix.smartviewmirroring;

import androidx.appcompat.app.AppCompatActivity;

public class ShopActivity extends AppCompatActivity {
}
