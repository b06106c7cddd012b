/*
 * Keeps a process-wide set of mini player bars, one per registered screen, and keeps each bar's
 * thumbnail, title, device name, play icon and visibility in step with the media session held in
 * BrowserActivity's static fields. An activity builds a MiniPlayer and calls init, which looks up
 * the bar's views and wraps them in a MiniPlayerApp added to the shared static set. refresh or
 * _refresh repaints every bar, hide hides them, and destroy drops the entries of one activity.
 * Tapping a bar's play area forwards to PlaybackControlsActivity's play button, and tapping the
 * bar reads the playback position and opens PlaybackControlsActivity. A MiniPlayer must be
 * constructed before any static method runs, because the set is only created in the constructor.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.pelnenix.smartviewmirroring.BrowserActivity;
import com.pelnenix.smartviewmirroring.MainActivity;
import com.pelnenix.smartviewmirroring.PlaybackControlsActivity;
import com.pelnenix.smartviewmirroring.R;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MiniPlayer {
    private static final String TAG = MiniPlayer.class.getName();
    private Activity context;
    /**
     * Set to this by the constructor; init returns it so calls can be chained after construction.
     */
    private MiniPlayer instance;
    /**
     * Shared across all MiniPlayer instances and activities, and null until the first constructor
     * call. MiniPlayerApp does not override equals or hashCode, so entries are compared by
     * identity and two init calls on one activity store two entries.
     */
    private static Set<MiniPlayerApp> miniPlayerApps;

    public static Set<MiniPlayerApp> getMiniPlayerApps() {
        return miniPlayerApps;
    }

    /**
     * Holds the views of one activity's mini player bar together with that activity's context, and
     * wires the bar's two click listeners when built.
     */
    public class MiniPlayerApp{
        private ImageView thumbnail;
        private ImageView playBtn;
        private CardView appLayout;

        public LinearLayout getPlayBtnLayout() {
            return playBtnLayout;
        }

        private LinearLayout playBtnLayout;
        private TextView videoTitle;
        private TextView deviceName;
        /**
         * Separate from the outer MiniPlayer's context field; destroy matches entries on this
         * value with equals, and refresh uses it for Glide and resource lookups.
         */
        private Context context;

        public TextView getVideoTitle() {
            return videoTitle;
        }

        public TextView getDeviceName() {
            return deviceName;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public ImageView getPlayBtn() {
            return playBtn;
        }

        public CardView getAppLayout() {
            return appLayout;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Changing this changes which activity destroy matches for this entry; a null context
         * makes hide skip the entry.
         */
        public void setContext(Context context) {
            this.context = context;
        }

        public MiniPlayerApp(Context context, ImageView thumbnail, ImageView playBtn, CardView appLayout, LinearLayout playBtnLayout, TextView videoTitle,TextView deviceName) {
            this.context = context;
            this.thumbnail = thumbnail;
            this.playBtn = playBtn;
            this.appLayout = appLayout;
            this.playBtnLayout = playBtnLayout;
            this.deviceName = deviceName;
            this.videoTitle = videoTitle;

            Log.d(TAG, "MiniPlayerApp: 1");
            // Compares simple class names, so only an activity class named MainActivity gets the
            // layout adjustments below, and other screens keep their XML layout. Margins and
            // padding here are raw pixels, while the height and width go through dpToPx.
            if(context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 20);
                this.videoTitle.setLayoutParams(layoutParams);

                // Assumes the card's first child is a LinearLayout. A ClassCastException here
                // escapes the constructor, and init catches it, so no entry is added.
                LinearLayout linearLayout = (LinearLayout) this.appLayout.getChildAt(0);

                linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bottom_nav_bg_rt));
                linearLayout.setPadding(0, 0, 0, 25);
                // Writes the height into the existing params object; for example, dpToPx(70) at
                // density 3.0 gives 210 px.
                linearLayout.getLayoutParams().height = dpToPx(70);

                Log.d(TAG, "MiniPlayerApp: " + linearLayout.getClass().getSimpleName());

                this.deviceName.getLayoutParams().width = dpToPx(80);

                // The device name's parent must be a LinearLayout placed inside another
                // LinearLayout for both of these casts to hold.
                LinearLayout linearLayout1 = (LinearLayout) this.deviceName.getParent();
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) linearLayout1.getLayoutParams();

                layoutParams1.setMargins(8, 8, 8, 13);
                linearLayout1.setLayoutParams(layoutParams1);

                this.thumbnail.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            Log.d(TAG, "MiniPlayerApp: ActivityName " + context.getClass().getSimpleName());

            // Every bar delegates play/pause to the one static button of PlaybackControlsActivity,
            // so the bar has no playback logic of its own. The tap does nothing while that button
            // is null.
            this.playBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (PlaybackControlsActivity.playBtn != null) {
                            PlaybackControlsActivity.playBtn.callOnClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Does nothing unless both a media control and video metadata exist. The position
            // query is asynchronous, so the activity starts at once and the listeners fill
            // PlaybackControlsActivity's static views later.
            this.appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BrowserActivity.mediaControl != null && BrowserActivity.videoMeta != null) {

                        BrowserActivity.mediaControl.getPosition(new MediaControl.PositionListener() {
                            @Override
                            public void onSuccess(Long position) {
                                // Position is in milliseconds: 125000 becomes 125 s, formats as
                                // 00:02:05, and the leading zero hour is stripped to give 02:05.
                                // 3725000 keeps 01:02:05.
                                PlaybackControlsActivity.timeStart.setText(String.format("%1$tH:%1$tM:%1$tS", LocalTime.MIDNIGHT.plusSeconds(position / 1000)).replaceFirst("^00:", ""));
                                // The seek bar works in milliseconds, matching the max that is set
                                // from the duration below.
                                PlaybackControlsActivity.seekBar.setProgress(position.intValue());
                                PlaybackControlsActivity.currentPosition = position.intValue();

                                // Duration is fetched only while playing. Every bar's icon becomes
                                // pause while playing and play otherwise.
                                if (PlaybackControlsActivity.isPlaying) {
                                    BrowserActivity.mediaControl.getDuration(new MediaControl.DurationListener() {
                                        @Override
                                        public void onSuccess(Long duration) {
                                            PlaybackControlsActivity.timeEnd.setText(String.format("%1$tH:%1$tM:%1$tS", LocalTime.MIDNIGHT.plusSeconds(duration / 1000)).replaceFirst("^00:", ""));
                                            PlaybackControlsActivity.seekBar.setMax(duration.intValue());
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                            // On failure the end label falls back to 00:00, and
                                            // the seek bar max is left unchanged.
                                            PlaybackControlsActivity.timeEnd.setText("00:00");
                                        }
                                    });
                                    for (MiniPlayerApp playerApp : miniPlayerApps){
                                        playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_pause);
                                    }
                                } else {
                                    for (MiniPlayerApp playerApp : miniPlayerApps){
                                        playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_play);
                                    }
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                PlaybackControlsActivity.timeStart.setText("00:00");
                            }
                        });
                        Intent pbActivity = new Intent(context, PlaybackControlsActivity.class);

                        context.startActivity(pbActivity);
                        Log.d(TAG, "onClick: slidingLayout "+BrowserActivity.mediaControl.toString());
                    }
                }
            });
        }
    }

    public MiniPlayer(Activity activity) {
        this.context = activity;
        instance = this;

        // Created once and reused by every later MiniPlayer, so entries from earlier activities
        // stay until destroy removes them.
        if(miniPlayerApps == null){
            miniPlayerApps = new HashSet<>();
        }
    }

    /**
     * Each call wraps the calling activity's bar views in a new MiniPlayerApp, and a null activity
     * adds nothing. An exception from the constructor, such as one caused by a view the layout
     * lacks, is printed and no entry is added.
     */
    public MiniPlayer init(){
        if(this.context == null)
            return instance;

        try{
            miniPlayerApps.add(new MiniPlayerApp(context,context.findViewById(R.id.sliding_thumbnail),context.findViewById(R.id.playButton),context.findViewById(R.id.sliding_layout),context.findViewById(R.id.playButtonLayout),context.findViewById(R.id.video_title),context.findViewById(R.id.device_name)));
        }catch (Exception e){
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Removes every entry whose context equals the given one. It goes through the iterator so the
     * set can change during the walk without a ConcurrentModificationException.
     */
    public static void destroy(Context context){
        Iterator<MiniPlayerApp> playerIterator = MiniPlayer.getMiniPlayerApps().iterator();
        while (playerIterator.hasNext()) {
            MiniPlayerApp miniPlayerApp = playerIterator.next();
            if(miniPlayerApp.getContext().equals(context)) {
                playerIterator.remove();
                Log.e(TAG, "destroy:  removed , "+MiniPlayer.getMiniPlayerApps().size());
            }
        }

    }
    /**
     * Only hides the bars. Entries stay in the set, and the next refresh can show them again.
     */
    public static void hide() {
        for (MiniPlayerApp playerApp : MiniPlayer.getMiniPlayerApps()) {
            if(playerApp.getContext() != null)
                playerApp.getAppLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Without both a media control and video metadata, every bar is hidden. Otherwise each bar
     * gets its thumbnail, visibility, play icon, title and device name, with separate try blocks
     * so one failing step does not stop the rest.
     */
    public static void refresh() {
        if (BrowserActivity.mediaControl == null || BrowserActivity.videoMeta == null) {
            for (MiniPlayerApp playerApp : MiniPlayer.getMiniPlayerApps()) {
                playerApp.getAppLayout().setVisibility(View.GONE);
            }
            return;
        }

        Iterator<MiniPlayerApp> playerIterator = MiniPlayer.getMiniPlayerApps().iterator();
        while (playerIterator.hasNext()) {

            MiniPlayerApp playerApp = playerIterator.next();

            Log.e(TAG, "refresh: "+playerApp.getContext().getClass().getName());
            if(playerApp.getContext() == null)
                continue;
            if (BrowserActivity.videoMeta.getImageUrl() != null) {
                try {
                    // Glide loads asynchronously, so the thumbnail background is set after the
                    // loop has moved on. Center crop is applied, then a cross-fade on arrival.
                    Glide.with(playerApp.getContext())
                            .asDrawable()
                            .load(BrowserActivity.videoMeta.getImageUrl())
                            .apply(new RequestOptions().centerCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // The image is set as the background, not as image content,
                                    // matching the grey fallback below.
                                    playerApp.getThumbnail().setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } catch (Exception e) {
                    // An entry whose load cannot even start is dropped from the shared set through
                    // the iterator, and its other views are left untouched.
                    playerIterator.remove();
                    continue;
                }

            } else {
                try {
                    playerApp.getThumbnail().setBackgroundColor(playerApp.getContext().getResources().getColor(R.color.color_grey_600));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                playerApp.getAppLayout().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null playing flag counts as paused.
            if (PlaybackControlsActivity.isPlaying != null && PlaybackControlsActivity.isPlaying) {
                playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_pause);
            } else {
                playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_play);
            }
            try {
                playerApp.getVideoTitle().setText(BrowserActivity.videoMeta.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The device label is written only while StreamingManager reports a connection, so a
            // disconnected bar keeps its previous text.
            if (StreamingManager.getInstance(playerApp.getContext()).isDeviceConnected() && playerApp.getDeviceName() != null) {
                try {
                    playerApp.getDeviceName().setText(StreamingManager.getInstance(playerApp.getContext()).getDevice().getFriendlyName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same steps as refresh, except that a missing image URL shows the media drawable instead of a
     * grey colour.
     */
    public static void _refresh() {
        if (BrowserActivity.mediaControl == null || BrowserActivity.videoMeta == null) {
            for (MiniPlayerApp playerApp : MiniPlayer.getMiniPlayerApps()) {
                playerApp.getAppLayout().setVisibility(View.GONE);
            }
            return;
        }

        Iterator<MiniPlayerApp> playerIterator = MiniPlayer.getMiniPlayerApps().iterator();
        while (playerIterator.hasNext()) {

            MiniPlayerApp playerApp = playerIterator.next();

            Log.e(TAG, "refresh: "+playerApp.getContext().getClass().getName());
            if(playerApp.getContext() == null)
                continue;
            if (BrowserActivity.videoMeta.getImageUrl() != null) {
                try {
                    Glide.with(playerApp.getContext())
                            .asDrawable()
                            .load(BrowserActivity.videoMeta.getImageUrl())
                            .apply(new RequestOptions().centerCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    playerApp.getThumbnail().setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } catch (Exception e) {
                    playerIterator.remove();
                    continue;
                }

            } else {
                try {
                    playerApp.getThumbnail().setBackground(playerApp.getContext().getResources().getDrawable(R.drawable.media));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                playerApp.getAppLayout().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (PlaybackControlsActivity.isPlaying != null && PlaybackControlsActivity.isPlaying) {
                playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_pause);
            } else {
                playerApp.getPlayBtn().setBackgroundResource(R.drawable.ic_play);
            }
            try {
                playerApp.getVideoTitle().setText(BrowserActivity.videoMeta.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StreamingManager.getInstance(playerApp.getContext()).isDeviceConnected() && playerApp.getDeviceName() != null) {
                try {
                    playerApp.getDeviceName().setText(StreamingManager.getInstance(playerApp.getContext()).getDevice().getFriendlyName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Truncates rather than rounds and uses the system display density: 70 dp at density 2.75 is
     * 192.5, giving 192.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Downloads one bitmap off the main thread, then sets it on the given ImageView on the main
     * thread.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read; any further arguments are ignored.
            String urldisplay = urls[0];
            Log.d(TAG, "doInBackground: " + urldisplay);
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Any failure leaves mIcon11 null, so onPostExecute sets a null bitmap and the view
            // shows no image.
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
