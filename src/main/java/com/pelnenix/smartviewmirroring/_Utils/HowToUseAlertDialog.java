package com.pelnenix.smartviewmirroring._Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnenix.smartviewmirroring.R;

/**
 * Walks the user through a series of instruction images. Next shows the following image; on the
 * last image the button reads "Close" and dismisses the dialog.
 */
public class HowToUseAlertDialog extends Dialog {

    private final int[] images;
    private int index;
    private ImageView imageView;
    private Button btnNext;

    /**
     * @param context an activity context
     * @param images  drawable resource ids, shown in array order
     */
    public HowToUseAlertDialog(Context context, int[] images) {
        super(context);
        this.images = images != null ? images : new int[0];
        this.index = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.how_to_use_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        imageView = findViewById(R.id.how_to_use_image);
        btnNext = findViewById(R.id.how_to_use_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index < images.length - 1) {
                    index++;
                    showCurrent();
                } else {
                    dismiss();
                }
            }
        });
        showCurrent();
    }

    private void showCurrent() {
        if (images.length == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(images[index]);
        }
        btnNext.setText(index >= images.length - 1 ? "Close" : "Next");
    }
}
