/*
 * Displays browser links in a RecyclerView, one history_item row per entry showing its title and
 * URL. Each row sends taps to one of three optional callbacks (the whole row, its link area or its
 * delete area), each given the row's adapter position. The adapter keeps the caller's own list, so
 * after changing that list the caller must use the RecyclerView notify methods to update the rows.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring.LinksAdapter;
import com.pelnenix.smartviewmirroring.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in; the row count and bindings read it directly.
     */
    private List<LinksAdapter.BrowserLink> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private RemoveClickListener removeClickListener;
    private LinkLayoutClickListener linkClickLayoutListener;
    private Context mContext;

    // data is passed into the constructor
    public HistoryAdapter(Context context, List<LinksAdapter.BrowserLink> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself,
        // which is why attachToRoot is false.
        View view = mInflater.inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());
        holder.url.setText(mData.get(position).getUrl());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView url;
        ImageView deleteItem;
        LinearLayout deleteLayout;
        LinearLayout linkLayout;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            url = (TextView) itemView.findViewById(R.id.link);
            deleteItem = (ImageView) itemView.findViewById(R.id.delete_item);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_layout);
            linkLayout = (LinearLayout) itemView.findViewById(R.id.link_layout);
            itemView.setOnClickListener(this);

            // The link and delete areas have their own click listeners, so taps there go to those
            // callbacks and not to the row listener.
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and is RecyclerView.NO_POSITION, -1, while
                    // the row has no adapter position, for example during removal.
                    if (linkClickLayoutListener != null)
                        linkClickLayoutListener.onLinkLayoutClick(v, getAdapterPosition());
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeClickListener != null)
                        removeClickListener.onRemoveClick(v, getAdapterPosition());
                }
            });

        }


        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // convenience method for getting data at click position
    LinksAdapter.BrowserLink getItem(int id) {
        // Reads the shared list directly; an id outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Holders read the listener fields at tap time, so a listener set after rows exist applies
        // to them too, and an unset listener makes the tap do nothing.
        this.mClickListener = itemClickListener;
    }

    public void setRemoveClickListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    public void setLinkLayoutClickListener(LinkLayoutClickListener linkClickLayoutListener) {
        this.linkClickLayoutListener = linkClickLayoutListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RemoveClickListener {
        void onRemoveClick(View view, int position);
    }

    public interface LinkLayoutClickListener {
        void onLinkLayoutClick(View view, int position);
    }
}
