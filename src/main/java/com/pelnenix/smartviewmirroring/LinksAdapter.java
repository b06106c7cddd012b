package com.pelnenix.smartviewmirroring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Grid of quick links on the browser home frame. Each cell shows the link's icon and title, and a
 * tap on a cell is reported with its adapter position.
 */
public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

    private List<BrowserLink> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public LinksAdapter(Context context, List<BrowserLink> data) {
        this.mInflater = LayoutInflater.from(context);
        // Kept by reference, like HistoryAdapter, so the caller's list is what gets shown.
        this.mData = data;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.links_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the icon and title of each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BrowserLink link = mData.get(position);
        // Links saved from history or favorites carry icon 0, meaning no drawable.
        if (link.getIcon() != 0) {
            holder.icon.setImageResource(link.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(link.getTitle());
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.link_icon);
            title = itemView.findViewById(R.id.link_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while the item is being removed; such taps
            // are dropped instead of being passed on.
            int position = getAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, position);
            }
        }
    }

    // convenience method for getting data at click position
    public BrowserLink getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A site shown in the quick-links grid, or an entry saved in history or favorites. It is stored
     * through TinyDB as Gson JSON, so its fields are plain values. Two links are equal when their
     * URLs are equal, which is what duplicate removal in the favorites relies on.
     */
    public static class BrowserLink {
        private int icon;
        private String title;
        private String url;
        private boolean isLink;

        // Used by Gson when reading a saved link back.
        private BrowserLink() {
        }

        public BrowserLink(int icon, String title, String url, boolean isLink) {
            this.icon = icon;
            this.title = title;
            this.url = url;
            this.isLink = isLink;
        }

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isLink() {
            return isLink;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BrowserLink)) {
                return false;
            }
            BrowserLink other = (BrowserLink) o;
            return url == null ? other.url == null : url.equals(other.url);
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }
    }
}
