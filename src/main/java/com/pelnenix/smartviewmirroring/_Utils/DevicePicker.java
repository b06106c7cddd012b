/*
 * Shows a device chooser when a cast icon is tapped, or a disconnect prompt if a device is already
 * connected. The chosen Connect SDK device is stored in StreamingManager and connected, and this
 * object registers as its listener. Each device callback updates shared state and the registered
 * cast icons and texts, then forwards the event to every listener in the matching static set. A
 * static flag makes the connect and disconnect toasts appear once per change. After a device
 * becomes ready, a one-time star rating popup may appear; the rating opens either a contact dialog
 * or the app's store page.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.pelnenix.smartviewmirroring.BrowserActivity;
import com.pelnenix.smartviewmirroring.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * Bridges Connect SDK device callbacks to the app. The listener sets, the cast views and the
 * pairing dialog are static, so all DevicePicker instances share them. A listener or view added
 * through one instance is notified or updated by every instance. A listener stays registered
 * because nothing here removes it; the views are held weakly, so they go with their screen.
 */
public class DevicePicker implements ConnectableDeviceListener {


    private static final String TAG = DevicePicker.class.getName();
    private AlertDevicePicker alertDevicePicker;
    /**
     * Set to this in the constructor and returned by the builder-style methods so calls can be
     * chained; setOnConnectionFailedListener returns nothing and so ends a chain.
     */
    private DevicePicker instance;
    /**
     * Adding the same listener object twice has no effect in these sets, so each listener is
     * called once per event.
     */
    private static Set<OnDeviceReadyListener> onDeviceReadyListener;
    private static Set<OnPairingRequiredListener> onPairingRequiredListener;
    private static Set<OnCapabilityUpdatedListener> onCapabilityUpdatedListener;
    private static Set<OnConnectionFailedListener> onConnectionFailedListener;
    private static Set<OnDeviceDisconnectedListener> onDeviceDisconnectedListener;
    /**
     * Unlike the event listeners this is a single shared slot: setting it replaces the previous
     * listener for all instances, and tapping a cast icon clears it.
     */
    private static OnItemClickedListener onItemClickedListener;
    /**
     * Pairing dialog from the latest onPairingRequired call, kept so that onDeviceReady can close
     * it once the device is ready.
     */
    private static AlertDialog alertDialog;
    private static Set<ImageView> imageViews;
    private static Set<TextView> textViews;
    private Activity context;
    /**
     * Taken from the application context of the first instance built, so it stays valid after that
     * activity ends.
     */
    private static WifiManager wifiManager;
    /**
     * Collects the rating popups until they are closed, and the close icon dismisses all of them
     * together.
     */
    public static Vector<Dialog> dialogs = new Vector<>();
    /**
     * Star count from the last tap, 1 to 5; it stays 0 until a star is tapped, and rate_click does
     * nothing while it is 0.
     */
    private int sel_rate;
    /**
     * Replaced on each star tap; it only schedules the delayed rate_click.
     */
    Handler handler;
    /**
     * Newest rating popup built by Show_rateus_popup; rate_click closes the popup held here, and a
     * later popup replaces the reference.
     */
    Dialog dialog;

    /**
     * Each shared collection is created only while still null, so later instances reuse the sets
     * that earlier instances filled. The view sets are weak-keyed, so an entry drops out once
     * nothing else references its view.
     */
    public DevicePicker(Activity context) {

        this.context = context;
        instance = this;
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (imageViews == null) {
            imageViews = Collections.newSetFromMap(new WeakHashMap<>());
        }
        if (textViews == null) {
            textViews = Collections.newSetFromMap(new WeakHashMap<>());
        }
        if (onDeviceReadyListener == null) {
            onDeviceReadyListener = new HashSet<>();
        }
        if (onPairingRequiredListener == null) {
            onPairingRequiredListener = new HashSet<>();
        }
        if (onCapabilityUpdatedListener == null) {
            onCapabilityUpdatedListener = new HashSet<>();
        }
        if (onConnectionFailedListener == null) {
            onConnectionFailedListener = new HashSet<>();
        }
        if (onDeviceDisconnectedListener == null) {
            onDeviceDisconnectedListener = new HashSet<>();
        }

        // Each instance gets its own picker dialog, built on its own activity, unlike the shared
        // state above.
        alertDevicePicker = new AlertDevicePicker(context);


    }

    /**
     * Makes the icon open the picker and registers it for the image changes made by
     * isDeviceConnected; any click listener the icon already had is replaced.
     */
    public DevicePicker addCastImageView(ImageView imageView) {
        imageView.setOnClickListener(onClickListener);
        Log.d(TAG, "addCastImageView: " + imageView.getId() + "  -  " + imageView.getContext().getClass().getSimpleName());
        imageViews.add(imageView);
        return instance;
    }

