/*
 * Runs the home screen of a casting app: it wires the home buttons, loads native and interstitial
 * ads for non-premium users, opens a device picker, and starts embedded HTTP servers so a
 * connected TV can fetch local files by URL. Photos are picked through a Matisse gallery whose
 * callbacks register each previewed file with the shared static StreamingWebServer and ask
 * StreamingManager to show it. Other screens send "STREAM_NEW_CONTENT" broadcasts that
 * streamBroadcast turns into image, video or audio playback URLs built from myIp and the server
 * port. Videos taken through the compression path are served by a per-file
 * LocalFileStreamingServer instead. The field clicked remembers the last tapped cast button so a
 * permission grant can replay that click.
 */
package com.pelnenix.smartviewmirroring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iceteck.silicompressorr.SiliCompressor;
import com.pelnenix.smartviewmirroring.Services.StreamingService;
import com.pelnenix.smartviewmirroring._Utils.AdsManager;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.LocalFileStreamingServer;
import com.pelnenix.smartviewmirroring._Utils.MiniPlayer;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.pelnenix.smartviewmirroring._Utils.StreamingWebServer;
import com.pelnenix.smartviewmirroring._Utils._Utils;
import com.pelnenix.smartviewmirroring.listener.OnBtnConnectClickedListener;
import com.vincent.filepicker.activity.OnVideoPickActivityDestroyListener;
import com.vincent.filepicker.activity.VideoPickActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.ui.AlbumPreviewActivity;
import com.zhihu.matisse.listener.OnBackPressedListener;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnClickedListener;
import com.zhihu.matisse.listener.OnMatisseActivityBackPressedListener;
import com.zhihu.matisse.listener.OnMatisseActivityCreateListener;
import com.zhihu.matisse.listener.OnMatisseActivityDestroyListener;
import com.zhihu.matisse.listener.OnMatisseActivityResumeListener;
import com.zhihu.matisse.listener.OnPageSelectedListener;
import com.zhihu.matisse.listener.OnSelectedListener;
import com.zhihu.matisse.ui.MatisseActivity;

