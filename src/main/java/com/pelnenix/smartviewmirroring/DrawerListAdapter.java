/*
 * Feeds the navigation drawer with rows built from a list of titles and a parallel array of icon
 * resource ids. getView inflates a fresh row on every call, ignoring convertView, sets the title
 * and icon for that position, and paints the row at the last icon index red. The row count comes
 * from titles alone.
 */
package com.pelnenix.smartviewmirroring;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater;
    Activity activity;
    /**
     * Indexed by the same position as titles, so it needs at least as many entries as there are
     * titles, or getView throws ArrayIndexOutOfBoundsException.
     */
    int[] imageId;
    ArrayList<String> titles;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DrawerListAdapter(Activity activity, ArrayList<String> titles, int[] imageId) {
        this.titles = titles;
        this.activity = activity;
        this.imageId = imageId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the title.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View row = inflater.inflate(R.layout.layout_drawer_item, null);
        holder.tv_title = row.findViewById(R.id.tv_title);
        holder.im_icon = row.findViewById(R.id.im_icon);
        holder.tv_title.setText(this.titles.get(position));
        // The red check below uses imageId's length, not titles': with six icons and five titles,
        // no row turns red.
        holder.im_icon.setBackgroundResource(this.imageId[position]);
        // The last entry is highlighted in red
        if (position == this.imageId.length - 1) {
            holder.tv_title.setTextColor(this.activity.getColor(R.color.md_red_500));
            ImageViewCompat.setImageTintList(holder.im_icon, ColorStateList.valueOf(this.activity.getColor(R.color.md_red_500)));
        }
        return row;
    }

    /**
     * Built new for each row only to hold the two view references; it is never stored as a tag or
     * reused.
     */
    public class Holder {
        ImageView im_icon;
        TextView tv_title;

        public Holder() {
        }
    }
}
