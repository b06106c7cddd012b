/*
 * Lists devices found on the network by Connect SDK discovery and connects to the one the user
 * taps. onCreate builds the list and starts DiscoveryManager, and onDeviceAdded and
 * onDeviceRemoved keep the devices list, its adapter and the count text in step. A tap attaches
 * deviceListener and connects. The listener shows a confirm dialog or a code prompt when pairing
 * is required; once the device is ready, it hands the device to StreamingManager and DevicePicker
 * and finishes. Leaving stops and destroys discovery unless the device's connected service names
 * contain "firetv".
 */
package com.pelnenix.smartviewmirroring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.pelnenix.smartviewmirroring._Utils.DeviceAdapter;
import com.pelnenix.smartviewmirroring._Utils.DeviceModel;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.ItemClickSupport;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectActivity extends AppCompatActivity implements DiscoveryManagerListener {
    private DeviceAdapter adapter;
    private TextView devicesText;
    /**
     * Backs the adapter, so list positions equal indexes here; every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<DeviceModel> devices = new ArrayList<>();
    private LinearLayoutManager manager;
    private AlertDialog pairingAlertDialog;
    private AlertDialog pairingCodeDialog;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError serviceCommandError) {
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_close);
        this.recyclerView = findViewById(R.id.recycler);
        this.devicesText = findViewById(R.id.tv_count);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.manager = new LinearLayoutManager(this);
        this.adapter = new DeviceAdapter(this.devices, this);
        this.recyclerView.setLayoutManager(this.manager);
        this.recyclerView.setAdapter(this.adapter);
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                // Ignores positions outside the list, such as a click landing just after a
                // removal.
                if (position < 0 || position >= ConnectActivity.this.devices.size()) {
                    return;
                }
                ConnectableDevice connectableDevice = ConnectActivity.this.devices.get(position).connectableDevice;
                // The listener is attached before connect so that pairing and ready callbacks
                // reach this screen.
                connectableDevice.addListener(ConnectActivity.this.deviceListener);
                connectableDevice.setPairingType(null);
                connectableDevice.connect();
            }
        });
        // init has to come before startSearch, which calls getInstance.
        DiscoveryManager.init(getApplicationContext());
        startSearch();
    }

    public void stopSearch() {
        // Any exception from stop or destroy is ignored, so leaving the screen cannot crash here.
        try {
            DiscoveryManager.getInstance().stop();
            DiscoveryManager.destroy();
        } catch (Exception ignored) {
        }
    }

    public void checkDevices() {
        // With no devices the text reads "Searching for devices..."; with three it reads "Found
        // (3) device(s)".
        if (this.devices.size() == 0) {
            this.devicesText.setText("Searching for devices...");
            return;
        }
        this.devicesText.setText("Found (" + this.devices.size() + ") device(s)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow is routed through onBackPressed so it follows the same
        // stop-discovery rule.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; the check after it only decides whether discovery is
        // torn down.
        super.onBackPressed();
        boolean isFireTv = false;
        try {
            if (StreamingManager.getInstance(this).getDevice() != null) {
                isFireTv = isFireTVDevice(StreamingManager.getInstance(this).getDevice());
            }
        } catch (Exception ignored) {
        }
        if (isFireTv) {
            return;
        }
        stopSearch();
    }

    public void startSearch() {
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        // Pairing level ON lets services that need pairing be used, which is what leads to
        // onPairingRequired.
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().addListener(this);
        DiscoveryManager.getInstance().start();
    }

    @Override
    public void onDeviceAdded(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.name = connectableDevice.getFriendlyName();
        deviceModel.series = connectableDevice.getModelName();
        deviceModel.deviceIp = connectableDevice.getIpAddress();
        deviceModel.connectableDevice = connectableDevice;
        // The duplicate check uses DeviceModel.equals on the freshly built model, so what counts
        // as the same device depends on that method.
        if (this.devices.contains(deviceModel)) {
            return;
        }
        this.devices.add(deviceModel);
        this.adapter.notifyDataSetChanged();
        checkDevices();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice connectableDevice) {
        Iterator<DeviceModel> it = this.devices.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DeviceModel next = it.next();
            // Matches by friendly name and removes only the first match; the break is required
            // because removing through the list makes the iterator fail on its next call.
            if (next.name.equals(connectableDevice.getFriendlyName())) {
                this.devices.remove(next);
                this.adapter.notifyDataSetChanged();
                checkDevices();
                break;
            }
        }
    }

    /**
     * Shared by every device the user taps, so its callbacks act on whichever device reports.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError serviceCommandError) {
            Log.d("Test", "onConnectFailed");
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice connectableDevice) {
            Log.d("Test", "Device Disconnected");
        }

        @Override
        public void onDeviceReady(ConnectableDevice connectableDevice) {
            Log.d("Test", "onPairingSuccess");
            try {
                // Closes whichever pairing dialog is still showing; failures while dismissing are
                // ignored so the hand-off below still runs.
                if (ConnectActivity.this.pairingAlertDialog != null && ConnectActivity.this.pairingAlertDialog.isShowing()) {
                    ConnectActivity.this.pairingAlertDialog.dismiss();
                }
                if (ConnectActivity.this.pairingCodeDialog != null && ConnectActivity.this.pairingCodeDialog.isShowing()) {
                    ConnectActivity.this.pairingCodeDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            // The device is stored first and connect is called again on the stored instance before
            // DevicePicker is told it is ready.
            StreamingManager.getInstance(ConnectActivity.this).setDevice(connectableDevice);
            StreamingManager.getInstance(ConnectActivity.this).getDevice().connect();
            new DevicePicker(ConnectActivity.this).onDeviceReady(connectableDevice);
            ConnectActivity.this.finish();
            // The screen is already finishing here; the check only decides whether discovery keeps
            // running.
            boolean isFireTv = false;
            try {
                isFireTv = ConnectActivity.this.isFireTVDevice(connectableDevice);
            } catch (Exception ignored) {
            }
            if (isFireTv) {
                return;
            }
            ConnectActivity.this.stopSearch();
        }

        @Override
        public void onPairingRequired(final ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {
            Log.d("Test", "Connected to " + connectableDevice.getIpAddress());
            // FIRST_SCREEN shows a confirm-on-TV dialog, and PIN_CODE or MIXED ask for a typed
            // code. Any other type shows nothing.
            if (pairingType == DeviceService.PairingType.FIRST_SCREEN) {
                Log.d("Test", "First Screen");
                // Both buttons only close the dialog; the connection is confirmed on the device
                // itself, and onDeviceReady dismisses the dialog if it is still open.
                ConnectActivity.this.pairingAlertDialog = new AlertDialog.Builder(ConnectActivity.this).setTitle("Pairing with TV").setMessage("Please confirm the connection on your TV.").setPositiveButton("OK", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
                // Showing a dialog on a finishing activity would fail to attach a window, so it is
                // skipped.
                if (!ConnectActivity.this.isFinishing()) {
                    ConnectActivity.this.pairingAlertDialog.show();
                }
            } else if (pairingType == DeviceService.PairingType.PIN_CODE || pairingType == DeviceService.PairingType.MIXED) {
                Log.d("Test", "Pin Code");
                final EditText editText = new EditText(ConnectActivity.this);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.requestFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager) ConnectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                ConnectActivity.this.pairingCodeDialog = new AlertDialog.Builder(ConnectActivity.this).setTitle("Enter Pairing Code from your TV").setView(editText).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (connectableDevice != null) {
                            // The typed text is trimmed before it is sent, so stray spaces around
                            // the code do not reach the device.
                            connectableDevice.sendPairingKey(editText.getText().toString().trim());
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }).create();
                if (!ConnectActivity.this.isFinishing()) {
                    ConnectActivity.this.pairingCodeDialog.show();
                    // SHOW_FORCED opens the keyboard so the code can be typed at once.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
    };

    /**
     * Returns true for a case-insensitive "firetv" in the connected service names, e.g. "FireTV,
     * DLNA" lowercases to "firetv, dlna" and matches; a null device or null names gives false.
     */
    public boolean isFireTVDevice(ConnectableDevice connectableDevice) {
        String connectedServiceNames;
        if (connectableDevice == null || (connectedServiceNames = connectableDevice.getConnectedServiceNames()) == null) {
            return false;
        }
        return connectedServiceNames.toLowerCase().contains("firetv");
    }
}
