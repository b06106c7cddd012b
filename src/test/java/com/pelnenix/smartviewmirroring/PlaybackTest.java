/*
 * Exercises PlaybackControlsActivity, the PlayerService media notification and the home mini
 * player while a video plays on the rule's TV. cast connects the TV from home, writes a 4096-byte
 * trip.mp4 and sends the STREAM_NEW_CONTENT broadcast. Once a launch session exists it builds the
 * controls activity home started, and it returns only after both the screen and the TV report
 * playing. The screen reads static state from BrowserActivity, so the last test sets
 * launchSession, mediaControl and videoMeta itself, with a MediaControl proxy giving positions and
 * lengths the TV can't reach. The default time zone is changed before each test and restored after
 * it.
 */
package com.pelnenix.smartviewmirroring;

import static com.pelnenix.smartviewmirroring.StandInTvRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;
import com.pelnenix.smartviewmirroring.Services.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.tv.StandInTv;

/** Playback controls, media notification and mini player on a video cast to the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInTv tv;
    private MainActivity home;

    @Before
    public void awayFromUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")); // times must not depend on the zone
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Connects the TV from the home screen, casts a video there and opens the controls it starts once the TV plays. */
    private ActivityController<PlaybackControlsActivity> cast() throws Exception {
        tv = tvs.tv("Living Room TV", false, 0);
        home = tvs.connectFromHome("Living Room TV");
        // 4096 zero bytes, under the name the controls show as the title.
        File video = new File(app.getCacheDir(), "trip.mp4");
        Files.write(video.toPath(), new byte[4096]);
        home.sendBroadcast(new Intent("STREAM_NEW_CONTENT").setPackage(app.getPackageName())
                .putExtra("fileType", "video").putExtra("fileURL", video.getPath()).putExtra("fileName", "trip.mp4"));
        // The controls are built only once BrowserActivity.launchSession is set, as the last test
        // also sets it before building the screen.
        until(() -> BrowserActivity.launchSession != null);
        ActivityController<PlaybackControlsActivity> controls = Robolectric.buildActivity(PlaybackControlsActivity.class,
                AppLauncher.started(home, PlaybackControlsActivity.class)).setup();
        // Returns only once the screen's static isPlaying and the TV's transport state both say
        // playing.
        until(() -> PlaybackControlsActivity.isPlaying && tv.transportState().equals("PLAYING"));
        return controls;
    }

    private static void touch(View view, int action) {
        // The volume buttons are held rather than clicked, so they are driven with raw down and up
        // events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void controlsDriveTheTvAndFollowItsState() throws Exception {
        PlaybackControlsActivity controls = cast().get();
        assertEquals("trip.mp4", PlaybackControlsActivity.videoTitleBar.getText().toString());
        // The TV's length shows as 01:00, minutes and seconds with no hour field under an hour.
        until(() -> PlaybackControlsActivity.timeEnd.getText().toString().equals("01:00"));

        // At least a second of play is polled before pausing, so the skips below start from a
        // known position.
        until(() -> PlaybackControlsActivity.currentPosition >= 1000);
        PlaybackControlsActivity.playBtn.performClick();
        until(() -> tv.transportState().equals("PAUSED_PLAYBACK") && !PlaybackControlsActivity.isPlaying);
        // The last position the screen polled; forward adds 15000 ms to it, e.g. 1200 becomes
        // 16200 on the TV.
        int polled = PlaybackControlsActivity.currentPosition;
        PlaybackControlsActivity.forwardTimeBtn.performClick();
        until(() -> tv.positionMs() == polled + 15000);
        PlaybackControlsActivity.replayTimeBtn.performClick(); // from the last polled position (under 15 s), not the TV's
        // Replaying from under 15 s lands at 0 rather than going negative.
        until(() -> tv.positionMs() == 0);
        PlaybackControlsActivity.playBtn.performClick();
        until(() -> tv.transportState().equals("PLAYING") && PlaybackControlsActivity.isPlaying);

        // Held: one step at once, then after 400 ms and every 100 ms. 57 % shows as 57 (100 * 0.57 is just under 57).
        touch(PlaybackControlsActivity.volumeUpBtn, MotionEvent.ACTION_DOWN);
        // Held for 950 ms, the schedule above gives seven steps: at 0, 400, 500, 600, 700, 800 and
        // 900 ms.
        AppLauncher.runFor(Duration.ofMillis(950));
        touch(PlaybackControlsActivity.volumeUpBtn, MotionEvent.ACTION_UP);
        until(() -> tv.volume() == 57 && PlaybackControlsActivity.volumeTextView.getText().toString().equals("57"));
        assertEquals(View.VISIBLE, PlaybackControlsActivity.volumeStateContainer.getVisibility());
        // The seek bar follows the same volume value as the label.
        assertEquals(57, PlaybackControlsActivity.volumeSeekBar.getProgress());

        // Stop finishes the screen and leaves the TV in STOPPED.
        PlaybackControlsActivity.ll_stop.performClick();
        until(controls::isFinishing);
        assertEquals("STOPPED", tv.transportState());
    }

    /** As Android does, the started PlayerService is the running one the controls bound. */
    private void tap(PlayerService service, View notification, int button) {
        // Cleared first so getNextStartedService returns the start this button caused.
        shadowOf(app).clearStartedServices();
        notification.findViewById(button).performClick();
        // Runs the work the click queued at the current time before the started services are read.
        AppLauncher.runFor(Duration.ZERO);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the intent is handed to the bound service by
        // hand.
        service.onStartCommand(started, 0, 1);
    }

    @Test
    public void notificationPlayAndStopDoWhatTheScreenButtonsDo() throws Exception {
        ActivityController<PlaybackControlsActivity> controls = cast();
        PlayerService service = controls.get().playerService;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(0);
        // The posted notification must use the app's Constant.CHANNEL_ID channel.
        assertEquals(Constant.CHANNEL_ID, shown.getChannelId());
        // Target SDK 31 and later: Android refuses PendingIntents without a mutability flag (Robolectric doesn't check).
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        for (String action : new String[]{"PLAY", "STOP"}) {
            // FLAG_NO_CREATE only looks up the PLAY and STOP broadcasts for NotificationReceiver
            // with request code 0, so a missing one gives null and fails here.
            assertTrue(shadowOf(PendingIntent.getBroadcast(app, 0, new Intent(app, NotificationReceiver.class).setAction(action),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).isImmutable());
        }
        // Inflates the notification's RemoteViews so its buttons can be clicked like ordinary
        // views.
        View buttons = shown.contentView.apply(app, new FrameLayout(app));
        // Play toggles: the first tap pauses and the second resumes.
        tap(service, buttons, R.id.image_view_play);
        until(() -> tv.transportState().equals("PAUSED_PLAYBACK") && !PlaybackControlsActivity.isPlaying);
        tap(service, buttons, R.id.image_view_play);
        until(() -> tv.transportState().equals("PLAYING"));
        tap(service, buttons, R.id.image_view_stop);
        until(() -> controls.get().isFinishing() && tv.transportState().equals("STOPPED"));
        controls.destroy();
        // Destroying the controls removes the notification as well.
        assertEquals(0, shadowOf(manager).size());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // The drawable resource a view's background was made from; the play button shows ic_play
        // while paused and ic_pause while playing.
        return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeMiniPlayerShowsTheCastReopensTheControlsAndHidesWhenItEnds() throws Exception {
        ActivityController<PlaybackControlsActivity> controls = cast();
        View mini = home.findViewById(R.id.sliding_layout);
        // The mini player becomes visible while the cast plays, showing the pause icon.
        until(() -> mini.getVisibility() == View.VISIBLE && background(R.id.playButton) == R.drawable.ic_pause);
        assertEquals("trip.mp4", text(R.id.video_title));
        assertEquals("Living Room TV", text(R.id.device_name));
        PlaybackControlsActivity.playBtn.performClick();
        // Pausing from the controls also changes the mini player's icon.
        until(() -> background(R.id.playButton) == R.drawable.ic_play && tv.transportState().equals("PAUSED_PLAYBACK"));
        PlaybackControlsActivity.forwardTimeBtn.performClick();
        until(() -> tv.positionMs() >= 15000);

        mini.performClick();
        // Tapping the mini player starts the controls again.
        assertEquals(PlaybackControlsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The controls keep showing the TV's position, e.g. 15200 ms must read 00:15.
        until(() -> PlaybackControlsActivity.timeStart.getText().toString().equals(String.format("00:%02d", tv.positionMs() / 1000)));

        PlaybackControlsActivity.ll_stop.performClick();
        until(controls.get()::isFinishing);
        controls.destroy();
        // Once the controls are stopped and destroyed, the mini player hides.
        assertEquals(View.GONE, mini.getVisibility());
    }

    /** With the controls closed by their back arrow, the home mini player's play/pause still pauses and resumes the TV. */
    @Test
    public void homeMiniPlayerPausesAndResumesOnceTheControlsAreClosed() throws Exception {
        ActivityController<PlaybackControlsActivity> controls = cast();
        PlaybackControlsActivity.btnBack.performClick();
        controls.pause().stop().destroy();
        // playButtonLayout takes the click, while playButton inside it carries the icon that is
        // checked.
        View playPause = home.findViewById(R.id.playButtonLayout);
        playPause.performClick();
        until(() -> tv.transportState().equals("PAUSED_PLAYBACK") && background(R.id.playButton) == R.drawable.ic_play);
        playPause.performClick();
        until(() -> tv.transportState().equals("PLAYING") && background(R.id.playButton) == R.drawable.ic_pause);
    }

    /**
     * Minutes and seconds, with hours from an hour on (positions and lengths the stand-in TV can't
     * reach). "Playing" told again while a position read is out keeps one poll; the closed screen
     * ends its poll but keeps its one subscription, replaced on resume, for the mini player.
     */
    @Test
    public void timesShowHoursOnlyFromAnHourAndOnePollRunsUntilTheScreenCloses() throws Exception {
        AppLauncher.launch(); // the home screen, with its mini player
        List<Object> subscribed = new ArrayList<>();
        List<MediaControl.PositionListener> asked = new ArrayList<>();
        // subscribePlayState records its listener, answers Playing at once and returns a
        // subscription whose cancel removes that listener from subscribed. getDuration answers
        // 3605000 ms, and getPosition only queues its listener, so the test decides when each
        // position read completes. Every call returns null except subscribePlayState.
        MediaControl film = (MediaControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MediaControl.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "subscribePlayState":
                    subscribed.add(args[0]);
                    ((MediaControl.PlayStateListener) args[0]).onSuccess(MediaControl.PlayStateStatus.Playing);
                    return (ServiceSubscription<?>) () -> subscribed.remove(args[0]);
                case "getPosition":
                    asked.add((MediaControl.PositionListener) args[0]);
                    break;
                case "getDuration":
                    ((MediaControl.DurationListener) args[0]).onSuccess(3605000L);
                    break;
            }
            return null;
        });
        BrowserActivity.mediaControl = film;
        // The screen takes its session, control and title from BrowserActivity's statics, so they
        // are set before it is built.
        BrowserActivity.launchSession = new LaunchSession(film);
        BrowserActivity.videoMeta = new BrowserActivity.vMeta("0", "Film", "Film", "0", 0, 0, false, "Film");
        ActivityController<PlaybackControlsActivity> screen = Robolectric.buildActivity(PlaybackControlsActivity.class).setup();
        AppLauncher.runFor(Duration.ofMillis(600));
        // 600 ms of running issues exactly one position read, still pending.
        assertEquals(1, asked.size());
        // Playing reported again while that read is out must not start a second poll.
        PlaybackControlsActivity.playStateListener.onSuccess(MediaControl.PlayStateStatus.Playing);
        asked.remove(0).onSuccess(75000L);
        // 3605000 ms is 1 h 0 min 5 s, so the length gains an hours field, 01:00:05, while 75000
        // ms is 1 min 15 s and stays 01:15.
        assertEquals("01:00:05", PlaybackControlsActivity.timeEnd.getText().toString());
        assertEquals("01:15", PlaybackControlsActivity.timeStart.getText().toString());
        AppLauncher.runFor(Duration.ofMillis(600));
        // Answering the read and waiting another 600 ms leaves exactly one new read, not two.
        assertEquals(1, asked.size());

        screen.pause().stop().destroy();
        // subscribed holds only listeners whose subscription is not yet cancelled, so one left
        // means the screen neither added another nor cancelled the last.
        assertEquals(1, subscribed.size());
        // Answering the read that was out when the screen closed must not start another; two
        // seconds later nothing has been asked.
        asked.remove(0).onSuccess(75000L);
        AppLauncher.runFor(Duration.ofSeconds(2));
        assertTrue(asked.isEmpty());
    }
}
