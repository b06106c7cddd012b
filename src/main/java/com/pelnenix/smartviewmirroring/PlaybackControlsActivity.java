package com.pelnenix.smartviewmirroring;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.pelnenix.smartviewmirroring.Services.PlayerService;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.MiniPlayer;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.pelnenix.smartviewmirroring.listener.ActionPlaying;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.LocalTime;
import java.util.List;

/**
 * Remote-control screen for media playing on the connected cast device. The widgets and playback
 * state are static, so they always refer to the most recently created instance.
 */
public class PlaybackControlsActivity extends AppCompatActivity implements ActionPlaying, ServiceConnection {

//fields and components

    public static String TAG = PlaybackControlsActivity.class.getName();
    private DevicePicker devicePicker;
    private ImageView btnConnect;
    public static MediaControl.PlayStateListener playStateListener;

    //components
    public static Button volumeDownBtn, playBtn, volumeUpBtn, forwardBtn, rewindBtn, forwardTimeBtn, replayTimeBtn;
    public static TextView timeStart, timeEnd, videoTitleBar,volumeTextView;
    public static SeekBar seekBar;
    public static ImageView volume, thumbnail,btnBack,volumeStateIcon;
    /**
     * Set only by the play-state callback. The poll and the play button read it.
     */
    public static Boolean isPlaying = false;
    public static LinearLayout ll_replay, ll_stop, ll_resolution;
    public static int currentPosition = 0;
    public static CardView volumeStateContainer;
    public static SeekBar volumeSeekBar;



    public static boolean showResolution = false;

    //extra
    MediaSessionCompat mediaSession;
    PlayerService playerService;
    ServiceSubscription<MediaControl.PlayStateListener> playStateSubscription;
    private final Runnable hideVolumeState = () -> volumeStateContainer.setVisibility(View.GONE);

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the mini player redraw once this screen is gone.
        MiniPlayer.refresh();
        unbindService(this);
        hideNotification();
        mediaSession.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: created");
        setContentView(R.layout.activity_playback_controls);

        thumbnail = findViewById(R.id.media_thumbnail);
        volumeDownBtn = findViewById(R.id.volume_down);
        volumeUpBtn = findViewById(R.id.volume_up);
        playBtn = findViewById(R.id.playButton);
        forwardBtn = findViewById(R.id.nextButton);
        rewindBtn = findViewById(R.id.rewindButton);
        forwardTimeBtn = findViewById(R.id.forwardButton);
        replayTimeBtn = findViewById(R.id.replayTimeBtn);
        timeStart = findViewById(R.id.time_start);
        timeEnd = findViewById(R.id.time_end);
        seekBar = findViewById(R.id.seekBar);
        volume = findViewById(R.id.volume);
        btnConnect = findViewById(R.id.btn_connect);
        videoTitleBar = findViewById(R.id.video_title_bar);
        btnBack = findViewById(R.id.btn_back);
        volumeStateContainer=findViewById(R.id.volume_state_container);
        volumeSeekBar=findViewById(R.id.volume_state);
        volumeStateIcon=findViewById(R.id.volume_state_icon);
        volumeTextView=findViewById(R.id.volume_text);
        ll_replay=findViewById(R.id.ll_replay);
        ll_resolution=findViewById(R.id.ll_resolution);
        ll_stop=findViewById(R.id.ll_stop);

        volumeStateContainer.setVisibility(View.GONE);
        mediaSession = new MediaSessionCompat(this, "PlayerAudio");
        bindService(new Intent(this, PlayerService.class), this, BIND_AUTO_CREATE);