    /**
     * The text view only receives status text from isDeviceConnected; unlike an icon, it gets no
     * click handler.
     */
    public DevicePicker addCastTextView(TextView textView) {
        textViews.add(textView);
        return instance;
    }

    public DevicePicker setOnDeviceReadyListener(OnDeviceReadyListener onDeviceReadyListener) {
        DevicePicker.onDeviceReadyListener.add(onDeviceReadyListener);
        return instance;
    }

    public DevicePicker setOnPairingRequiredListener(OnPairingRequiredListener onPairingRequiredListener) {
        DevicePicker.onPairingRequiredListener.add(onPairingRequiredListener);
        return instance;
    }

    public DevicePicker setOnCapabilityUpdatedListener(OnCapabilityUpdatedListener onCapabilityUpdatedListener) {
        DevicePicker.onCapabilityUpdatedListener.add(onCapabilityUpdatedListener);
        return instance;
    }

    /**
     * Returns nothing, unlike the other setters.
     */
    public void setOnConnectionFailedListener(OnConnectionFailedListener onConnectionFailedListener) {
        DevicePicker.onConnectionFailedListener.add(onConnectionFailedListener);
    }

    public DevicePicker setOnDeviceDisconnectedListener(OnDeviceDisconnectedListener onDeviceDisconnectedListener) {
        DevicePicker.onDeviceDisconnectedListener.add(onDeviceDisconnectedListener);
        return instance;
    }

