// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Rows of found TVs: the name in the text view, the model (or the service) in the sub text view. */
public class DevicePickerAdapter extends ArrayAdapter<ConnectableDevice> {
    private final int resource;
    private final int textViewResourceId;
    private final int subTextViewResourceId;

    public DevicePickerAdapter(Context context) {
        this(context, android.R.layout.simple_list_item_2, android.R.id.text1, android.R.id.text2);
    }

    public DevicePickerAdapter(Context context, int resource, int textViewResourceId, int subTextViewResourceId) {
        super(context, resource, textViewResourceId);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.subTextViewResourceId = subTextViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ConnectableDevice device = getItem(position);
        String name = device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName();
        String sub = device.getModelName() != null ? device.getModelName() : device.getConnectedServiceNames();
        ((TextView) view.findViewById(textViewResourceId)).setText(name);
        ((TextView) view.findViewById(subTextViewResourceId)).setText(sub);
        return view;
    }
}
