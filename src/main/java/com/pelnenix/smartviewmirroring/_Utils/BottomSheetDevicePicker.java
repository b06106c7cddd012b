/*
 * Bottom-sheet version of the TV picker: it lists devices from the shared DiscoveryManager in a
 * DevicePickerAdapter while it is registered as a discovery listener. Callbacks change the adapter
 * on the UI thread, and adding a device hides the tips and progress views and shows the divider.
 * Devices are listed whatever their service count, and the tips are never shown again when the
 * list empties. Stopping the sheet unregisters it and clears the list.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DevicePickerAdapter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelnenix.smartviewmirroring.MainApplication;
import com.pelnenix.smartviewmirroring.R;

public class BottomSheetDevicePicker extends BottomSheetDialog implements DiscoveryManagerListener {

    ListView mListView;
    TextView mPickerTitle, mTVTips;
    View mLineBreak;
    ProgressBar mProgress;
    DevicePickerAdapter pickerAdapter;
    public BottomSheetDevicePicker(Context context) {
        super(context);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_device_picker, null);
        mListView = (ListView) view.findViewById(R.id.listDevices);
        mPickerTitle = (TextView) view.findViewById(R.id.pickerTitle);
        mTVTips  = (TextView) view.findViewById(R.id.tvTips);
        mProgress = (ProgressBar) view.findViewById(R.id.my_progressBar);
        mLineBreak = view.findViewById(R.id.lineBreak);
        setContentView(view);

        // Built with the adapter constructor that takes no row layout ids.
        pickerAdapter = new DevicePickerAdapter(context);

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
     * Unregisters before clearing so no late callback refills the list; the tips views keep their
     * current visibility.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DiscoveryManager.getInstance().removeListener(this);
        pickerAdapter.clear();
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // A failed discovery empties the list.
                pickerAdapter.clear();
            }
        });
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        Log.d("Test", "run: onDeviceAdded : "+device.toJSONObject().toString());

        Util.runOnUI(new Runnable() {
            @Override
            public void run() {

                // Names sort in descending, case-insensitive order, with the model name standing
                // in for a null friendly name. With list [Alpha] and new device Beta, Alpha sorts
                // before Beta, so Beta is inserted at 0. The next pass meets Beta itself with the
                // same address, replaces it in place and returns, giving [Beta, Alpha].
                int i = 0;
                while (true) {

                    Log.d("Test", "run: "+pickerAdapter.getCount());
                    if (i >= pickerAdapter.getCount()) {
                        pickerAdapter.add(device);
                        // Hides the waiting views and shows the divider once at least one device
                        // is listed.
                        if(mTVTips != null){
                            mTVTips.setVisibility(View.GONE);
                            mProgress.setVisibility(View.GONE);
                            mLineBreak.setVisibility(View.VISIBLE);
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

                    // A same-address entry is swapped for the new object at its position, so each
                    // address appears once.
                    if (curDevice.getIpAddress().equals(device.getIpAddress())) {
                        pickerAdapter.remove(curDevice);
                        pickerAdapter.insert(device, i);
                        if(mTVTips != null) {
                            mTVTips.setVisibility(View.GONE);
                            mProgress.setVisibility(View.GONE);
                            mLineBreak.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    // Inserting at i without advancing makes the next pass see the new device
                    // itself, which ends the loop through the same-address branch.
                    if (curDeviceName.compareToIgnoreCase(newDeviceName) < 0) {
                        pickerAdapter.insert(device, i);
                        if(mTVTips != null) {
                            mTVTips.setVisibility(View.GONE);
                            mProgress.setVisibility(View.GONE);
                            mLineBreak.setVisibility(View.VISIBLE);
                        }
                        continue;
                    }

                    i++;
                }
            }
        });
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
                pickerAdapter.notifyDataSetChanged();

                try {
                    // When the updated device shares its IP address with StreamingManager's
                    // current device, that device is replaced by the new object and connected; any
                    // exception here is swallowed.
                    if(StreamingManager.getInstance(getContext()).getDevice().getIpAddress().equals(device.getIpAddress())){
                        Log.d("Test", "run: inside");
                        StreamingManager.getInstance(getContext()).setDevice(device);
                        StreamingManager.getInstance(getContext()).getDevice().connect();
                    }
                }catch (Exception ignored){

                }
                Log.d("Test", "run: onDeviceUpdated : "+device.toJSONObject().toString());
            }
        });
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Removal does not restore the tips or progress views, even when the list becomes
                // empty.
                pickerAdapter.remove(device);

                Log.d("Test", "run: onDeviceRemoved : "+device.toJSONObject().toString());
            }
        });
    }


    /**
     * The caller's listener runs first, then the sheet dismisses itself.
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
}
