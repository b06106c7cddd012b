/*
 * Shows a confirmation dialog for disconnecting from the TV held by StreamingManager, with its
 * name in the title. Confirming disconnects the TV if it is connected, and both buttons close the
 * dialog.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.smartviewmirroring.R;

public class AlertDialogDisconnect extends AlertDialog{

    TextView disconnctBtn;
    TextView cancelBtn;

    protected AlertDialogDisconnect(Context context) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_material, null);
        // Stays empty if reading the device name throws, so the title then ends with the prefix
        // and a space.
        String deviceName = "";
        try {
             deviceName = StreamingManager.getInstance(context).getDevice().getFriendlyName();
        }catch (Exception e){

        }
        ((TextView)view.findViewById(R.id.alertTitle)).setText(context.getResources().getString(R.string.disconnect_from) + " " + deviceName);


        setContentView(view);
        setView(view);

        disconnctBtn = (TextView) view.findViewById(R.id.disconnect_textview);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_textview);


        disconnctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // disconnect is called only while StreamingManager reports a connected device; the
               // dialog is cancelled either way.
               if(StreamingManager.getInstance(context).isDeviceConnected()){
                   StreamingManager.getInstance(context).getDevice().disconnect();
               }
                cancel();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // A transparent window background lets only the inflated layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
