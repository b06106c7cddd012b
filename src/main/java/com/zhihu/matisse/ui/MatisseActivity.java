/*
 * Loads the album into a grid and keeps the checked items in mSelected, in the order they were
 * checked. Every check change goes through onCheckViewClicked, which enforces the limit, sets
 * whether Apply is enabled and notifies the check and selection listeners. Tapping a thumbnail
 * opens AlbumPreviewActivity with only the item's id. Create, resume, back and destroy are
 * forwarded to the matching listeners of the shared selection.
 */
package com.zhihu.matisse.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring.R;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.loader.AlbumMediaLoader;
import com.zhihu.matisse.internal.ui.AlbumPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery: a grid of the phone's images. Checking an image selects it (up to the selection's
 * maximum), tapping it opens the preview, Apply returns the selected paths. The cast icon
 * ({@link #btn_connect}) and the mini player are wired by the create listener of the selection.
 */
public class MatisseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    /**
     * Set again on every onCreate before the create listener runs, so that listener sees the
     * newest instance's icon.
     */
    public static ImageView btn_connect;
    public static boolean isPremium;

    private SelectionSpec mSpec;
    private List<Item> mItems;
    /**
     * Checked items in checking order; both the Apply result and the listener lists are built from
     * this list.
     */
    private final List<Item> mSelected = new ArrayList<>();
    private TextView mButtonApply;
    /**
     * Cell height in pixels, equal to the screen width divided by the column count.
     */
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpec = SelectionSpec.getInstance();
        setRequestedOrientation(mSpec.orientation);
        setContentView(R.layout.activity_matisse);

        btn_connect = findViewById(R.id.btn_connect);
        mButtonApply = findViewById(R.id.button_apply);
        mButtonApply.setOnClickListener(this);
        // Starts disabled because nothing is checked yet; onCheckViewClicked enables it once
        // something is.
        mButtonApply.setEnabled(false);

        mItems = AlbumMediaLoader.load(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int spanCount = 3;
        // A positive gridExpectedSize picks the column count closest to it. For example, a width
        // of 1080 and a size of 350 give 1080/350 ≈ 3.09, which rounds to 3 columns of 360 px.
        // Zero or a negative value keeps 3 columns, and max(1, …) stops a size over twice the
        // width from rounding to 0 columns.
        if (mSpec.gridExpectedSize > 0) {
            spanCount = Math.max(1, Math.round((float) screenWidth / mSpec.gridExpectedSize));
        }
        mCellSize = screenWidth / spanCount;
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setAdapter(new AlbumMediaAdapter());

        // Runs after the views and grid are set up, so the listener can use btn_connect and the
        // adapter.
        if (mSpec.onMatisseActivityCreateListener != null) {
            mSpec.onMatisseActivityCreateListener.onCreate(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSpec.onMatisseActivityResumeListener != null) {
            mSpec.onMatisseActivityResumeListener.onResume(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (mSpec.onMatisseActivityBackPressedListener != null) {
            mSpec.onMatisseActivityBackPressedListener.onMatisseActivityBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSpec.onMatisseActivityDestroyListener != null) {
            mSpec.onMatisseActivityDestroyListener.onDestroy(this);
        }
    }

    /** Apply: returns the selected images' paths. */
    @Override
    public void onClick(View v) {
        // Only the Apply button registers this activity as its click listener. The paths come out
        // in checking order, and then the activity finishes with RESULT_OK.
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : mSelected) {
            paths.add(item.path);
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private void onCheckViewClicked(Item item, CheckBox checkView) {
        // A CheckBox flips its state before its click listener runs, so isChecked already holds
        // the state the user asked for.
        if (checkView.isChecked()) {
            // At the limit the new check is undone, a toast is shown and no listener runs. With
            // maxSelectable 3 and three items already selected, a fourth check reverts.
            if (mSelected.size() >= mSpec.maxSelectable) {
                checkView.setChecked(false);
                Toast.makeText(this, "You can only select up to " + mSpec.maxSelectable + " images",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(item);
        } else {
            mSelected.remove(item);
        }
        mButtonApply.setEnabled(!mSelected.isEmpty());
        if (mSpec.onCheckedListener != null) {
            mSpec.onCheckedListener.onCheck(checkView.isChecked());
        }
        if (mSpec.onSelectedListener != null) {
            // Fresh lists are built on every change, with uris and paths index-aligned in checking
            // order.
            List<Uri> uris = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (Item selected : mSelected) {
                uris.add(selected.uri);
                paths.add(selected.path);
            }
            mSpec.onSelectedListener.onSelected(uris, paths);
        }
    }

    private class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
            // Only the height is forced; the grid span sets the width, so cells come out about
            // square.
            view.getLayoutParams().height = mCellSize;
            return new MediaViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            final Item item = mItems.get(position);
            // The thumbnail is requested at the cell size times thumbnailScale; for example, a 360
            // px cell with a scale of 0.5 asks for 180 px.
            mSpec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (mCellSize * mSpec.thumbnailScale),
                    holder.thumbnail, item.uri);
            // A recycled holder must be reset to this item's state; otherwise it would show the
            // previous item's check.
            holder.checkView.setChecked(mSelected.contains(item));
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckViewClicked(item, (CheckBox) v);
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MatisseActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra(AlbumPreviewActivity.EXTRA_ITEM_ID, item.id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class MediaViewHolder extends RecyclerView.ViewHolder {
            private final ImageView thumbnail;
            private final CheckBox checkView;

            MediaViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.media_thumbnail);
                checkView = itemView.findViewById(R.id.check_view);
            }
        }
    }
}