    public DevicePicker setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        DevicePicker.onItemClickedListener = onItemClickedListener;
        return instance;
    }

    /**
     * Clearing the shared item-click listener first means that, after an icon tap, neither
     * notification in showDevicePicker fires unless a listener is set again in the meantime.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: Clicked!");
            onItemClickedListener = null;
            showDevicePicker();
        }
    };

    public interface OnItemClickedListener {
        void onItemClicked();
    }

    /**
     * Notifies the item-click listener, makes sure Wi-Fi is on, then picks a dialog by connection
     * state. A connected device gets the disconnect dialog; otherwise the device list opens. The
     * item-click listener can therefore run twice: once here and once when a device is picked.
     */
    public DevicePicker showDevicePicker() {
        if (onItemClickedListener != null) onItemClickedListener.onItemClicked();
        if (!wifiManager.isWifiEnabled()) {
            // From Android 10 on, apps can no longer switch Wi-Fi on themselves, so only a toast
            // is shown there; older versions turn it on directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Toast.makeText(context, "Please enable WIFI", Toast.LENGTH_SHORT).show();
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }


        ConnectableDevice device = StreamingManager.getInstance(context).getDevice();
        // With a connected device, a tap offers disconnection instead of a new pick.
        if (device != null && device.isConnected()) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (StreamingManager.getInstance(context).isDeviceConnected()) {
                                StreamingManager.getInstance(context).getDevice().disconnect();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            new AlertDialogDisconnect(context).show();
        } else {
            alertDevicePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {

                    try {
                        // Stores the tapped item as the current device before adding the listener
                        // and connecting, so the callbacks that follow find it through
                        // StreamingManager. Any exception, for example from a null item, is only
                        // printed, and the item-click listener is still notified.
                        StreamingManager.getInstance(context).setDevice((ConnectableDevice) parent.getItemAtPosition(position));

                        // Registering before connect() means no callback from this connection
                        // attempt is missed.
                        StreamingManager.getInstance(context).getDevice().addListener(DevicePicker.this);
                        StreamingManager.getInstance(context).getDevice().connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClicked();
                    }


                }
            });
            alertDevicePicker.show();
        }
        return instance;
    }

    /**
     * Checks the connection state, stores null when the device no longer answers, and repaints
     * every registered icon and text to match. onDeviceReady, onDeviceDisconnected,
     * onCapabilityUpdated and onConnectionFailed all call it, so the views follow those events.
     */
    public boolean isDeviceConnected() {
        Log.d(TAG, "isDeviceConnected: " + StreamingManager.getInstance(context).isDeviceConnected() + " Buttons : " + imageViews.size() + " Texts : " + textViews.size());
        // Probe the device; if the call fails the device is treated as gone
        try {
            StreamingManager.getInstance(context).getDevice().getVolumeControl().getVolume(null);
        } catch (Exception e) {
            Log.d(TAG, "isDeviceConnected: " + "sitting Device to null");
            // With no device stored, getDevice() is null and the probe throws, so null is simply
            // stored again.
            StreamingManager.getInstance(context).setDevice(null);
        }
        // When connected, each text reads "Connected to" plus the friendly name (a device named
        // Living Room gives "Connected to Living Room") and each icon gets the connected cast
        // drawable. Otherwise texts show the make_sure string and icons the plain cast drawable.
        if (StreamingManager.getInstance(context).isDeviceConnected()) {
            for (TextView textView : textViews) {
                textView.setText("Connected to " + StreamingManager.getInstance(context).getDevice().getFriendlyName());
            }
            for (ImageView imageView : imageViews) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ic_baseline_cast_connected_24));
            }
        } else {
            for (TextView textView : textViews) {
                textView.setText(context.getResources().getString(R.string.make_sure));
            }
            for (ImageView imageView : imageViews) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ic_baseline_cast_24));
            }
        }
        return StreamingManager.getInstance(context).isDeviceConnected();
    }

    /**
     * Shared across instances, so if several pickers listen to the same device, the connect and
     * disconnect toasts still appear once per change, not once per listener.
     */
    private static boolean isConnected = false;

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        Log.d(TAG, "onDeviceReady: " + onDeviceReadyListener);
        if (!isConnected) {
            Toast.makeText(context, "Device Connected", Toast.LENGTH_SHORT).show();
            isConnected = true;
        }
        // The rating popup appears only while the device answers the probe and no rating has been
        // saved; rate_click saves "rated", which stops later popups.
        if(isDeviceConnected() && !AppPreferences.getInstance(context).getBoolean("rated")) {
            Show_rateus_popup(context);
        }
        Log.d(TAG, " ---------------------------- onDeviceReady ----------------------------");
        // The device is ready, so the pairing prompt is no longer needed; errors from closing it,
        // such as a window already gone, are ignored.
        try {
            if(alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }catch (Exception e){}
        // Listeners are told last, after toasts, views and dialogs are updated.
        for (OnDeviceReadyListener listener : onDeviceReadyListener) {
            listener.onDeviceReady(device);
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        Log.d(TAG, "onDeviceDisconnected: " + onDeviceDisconnectedListener);
        // Only on the change from connected to disconnected: clears the session and media control
        // stored on BrowserActivity and refreshes the mini player, so none of them keeps pointing
        // at the lost device.
        if (isConnected) {
            Toast.makeText(context, "Device Disconnected", Toast.LENGTH_SHORT).show();
            isConnected = false;
            BrowserActivity.launchSession = null;
            BrowserActivity.mediaControl = null;
            MiniPlayer.refresh();
        }
        // Views are refreshed even when no change was recorded, so they always match the probe
        // result.
        isDeviceConnected();
        Log.d(TAG, " ----------------------------  onDeviceDisconnected: ----------------------------");
        for (DevicePicker.OnDeviceDisconnectedListener listener : onDeviceDisconnectedListener) {
            listener.onDeviceDisconnected(device);
        }
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        Log.d(TAG, "onPairingRequired: " + onPairingRequiredListener.toString());

        // Each call builds a new dialog and overwrites the static reference, so onDeviceReady can
        // only close the newest one. OK has no handler and Cancel an empty one; both just close
        // the dialog.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.pairingwithTV_dialog)
                .setMessage(R.string.confirmonTV_dialog)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // A finishing activity can no longer show a window, so the dialog is skipped there;
        // listeners are notified either way.
        if(!context.isFinishing())
            alertDialog.show();

        Log.d(TAG, " ---------------------------- onPairingRequired: -------------------------------");
        for (DevicePicker.OnPairingRequiredListener listener : onPairingRequiredListener) {
            listener.onPairingRequired(device, service, pairingType);
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        Log.d(TAG, "onCapabilityUpdated: " + onCapabilityUpdatedListener);
        Log.d(TAG, "onCapabilityUpdated: " + StreamingManager.getInstance(context).getDevice());
        try {
            // If the update is for the stored device, matched by IP address, the stored object is
            // replaced with the one from the callback. A missing stored device or stored address
            // throws, and that exception is ignored, leaving the stored device unchanged.
            if (StreamingManager.getInstance(context).getDevice().getIpAddress().equals(device.getIpAddress())) {
                StreamingManager.getInstance(context).setDevice(device);
            }
        } catch (Exception e) {
        }
        // Views are refreshed after the possible replacement, so the probe uses the updated device
        // object.
        isDeviceConnected();

        Log.d(TAG, "onCapabilityUpdated: added : " + added.size());
        for (String a : added) {
            Log.d(TAG, "\t\t\t " + a);
        }
        Log.d(TAG, "----------------------");
        Log.d(TAG, "onCapabilityUpdated: removed : " + removed.size());
        for (String a : removed) {
            Log.d(TAG, "\t\t\t " + a);
        }
        Log.d(TAG, " ---------------------------- onCapabilityUpdated: ----------------------------");
        for (DevicePicker.OnCapabilityUpdatedListener listener : onCapabilityUpdatedListener) {
            listener.onCapabilityUpdated(device, added, removed);
        }
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        Log.d(TAG, "onConnectionFailed: " + onConnectionFailedListener);
        // Views are refreshed from the current state before listeners hear of the failure.
        isDeviceConnected();
        Log.d(TAG, " ----------------------------- onConnectionFailed: -----------------------------");
        for (DevicePicker.OnConnectionFailedListener listener : onConnectionFailedListener) {
            listener.onConnectionFailed(device, error);
        }
    }

    public interface OnDeviceReadyListener {
        void onDeviceReady(ConnectableDevice device);
    }

    public interface OnPairingRequiredListener {
        void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType);
    }

    public interface OnCapabilityUpdatedListener {
        void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
    }

    public interface OnDeviceDisconnectedListener {
        void onDeviceDisconnected(ConnectableDevice device);
    }



    /**
     * Builds a non-cancelable five-star popup, adds it to dialogs, and shows it unless the
     * activity is finishing. It closes only through a star tap, which goes to rate_click, or
     * through the close icon. The context must be an Activity, because it is cast to one before
     * showing.
     */
    public void Show_rateus_popup(Context context) {
                dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_rateus);
        final ImageView iv_star_1 = (ImageView) dialog.findViewById(R.id.iv_star_1);
        final ImageView iv_star_2 = (ImageView) dialog.findViewById(R.id.iv_star_2);
        final ImageView iv_star_3 = (ImageView) dialog.findViewById(R.id.iv_star_3);
        final ImageView iv_star_4 = (ImageView) dialog.findViewById(R.id.iv_star_4);
        final ImageView iv_star_5 = (ImageView) dialog.findViewById(R.id.iv_star_5);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.ratinglayout);
        GifImageView view = dialog.findViewById(R.id.ratingGIF);
        view.setImageResource(R.drawable.stars);
        ImageView cancelIMG = (ImageView) dialog.findViewById(R.id.cancelIMG);
        cancelIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes every collected popup, not only this one, then empties the collection so
                // it holds no closed dialogs.
                for (Dialog dialog:
                     dialogs) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                dialogs.clear();

            }
        });
        layout.setVisibility(View.VISIBLE);

            // All five stars start empty; each star's handler fills stars 1 through its own
            // number.
            iv_star_1.setBackgroundResource(R.drawable.ic_star_icon_third);
            iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
            iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
            iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
            iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);


        // Tapping star N fills stars 1 to N, empties the rest, stores N and calls rate_click 200
        // ms later, so the filled stars stay visible briefly. For example, star 3 fills three
        // stars, sets sel_rate to 3, and rate_click then opens the contact dialog.
        iv_star_1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);

                sel_rate=1;
                // A Handler built without a looper uses the calling thread's looper, here the main
                // thread handling the click, so rate_click runs on the UI thread.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rate_click(context);
                    }
                }, 200);
            }
        });


        iv_star_2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);

                sel_rate=2;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rate_click(context);
                    }
                }, 200);

            }
        });


        iv_star_3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);

                sel_rate=3;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rate_click(context);
                    }
                }, 200);


            }
        });


        iv_star_4.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);

                sel_rate=4;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rate_click(context);
                    }
                }, 200);

            }
        });


        iv_star_5.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.fill_rating_third_icon);

                sel_rate=5;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                       rate_click(context);
                    }
                }, 200);

            }
        });



        // The popup joins dialogs even when the activity is finishing and it is not shown; the
        // close icon or rate_click removes it.
        dialogs.add(dialog);
        if(!((Activity) context).isFinishing())
            dialog.show();
    }
    /**
     * Acts only after a star has been chosen. It saves "rated" so onDeviceReady stops offering the
     * popup, closes and drops the newest popup, then routes by stars: 1 to 4 open the contact
     * dialog, and 5 shows the ratingMessage toast and opens the store page over http with the
     * package name appended.
     */
    public void rate_click(Context context) {
        if (sel_rate != 0) {
            AppPreferences.getInstance(context).saveData("rated", true);
            dialog.dismiss();
            dialogs.remove(dialog);
            if (sel_rate < 5) {
                Show_Contactus_dialog(context);
            } else if (sel_rate == 5) {

                Toast.makeText(context, context.getString(R.string.ratingMessage), Toast.LENGTH_SHORT).show();
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + context.getPackageName())));

            } else {
                String str = "market://details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + context.getPackageName())));
                }


            }

        }
    }

    /**
     * Shows a cancelable dialog from the contact_popup_dialog layout, and its l_ok view closes it.
     * The dialog is local, apart from both the dialog field and dialogs, so the rating popup's
     * close icon does not reach it.
     */
    public void Show_Contactus_dialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.contact_popup_dialog);

        LinearLayout l_ok = dialog.findViewById(R.id.l_ok);
        l_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
