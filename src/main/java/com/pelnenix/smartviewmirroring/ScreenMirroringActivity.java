/*
 * Lets the user mirror the screen to a TV, either by streaming through this app or by handing off
 * to the system cast settings. It is driven by a three-segment control and a START/STOP button. On
 * START with no device connected, it clicks the connect icon, which opens the DevicePicker and
 * notifies a static listener. With a device connected, it asks for screen-capture consent, and
 * onActivityResult starts StreamingService and tells the StreamingManager singleton to stream from
 * port 8084. All connection and streaming state lives in StreamingManager; checkStreaming and
 * onResume read it to keep the button label in sync.
 */
package com.pelnenix.smartviewmirroring;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelnenix.smartviewmirroring.Services.StreamingService;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.HowToUseAlertDialog;
import com.pelnenix.smartviewmirroring._Utils.MiniPlayer;
import com.pelnenix.smartviewmirroring._Utils.SamsungWebSocket;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.pelnenix.smartviewmirroring._Utils._Utils;
import com.pelnenix.smartviewmirroring.listener.OnBtnConnectClickedListener;

import java.util.Timer;
import java.util.TimerTask;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class ScreenMirroringActivity extends AppCompatActivity {
    private static final String TAG = ScreenMirroringActivity.class.getSimpleName();
    /**
     * onActivityResult matches this request code; any other request code makes it throw.
     */
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 10;

    public Button btn_action, btn_how_to_use;
    public TextView tv_text;
    private Toolbar toolbar;
    public static ImageView btn_connect;
    public static DevicePicker mDevicePicker;

    public SegmentedControl segmentedControl;

    /**
     * Defaults to 2, the segment whose instructions mention Miracast. It is refreshed from the
     * segment control when START is pressed and after every button click.
     */
    public int selectedItem = 2;

    public String myIp;

    /**
     * The connect icon's click handler calls this listener without a null check, so it must be set
     * through setOnBtnConnectClickedListener before the icon is tapped.
     */
    public static OnBtnConnectClickedListener onBtnConnectClickedListener;


    public static void setOnBtnConnectClickedListener(OnBtnConnectClickedListener onBtnConnectClickedListener1) {
        onBtnConnectClickedListener = onBtnConnectClickedListener1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_mirroring);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_action = (Button) findViewById(R.id.btn_stop);
        btn_how_to_use = (Button) findViewById(R.id.btn_how_to_use);
        tv_text = (TextView) findViewById(R.id.tv_text);
        segmentedControl = (SegmentedControl) findViewById(R.id.segment);

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Screen Mirroring");


        btn_connect = (ImageView) findViewById(R.id.btn_connect);

        btn_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four drawables are the pages the help dialog shows.
                new HowToUseAlertDialog(ScreenMirroringActivity.this, new int[]{R.drawable.first1,R.drawable.second22,R.drawable.wireless,R.drawable.third33}).show();
            }
        });


        // The cast icon shows the connection state as it was when the activity was created.
        if (StreamingManager.getInstance(this).isDeviceConnected()) {
            btn_connect.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_cast_connected_24));
        } else {
            btn_connect.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_cast_24));
        }

        // addCastImageView returns the picker itself, so the picker is kept with the connect icon
        // already attached.
        mDevicePicker = new DevicePicker(this).addCastImageView(btn_connect);

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDevicePicker.showDevicePicker();
                // The listener gets this activity, so outside code can react to the connect tap.
                onBtnConnectClickedListener.onBtnConnectClicked(ScreenMirroringActivity.this);

            }
        });

        // Read once here and reused for the segment-1 instructions and the streaming URLs, so a
        // later network change is not picked up.
        myIp = _Utils.getIPAddress(true);


        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The segment is read only when the label is START. While streaming, the label is
                // STOP and the stop branch below runs no matter which segment is shown.
                if(btn_action.getText().equals("START")){
                    selectedItem = segmentedControl.getLastSelectedAbsolutePosition();
                }

                // Segments 0 and 1 stream through the app itself; any other opens the system cast
                // settings. A running stream (from a screen since recreated) is stopped whatever it shows.
                if(selectedItem ==0 || selectedItem==1 || StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()) {
                    if (!StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()) {
                        if (!StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceConnected()) {
                            // Taps the connect icon instead of streaming, so the picker opens. The
                            // user must press START again after choosing a device.
                            btn_connect.performClick();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                // Requests capture consent; streaming only starts once
                                // onActivityResult gets RESULT_OK.
                                screenMirrorPermission();
                            }
                        }
                    } else {
                        // Stopping also closes the Samsung web socket, but only when the session
                        // is not direct cast and the device is Samsung.
                        stopService(new Intent(ScreenMirroringActivity.this, StreamingService.class));
                        if (!StreamingManager.getInstance(ScreenMirroringActivity.this).isDirectCast()){
                            if (StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceSamsung()) {
                                SamsungWebSocket.getInstance().closeSocket();
                            }
                        }
                        btn_action.setText("START");
                    }
                }else {
                    try{
                        // The cast settings screen is not present on every device, so a failed
                        // start shows a toast instead of crashing.
                        startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));

                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Device not supported", Toast.LENGTH_LONG).show();
                    }

                }
                selectedItem = segmentedControl.getLastSelectedAbsolutePosition();
            }
        });


        tv_text.setText("1." +"Tap 'Start' button to begin Screen Mirroring.\n\n"+"2. If your TV shows confirmation dialog, accept it using physical TV remote.");

        // Applied before the listener below is attached. Selecting segment 2 again further down,
        // after checkStreaming, does not rely on the listener, because that block sets the
        // segment-2 text and help button itself.
        segmentedControl.setSelectedSegment(selectedItem);
        segmentedControl.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
            @Override
            public void onSegmentSelected(@NonNull SegmentViewHolder segmentView, boolean isSelected, boolean isReSelected) {
                // The help button is hidden for every segment and shown again only in the
                // segment-2 branch.
                btn_how_to_use.setVisibility(View.GONE);
                if(segmentedControl.getLastSelectedAbsolutePosition() == 0 ) {
                    tv_text.setText("1."+"Tap 'Start' button to begin Screen Mirroring.\n"+"\n"+"2. If your TV shows confirmation dialog, accept it using physical TV remote.");

                }else if(segmentedControl.getLastSelectedAbsolutePosition() == 1){

                    // The address shown is the same host and port that onActivityResult streams
                    // from.
                    tv_text.setText("1. Tap 'Start' button to tart Screen Mirroring.\n"+"\n"+"2. Open:\n\n"+"http://"+myIp+":8084/viewStream"+"\n\nIn your web browser.");

                }else if(segmentedControl.getLastSelectedAbsolutePosition() == 2){
                    tv_text.setText("1. Make sure that your device and TV are connected to the same WiFi network.\n" +
                            "\n" +
                            "2. Make sure that Miracast Display enabled and supported by your TV model.");
                    btn_how_to_use.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets START or STOP from StreamingManager, so a stream started earlier shows STOP.
        checkStreaming();

        segmentedControl.setSelectedSegment(2);
        btn_how_to_use.setVisibility(View.GONE);
        if(segmentedControl.getLastSelectedAbsolutePosition() == 2){
            tv_text.setText("1. Make sure that your device and TV are connected to the same WiFi network.\n" +
                    "\n" +
                    "2. Make sure that Miracast Display enabled and supported by your TV model.");
            btn_how_to_use.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the segment control only when a device is connected, the session is not direct cast,
     * and the device is Samsung; in every other case it is shown.
     */
    public void checkState(){
        if(!StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceConnected()){
            segmentedControl.setVisibility(View.VISIBLE);
        }else if(!StreamingManager.getInstance(ScreenMirroringActivity.this).isDirectCast()){
            if (StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceSamsung()) {
                segmentedControl.setVisibility(View.GONE);
            }else {
                segmentedControl.setVisibility(View.VISIBLE);
            }
        } else {
            segmentedControl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkState();

        // A new Timer is created on each resume, and its task runs on a background thread after
        // 500 ms. That is why checkStreaming posts its view changes with runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // If streaming is still running after the device has disconnected, the service is
                // stopped before the label is refreshed.
                if (!StreamingManager.getInstance(ScreenMirroringActivity.this).isDeviceConnected()){
                    if (StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()){
                        stopService(new Intent(ScreenMirroringActivity.this, StreamingService.class));
                    }
                }

                checkStreaming();

            }
        }, 500);

    }

    /**
     * Can be called from any thread. While streaming, it sets STOP, clears BrowserActivity's
     * static launchSession and mediaControl, and refreshes MiniPlayer; otherwise it sets START.
     */
    public void checkStreaming(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StreamingManager.getInstance(ScreenMirroringActivity.this).isScreenStreaming()){
                    btn_action.setText("STOP");
                    BrowserActivity.launchSession = null;
                    BrowserActivity.mediaControl = null;
                    MiniPlayer.refresh();
                }else{
                    btn_action.setText("START");
                }

            }
        });



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);


        switch (requestCode) {
            case SCREEN_CAPTURE_REQUEST_CODE:
                // A denied or cancelled consent dialog shows an error, and nothing is started.
                if (resultCode != RESULT_OK) {
                    showPermissionError();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent ssIntent = new Intent(ScreenMirroringActivity.this, StreamingService.class);
                        // The result code and the consent Intent are passed to StreamingService
                        // under the RESULT_CODE and DATA extras.
                        ssIntent.putExtra("RESULT_CODE", resultCode);
                        ssIntent.putExtra("DATA", intent);
                        startService(ssIntent);
                        // Direct cast targets the raw /stream.mjpeg path on port 8084. Other
                        // sessions target /viewStream, the same page segment 1 tells the user to
                        // open in a browser.
                        if (StreamingManager.getInstance(ScreenMirroringActivity.this).isDirectCast()){
                            StreamingManager.getInstance(ScreenMirroringActivity.this).startStreaming("http://" + myIp + ":8084/stream.mjpeg",null);
                        }else{
                            StreamingManager.getInstance(ScreenMirroringActivity.this).startStreaming("http://" + myIp + ":8084/viewStream",null);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label changes here right away, without waiting for the next
                                // checkStreaming.
                                btn_action.setText("STOP");
                            }
                        });

                    } ; break;
                } ; break;
            // Only SCREEN_CAPTURE_REQUEST_CODE is expected, so any other request code throws.
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }




    /**
     * Uses the AlertDialogCustom theme; the single OK button just dismisses the dialog.
     */
    public void showPermissionError() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setTitle("Permission Denied")
                .setMessage("In order to mirror you screen you need to allow Screen Cast permission.")
                .setNegativeButton("OK", null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow, enabled in onCreate, acts like the back button. The call then
        // still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the system screen-capture consent dialog; the answer arrives in onActivityResult under
     * SCREEN_CAPTURE_REQUEST_CODE.
     */
    public void screenMirrorPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE);

        }
    }

    /**
     * Adds nothing to the default back behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();


    }


}
