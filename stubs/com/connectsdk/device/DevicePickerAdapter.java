// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.device;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DevicePickerAdapter extends ArrayAdapter<ConnectableDevice> {

    public DevicePickerAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public DevicePickerAdapter(Context context, int resource, int textViewResourceId, int subTextViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
