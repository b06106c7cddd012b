/*
 * Reads every video path from the media store, newest first, into a list that a three-column grid
 * shows with each file name and a Glide thumbnail. A tap shows the progress overlay and broadcasts
 * the path to the app's own receivers; this activity itself neither hides the overlay nor
 * finishes. On destroy it notifies MainActivity's listener when one is set.
 */
package com.vincent.filepicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnenix.smartviewmirroring.MainActivity;
import com.pelnenix.smartviewmirroring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The project's own video picker: lists the phone's videos from the media store; picking one
 * shows progressBarHolder and sends the in-app STREAM_NEW_CONTENT broadcast that casts it.
 */
public class VideoPickActivity extends AppCompatActivity {
    /**
     * Static, so it holds the overlay of the most recently created instance.
     */
    public static View progressBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pick);
        progressBarHolder = findViewById(R.id.progressBarHolder);

        List<String> paths = new ArrayList<>();
        // Only the DATA column, the file path, is requested, so index 0 in the loop is that
        // column.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        RecyclerView videos = findViewById(R.id.rv_video_pick);
        videos.setLayoutManager(new GridLayoutManager(this, 3));
        videos.setAdapter(new VideoAdapter(paths));
    }

    private void onVideoPicked(String path) {
        progressBarHolder.setVisibility(View.VISIBLE);
        Intent intent = new Intent("STREAM_NEW_CONTENT");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("fileType", "video");
        // fileURL carries the file path read from DATA, not a URL.
        intent.putExtra("fileURL", path);
        intent.putExtra("fileName", new File(path).getName());
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when MainActivity has not registered one; this check keeps destroy
        // from failing in that case.
        if (MainActivity.onVideoPickActivityDestroyListener != null) {
            MainActivity.onVideoPickActivityDestroyListener.OnVideoPickActivityDestroy();
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
        /**
         * Shares the list built in onCreate; the adapter keeps the reference and never changes the
         * list.
         */
        private final List<String> paths;

        VideoAdapter(List<String> paths) {
            this.paths = paths;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_pick, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String path = paths.get(position);
            holder.name.setText(new File(path).getName());
            Glide.with(VideoPickActivity.this).load(Uri.fromFile(new File(path))).into(holder.thumbnail);
            // The lambda captures this row's path, so a rebound holder gets a new listener for its
            // new item.
            holder.itemView.setOnClickListener(v -> onVideoPicked(path));
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv_thumbnail);
                name = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