        //check if a cast device is connected
        if (StreamingManager.getInstance(this).isDeviceConnected()) {
            btnConnect.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_cast_connected_24));
        } else {
            btnConnect.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_cast_24));
        }

        //handler runnable (refresh)
        Handler handler = new Handler();
        Runnable updatePlayer = new Runnable() {
            @Override
            public void run() {
                // A closed screen polls no more.
                if (isDestroyed()) {
                    handler.removeMessages(0);
                    return;
                }
                try {
                    // Inside the listener below, "this" means the listener, so the runnable is
                    // captured here to be reposted.
                    Runnable self = this;
                    BrowserActivity.mediaControl.getPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Long object) {


                            // The position is formatted as hours, minutes and seconds, and the
                            // leading "00:" is dropped, so "00:01:15" is shown as "01:15". The same
                            // value also drives the seek bar and the skip buttons.
                            timeStart.setText(String.format("%1$tH:%1$tM:%1$tS", LocalTime.MIDNIGHT.plusSeconds(object / 1000)).replaceFirst("^00:", ""));
                            seekBar.setProgress(object.intValue());
                            currentPosition = object.intValue();
                            Log.d(TAG, "onSuccess: currentPosition : " + currentPosition + " isPlaying " + isPlaying);
                            if (isPlaying == true){
                                try {
                                    BrowserActivity.mediaControl.getDuration(new MediaControl.DurationListener() {
                                        @Override
                                        public void onSuccess(Long object) {
                                            timeEnd.setText(String.format("%1$tH:%1$tM:%1$tS", LocalTime.MIDNIGHT.plusSeconds(object / 1000)).replaceFirst("^00:", ""));
                                            seekBar.setMax(object.intValue());
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                            timeEnd.setText("00:00");
                                        }
                                    });
                                }catch (Exception e){

                                }


                                playBtn.setBackgroundResource(R.drawable.ic_pause);
                                MiniPlayer.refresh();
                            }else {
                                playBtn.setBackgroundResource(R.drawable.ic_play);
                                MiniPlayer.refresh();
                            }

                            // The loop reposts itself only from a successful position read. A
                            // failed getPosition ends polling until the next "playing" state
                            // starts it again.
                            handler.postDelayed(self, 500);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            timeStart.setText("00:00");
                            handler.removeMessages(0);
                        }
                    });

                } catch (Exception e) {
                    // Any exception, such as the session having been cleared, stops polling and
                    // removes the marker message, so a later "playing" state can restart it.
                    handler.removeMessages(0);
                    handler.removeCallbacks(this);
                }
            }
        };


        //Cast Image picker with callback
        devicePicker = new DevicePicker(this).addCastImageView(btnConnect)
                .setOnCapabilityUpdatedListener(new DevicePicker.OnCapabilityUpdatedListener() {
                    @Override
                    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
                        // Leaves the screen as soon as a capability update finds no connected
                        // device.
                        if (!StreamingManager.getInstance(PlaybackControlsActivity.this).isDeviceConnected()) {
                            finish();
                        }
                    }
                })
                .setOnDeviceDisconnectedListener(new DevicePicker.OnDeviceDisconnectedListener() {
                    @Override
                    public void onDeviceDisconnected(ConnectableDevice device) {
                        // The session lives in static fields on BrowserActivity, so it is cleared
                        // there before finishing.
                        BrowserActivity.mediaControl = null;
                        BrowserActivity.launchSession = null;
                        showResolution = false;
                        finish();
                    }
                });

        btnConnect.setOnClickListener(v -> devicePicker.showDevicePicker());

        // The whole resolution row is hidden through its parent. showResolution is static and is
        // reset on disconnect and stop.
        if (!showResolution) {
            ((RelativeLayout) ll_resolution.getParent()).setVisibility(View.GONE);
        }

        // Controls are wired only when a session, its media control and metadata all exist.
        // Without them, the screen shows only the cast button, and even back is not wired.
        if (BrowserActivity.launchSession != null && BrowserActivity.mediaControl != null && BrowserActivity.videoMeta != null) {


            MiniPlayer.refresh();
            showNotification(R.drawable.ic_pause);

            //settting thumbnail

            if (BrowserActivity.videoMeta.getImageUrl() != null) {
                Glide.with(this)
                        .load(BrowserActivity.videoMeta.getImageUrl())
                        .apply(new RequestOptions().centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thumbnail);
            } else {
                thumbnail.setBackground(getResources().getDrawable(R.drawable.media));
            }

            // Consuming every touch makes the volume bar display-only. Volume changes go through
            // the up and down buttons.
            volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; //Disable touch on seek bar
                }
            });
            videoTitleBar.setText(BrowserActivity.videoMeta.getTitle());
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            playStateListener = new MediaControl.PlayStateListener() {
                @Override
                public void onError(ServiceCommandError error) {
                    Log.d(TAG, "onError: PlayState");
                }

                @Override
                public void onSuccess(MediaControl.PlayStateStatus object) {
                    Log.d(TAG, "onSuccess: PlayState: " + object);
                    // Only the enum name "playing" counts as playing. Every other state (paused,
                    // buffering, idle and the rest) shows the play icon and stops the refresh
                    // loop.
                    if (object.toString().toLowerCase().equals("playing")) {
                        try {
                            BrowserActivity.mediaControl.getDuration(new MediaControl.DurationListener() {
                                @Override
                                public void onSuccess(Long object) {
                                    timeEnd.setText(String.format("%1$tH:%1$tM:%1$tS", LocalTime.MIDNIGHT.plusSeconds(object / 1000)).replaceFirst("^00:", ""));
                                    seekBar.setMax(object.intValue());
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    timeEnd.setText("00:00");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        playBtn.setBackgroundResource(R.drawable.ic_pause);
                        isPlaying = true;
                        MiniPlayer.refresh();

                        // Message 0 is queued, never due, when the refresh loop is started and removed
                        // wherever it is stopped. It is checked here so that a repeated "playing"
                        // callback does not post a second copy of the loop.
                        if (!handler.hasMessages(0)) {
                            handler.postDelayed(updatePlayer, 500);
                            handler.sendMessageAtTime(handler.obtainMessage(0), Long.MAX_VALUE);
                        }

                    } else {
                        playBtn.setBackgroundResource(R.drawable.ic_play);
                        isPlaying = false;
                        MiniPlayer.refresh();
                        handler.removeMessages(0);
                        handler.removeCallbacks(updatePlayer);


                    }

                }
            };


            //setting volume icon
            try {
                StreamingManager.getInstance(PlaybackControlsActivity.this)
                        .getDevice().getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onSuccess(Float object) {
                        // Only an exact 0.0 shows the muted icon. The Float is unboxed for the
                        // comparison.
                        if (object == 0.0) {
                            volume.setBackgroundResource(R.drawable.ic_volume_off);
                        } else {
                            volume.setBackgroundResource(R.drawable.ic_volume_up);
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            } catch (

                    Exception e) {

            }


//Playback controls buttons
            forwardTimeBtn.setOnClickListener(v -> {
                try {
                    // Skips 15000 ms from the last polled position, which can be up to one poll
                    // interval old.
                    BrowserActivity.mediaControl.seek(currentPosition + 15000, null);
                } catch (Exception e) {

                }
            });

            replayTimeBtn.setOnClickListener(v -> {

                try {
                    // Skips back 15000 ms from the last polled position, to the start at most.
                    BrowserActivity.mediaControl.seek(Math.max(0, currentPosition - 15000), null);
                } catch (Exception e) {

                }
            });

            rewindBtn.setOnClickListener(v -> {

                try {
                    BrowserActivity.mediaControl.rewind(null);
                } catch (Exception e) {

                }
            });

            forwardBtn.setOnClickListener(v -> {

                try {
                    BrowserActivity.mediaControl.fastForward(null);
                } catch (Exception e) {

                }
            });

            // On press, the volume steps once immediately, then again after 400 ms and every 100
            // ms while held. Each step re-reads the volume to update the overlay.
            volumeUpBtn.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the code to execute repeatedly
                    try {

                        StreamingManager.getInstance(PlaybackControlsActivity.this)
                                .getDevice().getVolumeControl().volumeUp(new ResponseListener<Object>() {
                            @Override
                            public void onError(ServiceCommandError error) {
                            }

                            @Override
                            public void onSuccess(Object object) {
                                StreamingManager.getInstance(PlaybackControlsActivity.this).getDevice().getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                                    @Override
                                    public void onSuccess(Float object) {
                                        // Volume up only switches the icon to "on". The muted icon
                                        // is set only by the volume-down path and the initial
                                        // read.
                                        if (object != 0.0) {
                                            volume.setBackgroundResource(R.drawable.ic_volume_up);
                                        }
                                        // The device volume is a 0.0–1.0 fraction shown as a
                                        // percentage, so 0.5 gives 50. It is rounded, as 100 times
                                        // 0.57 is just under 57 in floating point.
                                        double d = Double.parseDouble(object.toString());
                                        int i = (int) Math.round(100 * d);
                                        volumeSeekBar.setProgress(i);
                                        volumeTextView.setText(""+i);
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }
                                });

                            }
                        });

                    } catch (Exception e) {

                    }
                }
            }));

            volumeDownBtn.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the code to execute repeatedly
                    try {

                        StreamingManager.getInstance(PlaybackControlsActivity.this)
                                .getDevice().getVolumeControl().volumeDown(new ResponseListener<Object>() {
                            @Override
                            public void onError(ServiceCommandError error) {
                            }

                            @Override
                            public void onSuccess(Object object) {
                                StreamingManager.getInstance(PlaybackControlsActivity.this).getDevice().getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                                    @Override
                                    public void onSuccess(Float object) {
                                        if (object == 0.0) {
                                            volume.setBackgroundResource(R.drawable.ic_volume_off);
                                        }
                                        double d = Double.parseDouble(object.toString());
                                        int i = (int) Math.round(100 * d);
                                        volumeSeekBar.setProgress(i);
                                        volumeTextView.setText(""+i);
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                    }
                                });

                            }
                        });

                    } catch (Exception e) {

                    }
                }
            }));



            ll_resolution.setOnClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(PlaybackControlsActivity.this);
                builder.setTitle("Choose a Quality");

                // Maps a dialog row to its format key. Format 22 is listed before 18, and only the
                // keys that are present get a row.
                int[] formatKeys = new int[0];

                String[] items;
                if (BrowserActivity.ytFile != null) {
                    // n is 0, 1 or 2. When neither format exists, the dialog opens with no rows.
                    int n = (BrowserActivity.ytFile.get(22) != null ? 1 : 0) + (BrowserActivity.ytFile.get(18) != null ? 1 : 0);
                    items = new String[n];
                    formatKeys = new int[n];

                    int ii = 0;
                    if (BrowserActivity.ytFile.get(22) != null) {
                        items[ii] = BrowserActivity.ytFile.get(22).getFormat().getHeight() + " - " + BrowserActivity.ytFile.get(22).getFormat().getExt();
                        formatKeys[ii] = 22;
                        ii++;
                    }

                    if (BrowserActivity.ytFile.get(18) != null) {
                        items[ii] = BrowserActivity.ytFile.get(18).getFormat().getHeight() + " - " + BrowserActivity.ytFile.get(18).getFormat().getExt();
                        formatKeys[ii] = 18;
                    }

                } else {
                    if (BrowserActivity.webFiles != null) {
                        items = new String[BrowserActivity.webFiles.size()];
                        for (BrowserActivity.WebFile file : BrowserActivity.webFiles) {
                            // Items keep list order, so the "which" index from the dialog can be
                            // used straight into webFiles.
                            items[BrowserActivity.webFiles.indexOf(file)] = file.getHeight() + " - " + file.getExt();
                        }
                    } else {
                        return;
                    }
                }

                // The lambda needs an effectively final array, and formatKeys is reassigned above.
                // For web files it stays empty and is never read.
                int[] finalFormatKeys = formatKeys;
                builder.setItems(items, (dialog, which) -> {

                    String data;
                    // The source is chosen again when a row is clicked, using ytFile as it is at
                    // that moment rather than when the dialog was built.
                    if (BrowserActivity.ytFile != null) {
                        data = BrowserActivity.ytFile.get(finalFormatKeys[which]).getUrl();
                    } else {
                        if (BrowserActivity.webFiles != null) {
                            data = BrowserActivity.webFiles.get(which).getUrl();
                        } else {
                            return;
                        }
                    }

                    // The socket path does not return a media control, so mediaControl and
                    // launchSession are left as they were.
                    if (StreamingManager.getInstance(PlaybackControlsActivity.this).isDeviceSamsung()) {
                        StreamingManager.getInstance(PlaybackControlsActivity.this).streamVideoWithSocket(data);

                        Log.d(TAG, "onExtractionComplete: isSamsung");
                    } else {

                        StreamingManager instance = StreamingManager.getInstance(PlaybackControlsActivity.this);
                        String title = BrowserActivity.videoMeta != null ? BrowserActivity.videoMeta.getTitle() : "Video";
                        String ext;
                        if (BrowserActivity.ytFile != null) {
                            ext = BrowserActivity.ytFile.get(finalFormatKeys[which]).getFormat().getExt();
                        } else {
                            if (BrowserActivity.webFiles != null) {
                                ext = BrowserActivity.webFiles.get(which).getExt();
                            } else {
                                return;
                            }
                        }
                        try {
                            // The URL is decoded only for the non-Samsung path. If decoding fails,
                            // the raw URL is sent.
                            data = URLDecoder.decode(data, "UTF-8");
                            Log.d(TAG, "onExtractionComplete: decoded " + data);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onClick: playMedia f " + ext + " url : " + data);
                        // The MIME type is built from the extension, so "mp4" becomes "video/mp4".
                        instance.playMedia(title, "video/" + ext, data, new MediaPlayer.LaunchListener() {
                            @Override
                            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                                // A new launch replaces the shared session and control. A failed
                                // launch clears both, which ends control from this screen.
                                BrowserActivity.mediaControl = object.mediaControl;
                                BrowserActivity.launchSession = object.launchSession;
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                BrowserActivity.mediaControl = null;
                                BrowserActivity.launchSession = null;
                            }
                        });

                        Log.d(TAG, "onExtractionComplete: isNotSamsung");
                    }
                });
                builder.create().show();

            });



            ll_stop.setOnClickListener(v -> {


                // Polling is stopped first so the loop does not query a session that is being
                // closed.
                handler.removeMessages(0);
                handler.removeCallbacks(updatePlayer);
                try {
                    // Both outcomes of close() tear down the same way: stop is attempted, the
                    // shared session is cleared and the screen finishes. If launchSession is null,
                    // the catch below does the same without stop.
                    BrowserActivity.launchSession.close(new ResponseListener<Object>() {
                        @Override
                        public void onError(ServiceCommandError error) {
                            try {
                                BrowserActivity.mediaControl.stop(null);
                            } catch (Exception e) {
                            }
                            BrowserActivity.mediaControl = null;
                            BrowserActivity.launchSession = null;
                            showResolution = false;
                            finish();
                        }

                        @Override
                        public void onSuccess(Object object) {
                            try {
                                BrowserActivity.mediaControl.stop(null);
                            } catch (Exception e) {
                            }
                            BrowserActivity.mediaControl = null;
                            BrowserActivity.launchSession = null;
                            showResolution = false;
                            finish();
                        }
                    });
                } catch (Exception e) {

                    BrowserActivity.mediaControl = null;
                    BrowserActivity.launchSession = null;
                    showResolution = false;
                    finish();
                }
            });




            //set replay button
            ll_replay.setOnClickListener(v -> {

                try {
                    // Replay restarts with play only after stop succeeds. A failed stop leaves
                    // playback as it is.
                    BrowserActivity.mediaControl.stop(new ResponseListener<Object>() {
                        @Override
                        public void onError(ServiceCommandError error) {

                        }

                        @Override
                        public void onSuccess(Object object) {
                            BrowserActivity.mediaControl.play(null);
                        }
                    });

                } catch (Exception e) {

                }
            });

            // The same static listener is subscribed again in onResume. Every handler above reads
            // BrowserActivity.mediaControl when it runs, not a copy taken here.
            playStateSubscription = BrowserActivity.mediaControl.subscribePlayState(playStateListener);




            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress changes made by the 500 ms poll through setProgress arrive here
                    // with fromUser false. Only drags by the user are sent as seeks, otherwise
                    // every poll would seek the player to where it already is.
                    if (fromUser) {
                        try {
                            BrowserActivity.mediaControl.seek(progress, null);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            playBtn.setOnClickListener(v -> {

                try {
                    // The choice between play and pause depends on isPlaying, which only the
                    // play-state callback updates, not this click.
                    if (!isPlaying) {
                        BrowserActivity.mediaControl.play(null);
                    } else {
                        BrowserActivity.mediaControl.pause(null);
                    }
                } catch (Exception e) {

                }
            });

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: resumed");
        try {
            // mediaControl may be null when the screen was opened without a session, so failure is
            // ignored. The subscription replaces the one held so far, and outlives the screen: the
            // mini player's play/pause and icon still follow the TV through it.
            if (playStateSubscription != null) {
                playStateSubscription.unsubscribe();
            }
            playStateSubscription = BrowserActivity.mediaControl.subscribePlayState(playStateListener);
        } catch (Exception e) {
        }
    }

    @Override
    public void playClicked() {
        // Notification and listener actions go through the same click handlers as the on-screen
        // buttons.
        playBtn.performClick();
    }

    @Override
    public void stopClicked() {
        ll_stop.performClick();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        playerService = ((PlayerService.MyBinder) service).getService();
        playerService.setCallback(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        playerService = null;
    }

    public void showNotification(int playPauseBtn) {
        //define layouts for notification view
        RemoteViews notificationlayout = new RemoteViews(getPackageName(), R.layout.notification_view);

        //create intent to open PlaybackControlsActivity
        Intent intent = new Intent(this, PlaybackControlsActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        //define pendingIntent for actions that are pressed in notification
        Intent intentPlay = new Intent(this, NotificationReceiver.class).setAction("PLAY");
        // Both broadcasts use request code 0. Their different actions keep them as separate
        // PendingIntents, so FLAG_UPDATE_CURRENT does not merge PLAY into STOP.
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Intent intentStop = new Intent(this, NotificationReceiver.class).setAction("STOP");
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationlayout.setTextViewText(R.id.text_view_title,

                BrowserActivity.videoMeta != null ? BrowserActivity.videoMeta.getTitle() : "");
        notificationlayout.setTextViewText(R.id.text_view_desc, StreamingManager.getInstance(this).isDeviceConnected() ? StreamingManager.getInstance(this).getDevice().getFriendlyName() : "");
        notificationlayout.setOnClickPendingIntent(R.id.image_view_play, pendingIntentPlay);
        notificationlayout.setOnClickPendingIntent(R.id.image_view_stop, pendingIntentStop);


        Notification notification = new NotificationCompat.Builder(this, "CHANNEL_1")
                .setContentTitle("Youtube Video Cast")
                .setContentText(StreamingManager.getInstance(this).isDeviceConnected() ? StreamingManager.getInstance(this).getDevice().getFriendlyName() : "")
                .setSmallIcon(R.drawable.ic_baseline_cast_connected_24)
                .setCustomContentView(notificationlayout)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null).build();
        // Ongoing and no-clear mean the user cannot swipe it away. It is removed only by cancel(0)
        // in hideNotification.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is shared with hideNotification, and each call replaces the previous notification.
        manager.notify(0, notification);
    }

    public void hideNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }


    /**
     * Touch listener that fires the click once on press, then repeats it while the view stays
     * pressed. It also shows the volume overlay during a press and hides it 3 s after release.
     */
    public class RepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;
        private View touchedView;

        private Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                // A view disabled by the click listener ends the repetition and drops its pressed
                // state.
                if (touchedView.isEnabled()) {
                    // Reposting before the click makes the interval run from the start of each
                    // tick, regardless of how long the click takes.
                    handler.postDelayed(this, normalInterval);
                    clickListener.onClick(touchedView);
                } else {
                    // if the view was disabled by the clickListener, remove the callback
                    handler.removeCallbacks(handlerRunnable);
                    touchedView.setPressed(false);
                    touchedView = null;
                }
            }
        };

        /**
         * @param initialInterval The interval after first click event
         * @param normalInterval  The interval after second and subsequent click
         *                        events
         * @param clickListener   The OnClickListener, that will be called
         *                        periodically
         */
        public RepeatListener(int initialInterval, int normalInterval,
                              View.OnClickListener clickListener) {
            // Rejects a null listener and negative intervals. Zero intervals are accepted.
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears any pending repeat from an earlier press before scheduling the first
                    // one after initialInterval.
                    handler.removeCallbacks(handlerRunnable);
                    handler.postDelayed(handlerRunnable, initialInterval);
                    touchedView = view;
                    touchedView.setPressed(true);
                    clickListener.onClick(view);

                    // The overlay is shown on every press, and a hide still pending from an
                    // earlier release is dropped. A release hides it 3000 ms later.
                    volumeStateContainer.removeCallbacks(hideVolumeState);
                    volumeStateContainer.setVisibility(View.VISIBLE);

                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(handlerRunnable);
                    touchedView.setPressed(false);
                    touchedView = null;

                    volumeStateContainer.postDelayed(hideVolumeState, 3000);

                    return true;
            }

            // Other actions, such as moves, are not consumed and do not affect repetition.
            return false;
        }

    }

}
