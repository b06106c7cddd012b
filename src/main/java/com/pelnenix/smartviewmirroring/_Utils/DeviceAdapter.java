/*
 * Shows a list of DeviceModel entries in a RecyclerView; each row is inflated from connect_item
 * and shows the device's name and series.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring.R;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * The caller's list is kept as given, so changes to it show only after the adapter is
     * notified.
     */
    private ArrayList<DeviceModel> devices;
    private Activity activity;

    public DeviceAdapter(ArrayList<DeviceModel> devices, Activity activity) {
        this.devices = devices;
        this.activity = activity;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.connect_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // Fills the row from the entry at this position; a null name or series shows as empty
        // text.
        holder.title.setText(devices.get(position).name);
        holder.series.setText(devices.get(position).series);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Looks up the two text views once per row, so binding does not search the layout again.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView series;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_name);
            series = itemView.findViewById(R.id.tv_series);
        }
    }
}
