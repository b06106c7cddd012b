/*
 * Shows the loaded album in a ViewPager, one full-screen ImageView per page, and opens it at the
 * item whose id came in the intent. Every page that becomes current, the first one included, goes
 * through onPageShown. Tapping an image shows or hides the top toolbar when the selection's
 * autoHideToolbar is set. Back calls the selection's back listener before the activity finishes.
 */
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.smartviewmirroring.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.loader.AlbumMediaLoader;

import java.io.File;
import java.util.List;

/**
 * Pages through the gallery's album, starting at the image tapped. Each page that becomes current
 * asks the clicked listener whether to go on; when it answers true, the progress overlay
 * ({@link #progressBarHolder}) shows and the page-selected listener gets the image's file.
 */
public class AlbumPreviewActivity extends AppCompatActivity {
    /**
     * Carries the tapped Item's id. A missing extra reads as -1, and an id that matches nothing
     * leaves the pager at page 0.
     */
    public static final String EXTRA_ITEM_ID = "extra_item_id";

    /**
     * Public and static, so it can be reached without an instance; each onCreate sets it again.
     */
    public static View progressBarHolder;
    public static Context context;

    private SelectionSpec mSpec;
    private List<Item> mItems;
    private View mTopToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpec = SelectionSpec.getInstance();
        setRequestedOrientation(mSpec.orientation);
        setContentView(R.layout.activity_media_preview);
        context = this;
        progressBarHolder = findViewById(R.id.progressBarHolder);
        mTopToolbar = findViewById(R.id.top_toolbar);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mItems = AlbumMediaLoader.load(this);
        long itemId = getIntent().getLongExtra(EXTRA_ITEM_ID, -1);
        int position = 0;
        // The loop scans the whole list, so if two items share the id, the later one wins.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).id == itemId) {
                position = i;
            }
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PreviewPagerAdapter());
        // The change listener is added only after this jump, so the jump fires no callback; the
        // explicit call below handles the first page instead.
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        onPageShown(position);
    }

    private void onPageShown(int position) {
        // A clicked listener that returns false vetoes the page: no overlay appears and no file is
        // passed on. Without a clicked listener the page always goes ahead.
        if (mSpec.onClickedListener != null && !mSpec.onClickedListener.onClicked()) {
            return;
        }
        if (mSpec.onPageSelectedListener != null) {
            // The overlay is made visible here, and nothing in this class hides it again.
            progressBarHolder.setVisibility(View.VISIBLE);
            mSpec.onPageSelectedListener.onPageSelected(new File(mItems.get(position).path));
        }
    }

    @Override
    public void onBackPressed() {
        if (mSpec.onBackPressedListener != null) {
            mSpec.onBackPressedListener.onBackPressed();
        }
        super.onBackPressed();
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSpec.autoHideToolbar) {
                        mTopToolbar.setVisibility(mTopToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSpec.imageEngine.loadImage(AlbumPreviewActivity.this, image, mItems.get(position).uri);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing each page the pager releases keeps only the pages near the current one
            // attached.
            container.removeView((View) object);
        }
    }
}