import fi.iki.elonen.SimpleWebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * All home buttons share one click handler (onClick) through View.OnClickListener, and storage
 * permission results come back through onRequestPermissionsResult, which can replay the click that
 * asked for the permission.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "Test";
    private static Handler handler2 = new Handler();
    Button widiBtn;
    SharedPreferences app_preferences;
    ProgressDialog progressDialog;
    ImageView getlink;
    private BottomExitDialog bottomExitDialog;
    private static ConnectableDevice mDevice;
    private NativeAd nativeAdmain;
    private InterstitialAd interstitialAdFB_b;
    private InterstitialAd interstitialAdFB_info;
    private InterstitialAd interstitialAdFB_select;
    private InterstitialAd interstitialAdPhoto;
    private InterstitialAd interstitialAdPhotoBeforeExit;
    private InterstitialAd interstitialAdVideo;
    private InterstitialAd interstitialAdVideoBeforeExit;
    private InterstitialAd interstitialAdBrowser;

    public static StreamingWebServer webServer;
    /**
     * Serves the one compressed video produced by CompressionTask; it is replaced for each
     * compression and stopped in onDestroy and after the photo picker returns.
     */
    private LocalFileStreamingServer mServer;

    static WifiManager wifi;
    /**
     * Local IP used in every cast URL built from webServer; startWServer, the page-selected
     * callback and the video receiver branch refresh it, while the image and audio receiver
     * branches use whatever value was stored last.
     */
    public static String myIp;
    RelativeLayout rl_home, rl_settings;
    private DiscoveryManager mDiscoveryManager;
    private String SavedImageLink;
    private String ImageLink;
    private String ImageName;

    /**
     * Request code of the Matisse photo picker; onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    IInAppBillingService mService;
    private DevicePicker mDevicePicker;
    private CardView miniPlayerLayout;
    private ImageView thumbnail;
    private ImageView playBtn;
    private LinearLayout playBtnLayout;
    private String mCurrentFileName;

    private final int REQUEST_PERMISSION_PHONE_STATE = 1;

    int count = 0;
    private LinearLayout adViewmain;
    private BillingProcessor bp;
    private boolean readyToPurchase = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseMessaging mFirebaseMessaging;

    /**
     * Binder connection for the in-app billing service bound in initBuy; mService is null until
     * onServiceConnected runs and again after a disconnect, and getPurchases relies on it being
     * set.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the billing AIDL interface so its methods can be called
            // directly.
            mService = IInAppBillingService.Stub.asInterface(service);

        }
    };

    Handler handler;
    private int screen_height;
    private int sel_rate;
    Dialog dialog;
    ImageView btn_no_ad, btn_rateus, btn_connect;
    private Button photo_cast, video_cast;
    ImageView iv_b;
    AlertDialog alertDialog;
    private SimpleWebServer server;
    TextView nothanks, text_connected;
    TextView tv_home, tv_settings;
    boolean isAdFree = false;
    String check_ad = "";
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Request code given to the video picker; onActivityResult has no branch for it.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 512;
    private String showGallery = "images";
    /**
     * View id of the last tapped cast button, -1 until one is tapped; onRequestPermissionsResult
     * and the device picker callback call that view's click again so the user need not tap twice.
     */
    private int clicked = -1;
    private boolean mIsSamsungDevice = false;
    /**
     * castVideo sets this to 2 when a gallery launch had no connected device and 0 otherwise,
     * together with mCurrentFileName.
     */
    private int mCurrentAction = 0;
    public static AsyncTask imageTask, videoTask;
    /**
     * Runs when the Matisse picker activity is created: it builds a mini player for that activity
     * first, so the player is set up even when the picker has no cast button and the method
     * returns early. Otherwise a DevicePicker is attached to the picker's cast button, its icon
     * reflects the current connection, and the premium flag is copied for the picker to read.
     */
    private OnMatisseActivityCreateListener onMatisseActivityCreateListener = new OnMatisseActivityCreateListener() {
        @Override
        public void onCreate(Context context) {
            MiniPlayer miniPlayer = new MiniPlayer((Activity) context);
            miniPlayer.init();
            miniPlayer.refresh();
            if (MatisseActivity.btn_connect == null) {
                return;
            }
            Log.d(TAG, "onCreate: MatisseActivity created");
            DevicePicker pick = new DevicePicker((Activity) context).addCastImageView(MatisseActivity.btn_connect);
            if (StreamingManager.getInstance(context).isDeviceConnected()) {
                MatisseActivity.btn_connect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_cast_connected_24));
            } else {
                MatisseActivity.btn_connect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_cast_24));
            }
            MatisseActivity.btn_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick.showDevicePicker();
                }
            });

            MatisseActivity.isPremium = AdsManager.getInstance().isPremium(MainActivity.this);
        }
    };
    /**
     * Time of the last accepted click on the elapsedRealtime clock; taps closer than
     * MIN_CLICK_INTERVAL milliseconds to it are dropped by onClick.
     */
    private long lastClickTime = 0;
    private long MIN_CLICK_INTERVAL = 1000;

    /**
     * Refreshes the mini player and the picker's connection display each time the screen returns,
     * then logs a screen-view event; mFirebaseAnalytics is set in onCreate, which always runs
     * before the first onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: MainActivity " + StreamingManager.getInstance(MainActivity.this).isDeviceConnected());
        MiniPlayer.refresh();
        mDevicePicker.isDeviceConnected();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "MainActivity Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Order matters here: views are bound by FindID before the DevicePicker receives btn_connect
     * and text_connected, and startWServer runs before streamBroadcast is registered so the
     * receiver finds webServer assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because onPause and onDestroy call isShowing on it unconditionally.
        bottomExitDialog = new BottomExitDialog(MainActivity.this);

        // The token request completes asynchronously; the callback only logs success or failure
        // and stores nothing.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // The token itself is not written to the log
                        Log.d(TAG, "FCM registration token received");
                    }
                });

        // Registers a listener that does nothing when the mirroring screen's connect button is
        // clicked.
        ScreenMirroringActivity.setOnBtnConnectClickedListener(new OnBtnConnectClickedListener() {
            @Override
            public void onBtnConnectClicked(Context context) {

            }
        });
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Conent Loader");
        progressDialog.setProgress(10);
        progressDialog.setMax(100);
        progressDialog.setMessage("Loading...");
        setContentView(R.layout.activity_main);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screen_height = displayMetrics.heightPixels;
        // Reads the ad-free flag from the "removeads" preference, false when unset; the btn_no_ad
        // toggle and CheckPlanActive later rewrite it.
        isAdFree = PreferencesHelper.getInstance().getBooleanValue("removeads", false);
        Log.e(TAG, "onCreate: MainActivity isAdFree " + isAdFree);


        // Premium status comes from AdsManager, not from isAdFree; non-premium users get the shop
        // screen 1500 ms after creation and a native ad loaded into the home container.
        if (!AdsManager.getInstance().isPremium(MainActivity.this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, ShopActivity.class));
                }
            }, 1500);
            NativeAdLayout nativeAdLayout2 = findViewById(R.id.native_ad_containerhome);
            LOADNativeAd(nativeAdLayout2);
        }


        // Must run before the DevicePicker is built because it assigns btn_connect and
        // text_connected, which the picker receives.
        FindID();
        // Starts loading these interstitials early so they can be ready when the video or browser
        // button is tapped; onClick falls back to opening the screen directly when an ad is not
        // loaded.
        loadVideoInterstitialAd();
        loadBrowserInterstitialAd();
        count = 0;
        app_preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The picker drives the cast icon and label; when the device drops, it stops the
        // SimpleWebServer and, if screen streaming is active, the StreamingService, so nothing
        // keeps serving to a TV that is gone.
        mDevicePicker = new DevicePicker(this).addCastImageView(btn_connect).addCastTextView(text_connected).setOnDeviceDisconnectedListener(new DevicePicker.OnDeviceDisconnectedListener() {
            @Override
            public void onDeviceDisconnected(ConnectableDevice device) {
                stopWebServer();
                Log.d(TAG, "onDeviceDisconnected: disconeeeeected");
                if (StreamingManager.getInstance(MainActivity.this).isScreenStreaming()) {
                    Intent intent = new Intent(MainActivity.this, StreamingService.class);
                    stopService(intent);
                }
            }
        });
        // Offers the picker at startup only when nothing is connected; passing false means
        // choosing a device will not replay a button click.
        if (!StreamingManager.getInstance(this).isDeviceConnected()) {
            showDevicePicker(false);
        }

        startWServer();
        // Not exported, so only broadcasts from this app reach the receiver; it is unregistered in
        // onDestroy, which must stay paired with this call.
        registerReceiver(streamBroadcast, new IntentFilter("STREAM_NEW_CONTENT"),
                Context.RECEIVER_NOT_EXPORTED);

        // Views of the mini player panel shown while something is playing on the TV.
        miniPlayerLayout = findViewById(R.id.sliding_layout);
        thumbnail = findViewById(R.id.sliding_thumbnail);
        playBtn = findViewById(R.id.playButton);
        playBtnLayout = findViewById(R.id.playButtonLayout);

        // Static listener read by the video picker; when that picker is destroyed a non-premium
        // user sees the exit interstitial if it has loaded.
        onVideoPickActivityDestroyListener = new OnVideoPickActivityDestroyListener() {
            @Override
            public void OnVideoPickActivityDestroy() {
                Log.d(TAG, "OnVideoPickActivityDestroy: destroyed");
                if (!AdsManager.getInstance().isPremium(MainActivity.this) &&
                        interstitialAdVideoBeforeExit != null && interstitialAdVideoBeforeExit.isAdLoaded()) {
                    interstitialAdVideoBeforeExit.show();
                }
            }
        };

        // Builds and refreshes the mini player for this activity so it shows any playback already
        // running.
        MiniPlayer miniPlayer = new MiniPlayer(this);
        miniPlayer.init();
        miniPlayer.refresh();
    }

    /**
     * Walks the parallel permissions and grantResults arrays; when read storage was granted and a
     * cast button had been tapped, that button's click is fired again so the gallery opens without
     * another tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (clicked != -1) {
                        ((Button) findViewById(clicked)).callOnClick();
                    }
                }
            }
        }
    }

    /**
     * Opens the shop screen.
     */
    public void showPremium() {
        startActivity(new Intent(this, ShopActivity.class));
    }

    /**
     * Check permission (>= android 6.0)
     */
    private boolean isPermissionGranted(String permission) {
        // On API 23 and later a missing permission is requested with request code 1 and false is
        // returned so the caller stops; the grant arrives in onRequestPermissionsResult, which
        // replays the click. Below 23 permissions are granted at install, so true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                return false;
            }
        } else { // lower than android 6.0
            return true;
        }
    }

    /**
     * Absolute path of the app's private files directory, the root under which pictures and videos
     * are stored and the SimpleWebServer serves.
     */
    public String getInternalDataDirectoryPath() {
        return MainActivity.this.getFilesDir().getAbsolutePath();
    }

    /**
     * Builds the private picture path; for example "castImage_x.jpg" becomes filesDir +
     * "/pics/castImage_x.jpg", which the web server on port 8765 exposes as /pics/castImage_x.jpg.
     */
    public String getLocalImagePathForFileName(String fileName) {
        return getInternalDataDirectoryPath() + String.format("/pics/%s", fileName);
    }

    /**
     * Drops everything from the last separator on: "/a/b/pics/x.jpg" gives "/a/b/pics", a path
     * without any separator comes back unchanged and null gives null.
     */
    public String removeLastPathComponent(String path) {
        if (path == null) {
            return null;
        }

        int index = FilenameUtils.indexOfLastSeparator(path);

        if (index == -1) {
            return path;
        } else {
            return path.substring(0, index);
        }
    }

    public Bitmap rotateImage(String path, Bitmap bitmap) throws IOException {
        //rotate bitmap
        ExifInterface exif = new ExifInterface(path);
        // Reads the EXIF orientation, using 1 (normal) when the tag is absent.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

        int rotationAngle = 0;
        // Only the three plain rotations map to an angle; every other orientation value, including
        // the mirrored ones, leaves the angle at 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
        }

        // Rotate the image back to standard up
        Matrix matrix = new Matrix();
        // With an angle of 0 the matrix is the identity, yet createBitmap still returns a bitmap
        // of the same size; with 90 or 270 the width and height swap, for example 4000x3000
        // becomes 3000x4000.
        matrix.postRotate(rotationAngle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    /**
     * Copies a picked photo into the private pics folder under a random UUID name, rotated upright
     * by its EXIF data and saved as JPEG at quality 80; mkdir creates only the last folder, pics,
     * under the files directory. SavedImageLink is set to the new name only when every step
     * succeeds; on any exception it keeps its earlier value.
     */
    public void savePhotosToDisk(String path) {
        // save photo to disk
        String fileName = String.format("castImage_%s.jpg", UUID.randomUUID().toString());
        String localImagePath = getLocalImagePathForFileName(fileName);
        try {
            // Create dir if not exist
            new File(removeLastPathComponent(localImagePath)).mkdir();
            //decode bitmap
            Bitmap bitmap = rotateImage(path, BitmapFactory.decodeFile(path, new BitmapFactory.Options()));

            //create output file stream
            FileOutputStream outStream = FileUtils.openOutputStream(new File(localImagePath));

            //save rotate bitmap to output stream
            int quality = 80;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);

            // Write the buffered output stream to disk.
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            Log.d(TAG, "savePhotosToDisk: Error");
            return;
        }
        SavedImageLink = fileName;

    }

    /**
     * Asks before compressing a large video, inside the preview activity's context; the size is
     * inserted as given and labelled Mb. Yes starts CompressionTask on the thread pool and keeps
     * it in the static videoTask, No hides the preview's progress overlay.
     */
    public void askBeforeCastVideo(final String path, long size) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        videoTask = new CompressionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        try {
                            // The overlay belongs to another activity and may not exist, so
                            // failures are caught and only logged.
                            AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Checking size of video
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPreviewActivity.context);
        // The size is appended to an empty string so the value is formatted as text whatever its
        // type.
        builder.setMessage(String.format(
                "File size of this video is big (%s Mb). It may take long time to compress and cast. Do you want to continue ?", "" + size))
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    public void castPhoto(String imageUrl, String localImagePath) {
        ConnectableDevice device = StreamingManager.getInstance(this).getDevice();

        // Checking if device is connected
        if (device == null || !device.isConnected()) {
            Toast.makeText(this, "Tap on cast button to connect TV again", Toast.LENGTH_LONG).show();
            return;
        }

        final String ipAddress = _Utils.getIPAddress(true);
        if (ipAddress == null || ipAddress.length() == 0) {
            // Cannot connect to WiFi
            return;
        }
        String url = String.format("http://%s:8765/pics/%s", ipAddress, imageUrl);
        String iconUrl = String.format("http://%s:8765/pics/%s", ipAddress, imageUrl);
        Log.d(TAG, "castPhoto: " + url);
        MediaInfo mediaInfo = new MediaInfo.Builder(url, "image/jpeg")
                .setTitle("")
                .setDescription("Screen mirroring app")
                .setIcon(iconUrl).build();

        // Both outcomes hide the preview activity's progress overlay so the spinner never stays up
        // after the TV answers.
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                try {
                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Log.d("App Tag", "Display photo failure: " + error);
                try {
                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Reads the device again; the picker branches apply if it became null or disconnected
        // since the check at the top.
        ConnectableDevice d = StreamingManager.getInstance(this).getDevice();
        if (d == null) { //casting is started, but devicePicker wasn't initialized in case of app restart
            showDevicePicker(false);
        } else if (d.isConnected()) { //casting is started, and device is connected
            StreamingManager.getInstance(this).getDevice().getMediaPlayer().displayImage(mediaInfo, listener);
        } else {
            showDevicePicker(false);
        }
    }

    /**
     * Captures the IP used in later URLs and starts the shared StreamingWebServer; the field is
     * assigned before start, so when start throws IOException it still holds a server that is not
     * running.
     */
    public void startWServer() {
        try {
            myIp = _Utils.getIPAddress(true);
            webServer = new StreamingWebServer();
            Log.d(TAG, "startWServer: isAlive " + webServer.isAlive());
            webServer.start();
            Log.d(TAG, "startWServer: started " + myIp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the shared server only when one exists and is alive; failures are logged and ignored.
     */
    public void stopWServer() {
        try {
            if (webServer != null && webServer.isAlive()) {
                webServer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a SimpleWebServer on all interfaces, port 8765, serving the private files directory,
     * but only the first time: once server is assigned, later calls do nothing.
     */
    public void startWebServer() {
        try {
            final File rootPath = new File(getInternalDataDirectoryPath());

            if (rootPath.exists()) {
                Log.d("text", "file_existing");
            }

            if (server == null) {
                int port = 8765;
                server = new SimpleWebServer("0.0.0.0", port, rootPath, true);
                server.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the SimpleWebServer without clearing the field, so a later startWebServer sees a
     * non-null server and does not create a new one.
     */
    public void stopWebServer() {
        try {
            if (server != null && server.isAlive()) {
                server.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the home views and points every button at this activity's onClick, where the switch on
     * view id decides what each one does.
     */
    private void FindID() {

        photo_cast = (Button) findViewById(R.id.photo_cast_btn);
        video_cast = (Button) findViewById(R.id.video_cast_btn);
        btn_rateus = (ImageView) findViewById(R.id.btn_rateus);
        btn_no_ad = (ImageView) findViewById(R.id.btn_no_ad);
        btn_connect = (ImageView) findViewById(R.id.btn_connect);
        iv_b = (ImageView) findViewById(R.id.iv_b);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_settings = (TextView) findViewById(R.id.tv_settings);
        rl_settings = findViewById(R.id.rl_settings);
        rl_home = findViewById(R.id.rl_home);
        widiBtn = (Button) findViewById(R.id.widiBtn);
        text_connected = (TextView) findViewById(R.id.text_connected);


        iv_b.setOnClickListener(this);
        rl_settings.setOnClickListener(this);
        widiBtn.setOnClickListener(this);
        btn_rateus.setOnClickListener(this);
        btn_no_ad.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
        photo_cast.setOnClickListener(this);
        video_cast.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

    }

    private void loadVideoInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAdVideo = new InterstitialAd(getApplicationContext(), "YOUR_VIDEO_INTERSTITIAL_PLACEMENT_ID");
        // On dismissal the ad is reloaded when the SDK reports it unloaded, then the video gallery
        // opens, so the ad sits between the tap and the gallery. Load errors are ignored, leaving
        // isAdLoaded false so onClick opens the gallery directly.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (!interstitialAdVideo.isAdLoaded()) {
                    loadVideoInterstitialAd();
                }
                showVideoGallery();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Each call creates a new ad object and replaces the field, so the listener always refers
        // to the newest instance.
        interstitialAdVideo.loadAd(
                interstitialAdVideo.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build()
        );
    }

    /**
     * Requires read storage first; when it has to be requested the method returns and the
     * permission callback replays the button click. The picker is set for one video, no camera and
     * a folder list.
     */
    private void showVideoGallery() {
        if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        Intent intent = new Intent(MainActivity.this, VideoPickActivity.class);
        intent.putExtra("IsNeedCamera", false);
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("isNeedFolderList", true);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    private void loadBrowserInterstitialAd() {
        // Instantiate an InterstitialAd object.
        interstitialAdBrowser = new InterstitialAd(getApplicationContext(), "YOUR_BROWSER_INTERSTITIAL_PLACEMENT_ID");
        // Same pattern as the video ad, except that dismissal opens the browser screen with
        // FLAG_ACTIVITY_SINGLE_TOP so an instance already on top is reused.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (!interstitialAdBrowser.isAdLoaded()) {
                    loadBrowserInterstitialAd();
                }
                startActivity(new Intent(MainActivity.this, BrowserActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAdBrowser.loadAd(
                interstitialAdBrowser.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build()
        );
    }

    /**
     * Non-premium users are sent to the shop with extras asking it to show an ad, the target given
     * as a string resource id; only premium users reach the mirroring screen.
     */
    public void screenMirroring() {

        if (!AdsManager.getInstance().isPremium(MainActivity.this)) {
            startActivity(new Intent(MainActivity.this, ShopActivity.class)
                    .putExtra("showad", true)
                    .putExtra("target", R.string.interstitialm_applovin));
            return;
        }

        clicked = R.id.iv_b;
        Intent intent = new Intent(MainActivity.this, ScreenMirroringActivity.class);
        startActivity(intent);
    }


    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; subject and body are
     * filled in beforehand.
     */
    private void Send_Contactus_mail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@contact.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Contact Message here");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }


    /**
     * Builds a non-cancelable rating dialog that only the close icon or a star tap dismisses. All
     * five stars start empty; tapping star n fills stars 1 to n, stores n in sel_rate and calls
     * rate_click 200 ms later so the filled stars are visible before the dialog closes. The dialog
     * is kept in the field so rate_click can dismiss it.
     */
    public void Show_rateus_popup() {
        dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_rateus);

        final ImageView iv_star_1 = (ImageView) dialog.findViewById(R.id.iv_star_1);
        final ImageView iv_star_2 = (ImageView) dialog.findViewById(R.id.iv_star_2);
        final ImageView iv_star_3 = (ImageView) dialog.findViewById(R.id.iv_star_3);
        final ImageView iv_star_4 = (ImageView) dialog.findViewById(R.id.iv_star_4);
        final ImageView iv_star_5 = (ImageView) dialog.findViewById(R.id.iv_star_5);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.ratinglayout);

        GifImageView imageView = (GifImageView) dialog.findViewById(R.id.ratingGIF);
        imageView.setImageResource(R.drawable.stars);

        ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.cancelIMG);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.setVisibility(View.VISIBLE);
        iv_star_1.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
        iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
        // Each star handler repeats the same steps with its own count; a new Handler is made per
        // tap and stored in the shared field.
        iv_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 1;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200);
            }
        });

        iv_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 2;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200);
            }
        });


        iv_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.ic_star_icon_third);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 3;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200);
            }
        });


        iv_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.ic_star_icon_third);
                sel_rate = 4;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200);
            }
        });


        iv_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_star_1.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_2.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_3.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_4.setBackgroundResource(R.drawable.fill_rating_third_icon);
                iv_star_5.setBackgroundResource(R.drawable.fill_rating_third_icon);
                sel_rate = 5;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rate_click();
                    }
                }, 200);
            }
        });

        dialog.show();
    }

    /**
     * Does nothing while sel_rate is 0; otherwise it closes the dialog and routes by score: 1 to 4
     * opens the contact dialog, 5 shows a thank-you toast and opens the app's store page on the
     * web.
     */
    public void rate_click() {

        if (sel_rate != 0) {
            dialog.dismiss();

            if (sel_rate < 5) {
                Show_Contactus_dialog();
            } else if (sel_rate == 5) {

                Toast.makeText(MainActivity.this, getString(R.string.ratingMessage), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.pelnenix.smartviewmirroring")));

            } else {
                // Tries the store app scheme first and falls back to the web page when no activity
                // can handle it.
                String str = "market://details?id=" + getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.pelnenix.smartviewmirroring")));
                }
            }
        }
    }

    /**
     * Uses a local dialog, unlike Show_rateus_popup, and can be cancelled; OK closes it and opens
     * the email chooser.
     */
    public void Show_Contactus_dialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.contact_popup_dialog);

        LinearLayout btn_ok = (LinearLayout) dialog.findViewById(R.id.l_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Send_Contactus_mail();
            }
        });
        dialog.show();
    }

    /**
     * Exits only on a second back press within 2000 ms: the first press sets the flag and shows a
     * toast, and a delayed runnable clears the flag. On the second press the home screen is
     * started and System.exit ends the process, so lifecycle cleanup such as onDestroy's server
     * stops gets no chance to run.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            System.exit(0);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getBaseContext(), "Press once again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Counts calls in the "counter" preference and shows the rating popup when the stored count is
     * a nonzero multiple of 4: counts 0 to 3 show nothing, 4 shows it, then 8, 12 and so on.
     * commit writes the new count synchronously; any exception is swallowed.
     */
    public void rateMyApp() {
        try {
            int counterrate = app_preferences.getInt("counter", 0);
            // Ask for a rating on every fourth count
            if (counterrate != 0 && counterrate % 4 == 0) {
                Show_rateus_popup();
            }
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putInt("counter", counterrate + 1);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads assets/privacy.txt on a background thread, joins its lines without separators and
     * posts the HTML-parsed text to the main thread, since views may only be touched there. The
     * dialog is shown at once and its text fills in when the read finishes; the OK button
     * dismisses it.
     */
    private void privacyDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.privacy_dialog, null);
        dialogBuilder.setView(dialogView);
        TextView text = dialogView.findViewById(R.id.privacyData);
        final StringBuilder simpleStringBuilder = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(getAssets().open("privacy.txt")));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        simpleStringBuilder.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        text.setText(Html.fromHtml(simpleStringBuilder.toString().trim()));
                    }
                });
            }
        }).start();
        AlertDialog alertDialog = null;
        try {
            alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView okButton = dialogView.findViewById(R.id.privacyButton);
        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
        // Copied into a final local because the anonymous click listener can only capture
        // effectively final variables.
        AlertDialog finalAlertDialog = alertDialog;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finalAlertDialog.dismiss();

            }
        });
    }

    /**
     * Closes the exit dialog whenever the screen is paused, so it does not stay open over another
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bottomExitDialog.isShowing()) {
            bottomExitDialog.dismiss();
        }

    }

    /**
     * Stops the SimpleWebServer, the compressed-video server and, if active, the screen streaming
     * service. The receiver registered in onCreate is unregistered here, and the mini player is
     * released before garbage collection is requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bottomExitDialog.isShowing()) {
            bottomExitDialog.dismiss();
        }
        stopWebServer();
        if (mServer != null) {
            mServer.stop();
        }
        if (StreamingManager.getInstance(this).isScreenStreaming()) {
            Intent intent = new Intent(this, StreamingService.class);
            stopService(intent);
        }
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(streamBroadcast);

        MiniPlayer.destroy(MainActivity.this);

        // These calls only request finalization and collection; the runtime decides when they
        // happen.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Creates a native ad and inflates it into the given container once it loads; the callback
     * checks that the ad is still nativeAdmain, so a callback from an earlier request is ignored
     * after LOADNativeAd runs again, as it can from the ad-free toggle.
     */
    public void LOADNativeAd(NativeAdLayout nativeAdLayout2) {
        nativeAdmain = new NativeAd(MainActivity.this, "YOUR_NATIVE_PLACEMENT_ID");
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Ignore callbacks for an ad other than the current one
                if (nativeAdmain == null || nativeAdmain != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd2(nativeAdmain, nativeAdLayout2);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        nativeAdmain.loadAd(
                nativeAdmain.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Fills the given container with native_ad_layout for a loaded ad: it first unregisters views
     * from any previous registration, adds a newly inflated layout on each call, and registers
     * only the title and call-to-action as clickable.
     */
    private void inflateAd2(NativeAd nativeAdmain, NativeAdLayout nativeAdLayout) {
        // Unregister last ad
        nativeAdmain.unregisterView();


        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

        // Inflate the Ad view.
        adViewmain = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adViewmain);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adViewmain.findViewById(R.id.ad_choices_container);
        // The AdOptionsView replaces whatever is in the choices container, so repeated inflations
        // keep a single options view.
        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAdmain, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adViewmain.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adViewmain.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adViewmain.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adViewmain.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adViewmain.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adViewmain.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adViewmain.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAdmain.getAdvertiserName());
        nativeAdBody.setText(nativeAdmain.getAdBodyText());
        nativeAdSocialContext.setText(nativeAdmain.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAdmain.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAdmain.getAdCallToAction());
        sponsoredLabel.setText(nativeAdmain.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAdmain.registerViewForInteraction(
                adViewmain,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Same steps as inflateAd2 using fb_native_ad_layout, except that the choices container is
     * looked up in the activity layout rather than in the inflated ad view.
     */
    private void inflateAd(NativeAd ad, NativeAdLayout nativeAdLayout) {

        // Unregister last ad

        ad.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Inflate the Ad view.
        adViewmain = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adViewmain);
        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adViewmain.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adViewmain.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adViewmain.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adViewmain.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adViewmain.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adViewmain.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adViewmain.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                adViewmain,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Shows an empty dialog sized to 80% of the screen width and 70% of its height, applied after
     * show(): on a 1080x1920 display that is 864x1344 px.
     */
    public void Aboutus() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.80f);
        int dialogWindowHeight = (int) (displayHeight * 0.70f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        alertDialog.getWindow().setAttributes(layoutParams);

        // Close and store-link handlers are attached to the nothanks and getlink fields.
        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        getlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store intent uses the market scheme first and the web page as fallback when
                // starting it throws.
                final String appName = "";//your application package name i.e play store application url
                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + appName));
                    startActivity(viewIntent);
                } catch (Exception e) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appName));
                    startActivity(viewIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Preventing multiple clicks, using threshold of one second between events
        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL) {
            // Debounces taps: with a click accepted at 5000 ms, a tap at 5600 ms is dropped
            // because 600 is below 1000, while one at 6100 ms is accepted; only accepted taps move
            // lastClickTime.
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            // Non-premium users see the browser interstitial first when it has loaded, and its
            // dismissal listener then opens the browser; otherwise the browser opens directly.
            case R.id.iv_b:
                if (!AdsManager.getInstance().isPremium(MainActivity.this) &&
                        interstitialAdBrowser != null && interstitialAdBrowser.isAdLoaded()) {
                    interstitialAdBrowser.show();
                } else {
                    startActivity(new Intent(MainActivity.this, BrowserActivity.class));
                }
                break;
            case R.id.btn_connect:
                showDevicePicker(false);
                break;
            case R.id.photo_cast_btn:
                // The id is stored before the gallery opens so that a permission grant can replay
                // this exact click.
                clicked = photo_cast.getId();
                if (!AdsManager.getInstance().isPremium(MainActivity.this)) {
                    // When the photo interstitial is missing or not loaded the gallery opens
                    // directly; a shown ad opens nothing itself here.
                    if (interstitialAdPhoto != null && interstitialAdPhoto.isAdLoaded()) {
                        interstitialAdPhoto.show();
                    } else {
                        showPhotoGallery();
                    }
                } else {
                    showPhotoGallery();
                }
                break;
            case R.id.video_cast_btn:
                // Same flow as the photo button; the video interstitial's dismissal listener opens
                // the gallery after the ad.
                clicked = video_cast.getId();
                if (!AdsManager.getInstance().isPremium(MainActivity.this)) {
                    if (interstitialAdVideo != null && interstitialAdVideo.isAdLoaded()) {
                        interstitialAdVideo.show();
                    } else {
                        showVideoGallery();
                    }
                } else {
                    showVideoGallery();
                }
                break;
            case R.id.btn_rateus:
                Show_rateus_popup();
                break;

            case R.id.btn_no_ad:
                // Toggles the "removeads" preference and stores checkSubscription as its opposite,
                // so CheckPlanActive stops overriding a value set here. For example, false becomes
                // true, checkSubscription becomes false, and the native ad container is hidden.
                isAdFree = !PreferencesHelper.getInstance().getBooleanValue("removeads", false);
                PreferencesHelper.getInstance().setValue("removeads", isAdFree);
                PreferencesHelper.getInstance().setValue("checkSubscription", !isAdFree);

                // Turning ads back on shows the native container and loads a fresh native ad;
                // turning them off hides it and reloads both interstitials.
                if (!isAdFree) {
                    NativeAdLayout nativeAdLayout2 = findViewById(R.id.native_ad_containerhome);
                    nativeAdLayout2.setVisibility(View.VISIBLE);
                    LOADNativeAd(nativeAdLayout2);
                } else {
                    NativeAdLayout nativeAdLayout2 = findViewById(R.id.native_ad_containerhome);
                    nativeAdLayout2.setVisibility(View.GONE);
                    loadVideoInterstitialAd();
                    loadBrowserInterstitialAd();
                }

                Toast.makeText(this, "Set isAdFree to " + isAdFree, Toast.LENGTH_SHORT).show();
                break;

            case R.id.rl_settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;

            case R.id.widiBtn:
                // check_ad records which action led to the mirroring flow before the premium check
                // in screenMirroring.
                check_ad = "select";
                screenMirroring();
                break;
        }
    }

    /**
     * Opens a Matisse picker for a single image with no capture and no original-size option; grid
     * cells are a third of the screen width, so 1080 px gives 360 px. Most work happens in the
     * listeners: previewing a page casts it, and back and destroy events show ads or refresh the
     * mini player.
     */
    private void showPhotoGallery() {
        if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        com.zhihu.matisse.Matisse.from(MainActivity.this)
                .choose(MimeType.ofImage(), false)
                .countable(false)
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider", "test"))
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5242880))
                .gridExpectedSize(
                        displayWidth / 3)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnMatisseActivtyCreateListener(onMatisseActivityCreateListener)
                .setOnMatisseActivtyResumeListener(new OnMatisseActivityResumeListener() {
                    // Refreshes the mini player and premium flag each time the picker returns to
                    // the foreground, since either may have changed on another screen.
                    @Override
                    public void onResume(Context context) {
                        MiniPlayer.refresh();

                        MatisseActivity.isPremium = AdsManager.getInstance().isPremium(MainActivity.this);
                    }
                })
                .setOnMatisseActivtyBackPressedListener(new OnMatisseActivityBackPressedListener() {
                    // Leaving the picker shows the exit interstitial to non-premium users when it
                    // has loaded.
                    @Override
                    public void onMatisseActivityBackPressed() {
                        if (!AdsManager.getInstance().isPremium(MainActivity.this) &&
                                interstitialAdPhotoBeforeExit != null && interstitialAdPhotoBeforeExit.isAdLoaded()) {
                            interstitialAdPhotoBeforeExit.show();
                        }
                    }
                })
                .setOnMatisseActivtyDestroyListener(new OnMatisseActivityDestroyListener() {
                    // Refreshes the mini player and premium flag again when the picker goes away.
                    @Override
                    public void onDestroy(Context context) {
                        MiniPlayer.refresh();

                        MatisseActivity.isPremium = AdsManager.getInstance().isPremium(MainActivity.this);
                    }
                })
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(
                            @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    }
                })
                .setOnPageSelectedListener(new OnPageSelectedListener() {
                    @Override
                    public void onPageSelected(File file) {
                        Log.d(TAG, " file file file " + file.getPath());
                        myIp = _Utils.getIPAddress(true);
                        String videoUrl = file.getPath();
                        String segment = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                        webServer.addFileForPath(segment, videoUrl);
                        StreamingManager instance = StreamingManager.getInstance(MainActivity.this);
                        String fileName = file.getName();
                        Log.d(TAG, "onReceive: http://" + myIp + ":" + webServer.myPort + "/" + segment);
                        instance.showContent(fileName, StreamingWebServer.getMimeType(videoUrl), "http://" + myIp + ":" + webServer.myPort + "/" + segment, new MediaPlayer.LaunchListener() {
                            // Either outcome clears the browser's launch session and media control
                            // and refreshes the mini player, so the mini player reflects the new
                            // picture rather than an earlier browser session.
                            @Override
                            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                                BrowserActivity.launchSession = null;
                                BrowserActivity.mediaControl = null;
                                MiniPlayer.refresh();
                                try {
                                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                BrowserActivity.launchSession = null;
                                BrowserActivity.mediaControl = null;
                                MiniPlayer.refresh();
                                try {
                                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                    }
                })
                .setOnBackPressedListener(new OnBackPressedListener() {
                    // Cancels the pending image task on back so it does not finish after the user
                    // has left; the static reference is cleared for the next run.
                    @Override
                    public void onBackPressed() {
                        if (imageTask != null && !imageTask.isCancelled()) {
                            imageTask.cancel(true);
                            imageTask = null;
                        }
                    }
                })
                .setOnClickedListener(new OnClickedListener() {
                    // When nothing is connected, it clicks the picker's cast button to open device
                    // selection and returns false; when connected it stops any screen streaming,
                    // which would compete for the TV, and returns true.
                    @Override
                    public boolean onClicked() {
                        if (!StreamingManager.getInstance(MainActivity.this)
                                .isDeviceConnected() && MatisseActivity.btn_connect != null) {
                            MatisseActivity.btn_connect.callOnClick();
                            return false;
                        }
                        if (StreamingManager.getInstance(MainActivity.this).isScreenStreaming()) {
                            Intent intent = new Intent(MainActivity.this, StreamingService.class);
                            stopService(intent);
                        }
                        return true;
                    }
                })
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(new OnCheckedListener() {
                    @Override
                    public void onCheck(boolean isChecked) {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    }
                })
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Upper-cases the connected device's friendly name and sets the flag when it contains one of
     * the tested brand substrings; the flag is never cleared in this class, so once true it stays
     * true.
     */
    public void detectSamsungDevice() {
        ConnectableDevice device = StreamingManager.getInstance(MainActivity.this).getDevice();
        if (device != null) {
            String name = device.getFriendlyName().toUpperCase();
            if (name.contains("SAM") || name.contains("SAMSUNG") || name.contains("SAM")) {
                mIsSamsungDevice = true;
            }
        }
    }

    /**
     * Installs a fresh item listener on each call: after a device is chosen and connected, the
     * view stored in clicked is clicked again only when isMedia is true. Every call in this class
     * passes false, so the picker only connects.
     */
    public void showDevicePicker(boolean isMedia) {
        final boolean finalIsMedia = isMedia;
        Log.d(TAG, "showDevicePicker: isMedia " + isMedia);
        mDevicePicker.setOnItemClickedListener(new DevicePicker.OnItemClickedListener() {
            @Override
            public void onItemClicked() {
                Log.d(TAG, "onItemClicked: this " + finalIsMedia);
                if (StreamingManager.getInstance(MainActivity.this).isDeviceConnected() && finalIsMedia) {
                    findViewById(clicked).callOnClick();
                }
            }
        }).showDevicePicker();
    }

    /**
     * Opens a separate picker bound to the given context, which must be an Activity for the cast
     * to succeed; the broadcast receiver uses it when nothing is connected.
     */
    public void showDevicePicker(Context context) {
        new DevicePicker((Activity) context).showDevicePicker();
    }

    /**
     * Binds the billing service used by getPurchases, then creates a BillingProcessor; once it
     * reports ready, readyToPurchase is set and CheckPlanActive refreshes the ad-free flag, and a
     * restored purchase history triggers the same check.
     */
    private void initBuy() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // If below line returns false then InApp Billing service is not available.
        boolean isIABAvailable = BillingProcessor.isIabServiceAvailable(this);
        if (!isIABAvailable) {
            Log.e("Error Billing", "Not");
        }
        bp = new BillingProcessor(this, Constant.LICENSE_KEY, Constant.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                /*
                 * Called when BillingProcessor was initialized and it's ready to purchase
                 */
                readyToPurchase = true;
                CheckPlanActive();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                CheckPlanActive();
            }
        });
        bp.initialize();
        bp.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Skips everything when checkSubscription is false, which the ad-free toggle sets. Otherwise,
     * once billing is ready, it reloads owned purchases and sets "removeads" true if any of the
     * three listed products is subscribed and false if none is, then copies the result into
     * isAdFree.
     */
    private void CheckPlanActive(){

        boolean checkSubscription = PreferencesHelper.getInstance().getBooleanValue("checkSubscription",
                true);
        if(!checkSubscription){
            return;
        }

        if (readyToPurchase) {
            bp.loadOwnedPurchasesFromGoogle();
            if (bp.isSubscribed("com.pelnenix.smartviewmirroring.lifetime") ||
                    bp.isSubscribed("com.pelnenix.smartviewmirroring.1month") ||
                    bp.isSubscribed("com.pelnenix.smartviewmirroring.1year")) {
                // user has subscribed
                PreferencesHelper.getInstance().setValue("removeads", true);
            } else {
                PreferencesHelper.getInstance().setValue("removeads", false);
            }
            isAdFree = PreferencesHelper.getInstance().getBooleanValue("removeads", false);
        }
    }


    /**
     * After the photo picker returns a result, the SimpleWebServer and the compressed-video server
     * are both stopped; other request codes and cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            Log.e("OnActivityResult ", String.valueOf(Matisse.obtainPathResult(data)));
            stopWebServer();
            if (mServer != null) {
                mServer.stop();
            }
        }
    }

    /**
     * Returns null when billing is not initialized or when the call throws, which includes
     * mService still being null before the service connects.
     */
    public Bundle getPurchases() {

        if (!bp.isInitialized()) return null;

        try {
            return mService.getPurchases(3, getApplicationContext().getPackageName(), "subs", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Static so the video picker can call back into this activity when it is destroyed; it is
     * assigned in onCreate.
     */
    public static OnVideoPickActivityDestroyListener onVideoPickActivityDestroyListener;

    /**
     * Builds a video path under the private videos folder, for example filesDir +
     * "/videos/clip.mp4".
     */
    public String getLocalVideoPathForFileName(String fileName) {
        return getInternalDataDirectoryPath() + String.format("/videos/%s", fileName);
    }

    public String getLocalVideoDirPath() {
        return getInternalDataDirectoryPath() + "/videos";
    }

    /**
     * Runs detection before reading the flag, so the answer reflects the device connected at call
     * time, subject to the flag staying set once true.
     */
    public boolean isSamsungDevice() {
        detectSamsungDevice();
        return mIsSamsungDevice;
    }

    /**
     * Compresses the video into the source file's own folder at 480x360 and returns the output
     * path, rebuilt from the source's parent directory plus the base name and extension of the
     * name the compressor reports. An empty string on any failure tells CompressionTask the
     * compression failed.
     */
    public String saveVideoToDisk(String videoPath) {
        Log.e(TAG, videoPath);
        try {
            File mFile = new File(videoPath);
            Log.d(TAG, "saveVideoToDisk: isSamsungDevice : " + isSamsungDevice() + "  -> " + StreamingManager.getInstance(MainActivity.this).isDeviceSamsung());
            if (isSamsungDevice()) {
                // Compress video to 480x360
                String videoFileName = SiliCompressor.with(this).compressVideo(videoPath, mFile.getParent(), 480, 360, 300);
                String filePath = mFile.getParent() + "/" + String.format("%s.%s", FilenameUtils.getBaseName(videoFileName), FilenameUtils.getExtension(videoFileName));
                Log.d(TAG, "saveVideoToDisk: " + filePath);
                return filePath;
            } else {
                String videoFileName = SiliCompressor.with(this).compressVideo(videoPath, mFile.getParent(), 480, 360, 300);
                String filePath = mFile.getParent() + "/" + String.format("%s.%s", FilenameUtils.getBaseName(videoFileName), FilenameUtils.getExtension(videoFileName));
                Log.d(TAG, "saveVideoToDisk: " + filePath);
                return filePath;
            }
        } catch (Exception e) {
            return "";
        }
    }

    public void castVideo(String fileName, boolean inLocalWebServer) {
        final String ipAddress = _Utils.getIPAddress(true);
        if (ipAddress == null || ipAddress.length() == 0) {
            // Cannot connect to WiFi
            return;
        }

        String videoLink = String.format("http://%s:8765/%s", ipAddress, fileName);
        Log.d("text", "video_url:" + videoLink);
        MediaInfo mediaInfo = new MediaInfo.Builder(videoLink, "video/mp4")
                .setTitle("Video")
                .setDescription("Screen mirroring app").build();
        // Both outcomes show a short toast and hide the preview activity's progress overlay.
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                Toast.makeText(MainActivity.this, "success", Toast.LENGTH_SHORT).show();
                try {
                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();
                Log.d("App Tag", "Display video failure: " + error);
                try {
                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ConnectableDevice d = StreamingManager.getInstance(MainActivity.this).getDevice();
        if (d == null) {
            if (!inLocalWebServer) { // launch from video gallery
                mCurrentAction = 2;
                mCurrentFileName = fileName;
            } else {
                mCurrentAction = 0;
            }
            showDevicePicker(false);
        } else if (d.isConnected()) {
            d.getMediaPlayer().playMedia(mediaInfo, false, listener);
            mCurrentAction = 0;
        } else {
            if (!inLocalWebServer) { // launch from video gallery
                mCurrentAction = 2;
                mCurrentFileName = fileName;
            } else {

                mCurrentAction = 0;
            }
            showDevicePicker(false);
        }
    }


    /** Broadcast receiver that casts new image, video or audio content to the TV
     */


    private BroadcastReceiver streamBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!StreamingManager.getInstance(MainActivity.this).isDeviceConnected()) {
                showDevicePicker(context);
                return;
            }
            Log.d(TAG, "onReceive: MainActivity out");
            Log.d(TAG, "onReceive: MainActivity " + intent.getExtras().toString());

            if (StreamingManager.getInstance(MainActivity.this).isScreenStreaming()) {
                Intent stopIntent = new Intent(MainActivity.this, StreamingService.class);
                stopService(stopIntent);
            }


            // Images go through showContent with the MIME type guessed from the file; the result
            // callbacks do nothing.
            if (intent.getExtras().getString("fileType").equals("image")) {
                String url = intent.getExtras().getString("fileURL");
                String videoUrl = url;
                String segment = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                webServer.addFileForPath(segment, url);
                StreamingManager instance = StreamingManager.getInstance(MainActivity.this);
                String fileName = intent.getExtras().getString("fileName");
                Log.d(TAG, "onReceive: http://" + myIp + ":" + webServer.myPort + "/" + segment);
                instance.showContent(fileName, StreamingWebServer.getMimeType(videoUrl), "http://" + myIp + ":" + webServer.myPort + "/" + segment, new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } else if (intent.getExtras().getString("fileType").equals("video")){
                myIp = _Utils.getIPAddress(true);
                String videoUrl = intent.getExtras().getString("fileURL");
                Log.d(TAG, "onReceive: v8_1 " + videoUrl);
                String segment = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                Log.d(TAG, "onReceive: v0_1 " + segment);
                webServer.addFileForPath(segment, videoUrl);
                Log.d(TAG, "onReceive: v4_1 " + StreamingManager.getInstance(MainActivity.this));
                final String fileName = intent.getExtras().getString("fileName");
                Log.d(TAG, "onReceive: v9_1 " + fileName);
                Log.d(TAG, "onReceive: http://" + myIp + ":" + webServer.myPort + "/" + segment);
                StreamingManager.getInstance(MainActivity.this).playMedia(fileName, "video/mp4", "http://" + myIp + ":" + webServer.myPort + "/" +segment, new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {


                        // On success the video picker's overlay is hidden, and the media control,
                        // session and metadata are stored in BrowserActivity's static fields so
                        // the playback controls screen and mini player can drive the running
                        // video.
                        try {
                            VideoPickActivity.progressBarHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BrowserActivity.videoMeta = new BrowserActivity.vMeta("0", fileName, fileName, "0", 0, 0, false, fileName);
                        BrowserActivity.videoMeta.setImageUrl(videoUrl);

                        BrowserActivity.mediaControl = mediaLaunchObject.mediaControl;
                        BrowserActivity.launchSession = mediaLaunchObject.launchSession;
                        BrowserActivity.ytFile = null;

                        Intent intent = new Intent(MainActivity.this, PlaybackControlsActivity.class);
                        startActivity(intent);

                        MiniPlayer.refresh();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        // On failure the same static fields are cleared, so no screen tries to
                        // control a video that never started.
                        try {
                            VideoPickActivity.progressBarHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BrowserActivity.mediaControl = null;
                        BrowserActivity.launchSession = null;
                        BrowserActivity.videoMeta = null;
                        BrowserActivity.ytFile = null;
                        Toast.makeText (context, "Error " + error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
            } else if (intent.getExtras().getString("fileType").equals("audio")) {
                String url = intent.getExtras().getString("fileURL");
                String videoUrl = url;
                String segment = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                webServer.addFileForPath(segment, url);
                StreamingManager instance = StreamingManager.getInstance(MainActivity.this);
                String fileName = intent.getExtras().getString("fileName");
                instance.playAudio(fileName, StreamingWebServer.getMimeType(videoUrl), "http://" + myIp + ":" + webServer.myPort + "/" + segment, new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });

            }
        }
    };


    /**
     * Compresses a video off the main thread and casts the result: onPreExecute shows the preview
     * overlay, doInBackground calls saveVideoToDisk, and onPostExecute serves the output file and
     * starts playback.
     */
    private class CompressionTask extends AsyncTask<String, Void, String> {

        String mFileName;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                AlbumPreviewActivity.progressBarHolder.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            mFileName = saveVideoToDisk(params[0]);
            return mFileName;
        }

        @Override
        public void onPostExecute(String result) {
            // An empty or null name means compression failed, so only the error toast and overlay
            // hiding run.
            if (mFileName != null && mFileName.length() > 0) {
                Log.d(TAG, "onPostExecute: " + mFileName);
                File file = new File(mFileName);
                Log.d(TAG, "onPostExecute: " + file.getAbsolutePath());
                // The previous server is stopped before being replaced, so only the newest
                // compressed file is served.
                if (mServer != null) {
                    mServer.stop();
                }
                mServer = new LocalFileStreamingServer(file);
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // formatIpAddress turns the Wi-Fi IPv4 integer into dotted text for the server's
                // host.
                String host = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                mServer.init(host);
                if(mServer !=null && !mServer.isRunning()){
                    mServer.start();
                }
                MediaInfo mediaInfo = new MediaInfo.Builder(mServer.getFileUrl(), "video/mp4")
                        .setTitle("Video")
                        .setDescription("Screen mirroring app").build();
                MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                        Toast.makeText(MainActivity.this, "success", Toast.LENGTH_SHORT).show();
                        try {
                            AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();
                        Log.d("App Tag", "Display video failure: " + error);
                        try {
                            AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // A connected device plays the served file without looping; otherwise the device
                // picker opens, and the file stays served until the next compression or onDestroy.
                ConnectableDevice d = StreamingManager.getInstance(MainActivity.this).getDevice();
                if (d == null) {
                    showDevicePicker(false);
                } else if (d.isConnected()) {
                    d.getMediaPlayer().playMedia(mediaInfo, false, listener);
                } else {
                    showDevicePicker(false);
                }
            } else {
                Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();
                try {
                    AlbumPreviewActivity.progressBarHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists URI and path pairs: setData swaps both lists and redraws, the item count follows the
     * URI list and is 0 before any data, and rows alternate full and 0.54 alpha, even positions
     * full.
     */
    private static class UriAdapter extends RecyclerView.Adapter<UriAdapter.UriViewHolder> {

        private List<Uri> mUris;
        private List<String> mPaths;

        void setData(List<Uri> uris, List<String> paths) {
            mUris = uris;
            mPaths = paths;
            notifyDataSetChanged();
        }

        @Override
        public UriViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UriViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(UriViewHolder holder, int position) {
            holder.mUri.setText(mUris.get(position).toString());
            holder.mPath.setText(mPaths.get(position));

            holder.mUri.setAlpha(position % 2 == 0 ? 1.0f : 0.54f);
            holder.mPath.setAlpha(position % 2 == 0 ? 1.0f : 0.54f);
        }

        @Override
        public int getItemCount() {
            return mUris == null ? 0 : mUris.size();
        }

        static class UriViewHolder extends RecyclerView.ViewHolder {

            private TextView mUri;
            private TextView mPath;

            UriViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    private class SaveImageTask extends AsyncTask<String, Void, String> {

        /**
         * Shows the preview activity's progress overlay; the try guards against that static view
         * not existing.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                AlbumPreviewActivity.progressBarHolder.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (ImageLink == null) return null;
            return null;
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

}
