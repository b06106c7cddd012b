/*
 * Shows a dialog that lists TVs found by the shared DiscoveryManager and lets the user pick one.
 * The dialog registers itself as a discovery listener, and each callback updates the
 * DevicePickerAdapter on the UI thread. After each change, refresh switches between the searching
 * view and the list. A device reported with the same IP address as a listed one replaces it in
 * place. If that device matches StreamingManager's current device, it is reconnected. Stopping the
 * dialog unregisters it and empties the list.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DevicePickerAdapter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.pelnenix.smartviewmirroring.MainApplication;
import com.pelnenix.smartviewmirroring.R;

public class AlertDevicePicker extends AlertDialog implements DiscoveryManagerListener {

    ListView mListView;
    TextView mPickerTitle, searchingTextView, cancelBtn, mTVTips;
    View mLineBreak;
    ProgressBar mProgress;
    DevicePickerAdapter pickerAdapter;
    /**
     * The context must be an Activity, because it is cast to one to read the display size; any
     * other context throws ClassCastException.
     */
    public AlertDevicePicker(Context context) {
        super(context);

        View view = getLayoutInflater().inflate(R.layout.alert_dialog_device_picker, null);
        mListView = (ListView) view.findViewById(R.id.listDevices);
        mPickerTitle = (TextView) view.findViewById(R.id.pickerTitle);
        searchingTextView = (TextView) view.findViewById(R.id.searching_textview);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_textview);
        mTVTips  = (TextView) view.findViewById(R.id.tvTips);
        mProgress = (ProgressBar) view.findViewById(R.id.my_progressBar);
        mLineBreak = view.findViewById(R.id.lineBreak);
        setContentView(view);
        setView(view);

        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDevicePicker.this.cancel();
            }
        });
        pickerAdapter = new DevicePickerAdapter(context, R.layout.simple_list_item_3, R.id.text1, R.id.text2);

        mListView.setAdapter(pickerAdapter);

        MainApplication.checkDiscoveryManager(context);
        DiscoveryManager.getInstance().addListener(this);
    }



    /** Listens to discovery while shown; TVs found so far are listed again when it shows. */
    @Override
    protected void onStart() {
        super.onStart();
        DiscoveryManager.getInstance().addListener(this);
    }

    /**
     * Unregisters first so no callback refills the list, then clears it and calls refresh, so the
     * next show starts in the searching state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DiscoveryManager.getInstance().removeListener(this);
        pickerAdapter.clear();
        refresh();
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        // A discovery failure empties the list but does not call refresh, so the tips and progress
        // views keep their last state.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                pickerAdapter.clear();
            }
        });
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        Log.d("Test", "run: onDeviceAdded : "+ device.getServices().size()+" - "+device.getIpAddress());
        refresh();

        // Devices reported with no services are never listed.
        if(device.getServices().size() > 0) {

            Util.runOnUI(new Runnable() {
                @Override
                public void run() {

                    // Keeps the list in descending, case-insensitive name order, using the model
                    // name when the friendly name is null. With list [D] and new device C, D does
                    // not sort before C, so i becomes 1, which is past the end, and C is appended,
                    // giving [D, C]. With list [B] and new device C, B sorts before C, so C is
                    // inserted at 0 and the loop continues. The next pass finds C itself at 0 with
                    // the same address and returns, leaving [C, B].
                    int i = 0;
                    while (true) {

                        Log.d("Test", "run: "+pickerAdapter.getCount());
                        if (i >= pickerAdapter.getCount()) {
                            Log.d("Test", "run: this 4");
                            pickerAdapter.add(device);
                            if (mTVTips != null) {
                                refresh();
                            }
                            return;
                        }

                        ConnectableDevice curDevice = pickerAdapter.getItem(i);

                        String curDeviceName = curDevice.getFriendlyName();
                        String newDeviceName = device.getFriendlyName();

                        if (curDeviceName == null)
                            curDeviceName = curDevice.getModelName();

                        if (newDeviceName == null)
                            newDeviceName = device.getModelName();

                        // An entry with the same IP address is replaced by the new device object
                        // at the same position, so each address is listed once.
                        if (curDevice.getIpAddress().equals(device.getIpAddress())) {
                            pickerAdapter.remove(curDevice);
                            pickerAdapter.insert(device, i);
                            if (mTVTips != null) {
                                refresh();
                            }
                            return;
                        }

                        if (curDeviceName.compareToIgnoreCase(newDeviceName) < 0) {
                            pickerAdapter.insert(device, i);
                            if (mTVTips != null) {
                                Log.d("Test", "run: this 3");
                                refresh();
                            }
                            continue;
                        }

                        i++;
                    }
                }
            });
        }
    }

    /**
     * True when the lowercased connected service names mention neither airplay nor dial.
     */
    private boolean isNotAirPlayAndDIAL(ConnectableDevice device){
        return !(device.getConnectedServiceNames().toString().toLowerCase().contains("airplay") ||
                device.getConnectedServiceNames().toString().toLowerCase().contains("dial"));
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Redraws the rows so changed names or services show.
                pickerAdapter.notifyDataSetChanged();

                try {
                    // If the updated device has the same IP address as StreamingManager's current
                    // device, that device is swapped for the new object and connected. Any
                    // exception in this check is swallowed, so refresh still runs.
                    if(StreamingManager.getInstance(getContext()).getDevice().getIpAddress().equals(device.getIpAddress())){
                        Log.d("Test", "run: inside");
                        StreamingManager.getInstance(getContext()).setDevice(device);
                        StreamingManager.getInstance(getContext()).getDevice().connect();
                    }
                }catch (Exception ignored){

                }
                refresh();
                Log.d("Test", "run: onDeviceUpdated : "+device.toJSONObject().toString());
            }
        });
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Removes this exact device object; refresh shows the searching state again once
                // nothing is left.
                pickerAdapter.remove(device);

                Log.d("Test", "run: onDeviceRemoved : "+device.toJSONObject().toString());
                refresh();
            }
        });
    }


    /**
     * Wraps the caller's listener so the dialog dismisses itself after the caller has handled the
     * click.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
    }

    /**
     * Driven only by the adapter's emptiness. An empty list shows the tips, progress and searching
     * text and hides the divider; a non-empty list does the reverse.
     */
    private void refresh() {
        if (pickerAdapter.isEmpty()) {
            mTVTips.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mLineBreak.setVisibility(View.GONE);
            searchingTextView.setVisibility(View.VISIBLE);
            pickerAdapter.clear();
        }else{
            mTVTips.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            searchingTextView.setVisibility(View.GONE);
            mLineBreak.setVisibility(View.VISIBLE);
        }
    }
}
