// Skeleton: filled by the issue "Browser, history and favorites".
package com.pelnenix.smartviewmirroring;

import androidx.appcompat.app.AppCompatActivity;

public class HistoryActivity extends AppCompatActivity {
}
