package com.pelnenix.smartviewmirroring;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;

/**
 * Drawer menu adapter. Titles and imageId are matched by position, so imageId needs at least as
 * many entries as titles.
 */
public class DrawerListAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    Activity activity;
    int[] imageId;
    ArrayList<String> titles;

    @Override
    public long getItemId(int i) {
        return i;
    }

    public DrawerListAdapter(Activity activity, ArrayList<String> arrayList, int[] iArr) {
        this.titles = arrayList;
        this.activity = activity;
        this.imageId = iArr;
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the title.
        return Integer.valueOf(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // with default colours.
        View inflate = inflater.inflate(R.layout.layout_drawer_item, (ViewGroup) null);
        holder.tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        holder.im_icon = (ImageView) inflate.findViewById(R.id.im_icon);
        holder.tv_title.setText(this.titles.get(i));
        holder.im_icon.setBackgroundResource(this.imageId[i]);
        // The last entry is highlighted in red
        if (i == this.imageId.length - 1) {
            // The last row is found by imageId's length, so it matches the last title only when
            // both have the same size.
            holder.tv_title.setTextColor(this.activity.getColor(R.color.md_red_500));
            ImageViewCompat.setImageTintList(holder.im_icon, ColorStateList.valueOf(this.activity.getColor(R.color.md_red_500)));
        }
        return inflate;
    }

    public class Holder {
        ImageView im_icon;
        TextView tv_title;

        public Holder() {
        }
    }
}
