/*
 * Hosts an in-app browser whose pages are checked for a YouTube or Vimeo video that can be cast to
 * a connected device. Every history update reaches webClient.doUpdateVisitedHistory, which toggles
 * the home grid, sets the favorite star, disables the floating button and, for a recognised video
 * URL, starts a YouTubeExtractor run or a Volley request for Vimeo's player config. The
 * asynchronous answer fills the static ytFile or webFiles, re-enables the button and installs a
 * handler that offers a quality list and streams the chosen URL through StreamingManager. A
 * successful launch stores mediaControl, launchSession and videoMeta in public static fields,
 * opens PlaybackControlsActivity and refreshes MiniPlayer. Visited pages and favorites are kept as
 * BrowserLink lists in TinyDB under the Options keys.
 */
package com.pelnenix.smartviewmirroring;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnenix.smartviewmirroring.Services.StreamingService;
import com.pelnenix.smartviewmirroring._Utils.AdsManager;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.HowToUseAlertDialog;
import com.pelnenix.smartviewmirroring._Utils.MiniPlayer;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LinksAdapter.ItemClickListener so that taps on the shortcut grid arrive in
 * onItemClick.
 */
public class BrowserActivity extends AppCompatActivity implements LinksAdapter.ItemClickListener {

    /**
     * Key strings used both as the TinyDB list names and as the "key" extra that tells
     * HistoryActivity which stored list to show.
     */
    public interface Options {
        String HISTORY = "History";
        String FAVORITES = "Favorites";
    }

    ImageView btnConnect, btnGo, btnBack;
    EditText urlEditText;
    /**
     * Static, so the reference belongs to the class rather than to one activity instance; each
     * onCreate replaces it with the WebView from the newly inflated layout.
     */
    static WebView webView;
    ProgressBar progressBar;
    FloatingActionButton fab;
    FrameLayout loadingBarHolder;
    FrameLayout homeFrame;
    ImageView ll_backBtn, ll_nextBtn, ll_homeBtn, ll_refreshBtn, ll_favoriteBtn;
    private DevicePicker devicePicker;
    private Intent intent;
    /**
     * Set by onPageStarted and cleared by onPageFinished after it saves, or by a reload in
     * doUpdateVisitedHistory; onPageFinished only writes history while it is true.
     */
    private boolean pageStarted;
    /**
     * URL last written to history by onPageFinished; starts as the empty string so the first
     * finished page passes the check.
     */
    private String lastUrl;
    private TinyDB tinyDB;
    public static CardView slidingLayout;
    CardView youtube, soundcloud, vimeo;
    /**
     * Shortcut entries backing the grid; onItemClick reads this list by adapter position, so it
     * must stay the same list, in the same order, that the adapter was built with.
     */
    private List<LinksAdapter.BrowserLink> data;
    private LinksAdapter adapter;
    LinearLayout bottomNavigationView;

    /**
     * Set from the launch object when playMedia succeeds and reset to null when it fails, so a
     * failed launch leaves no stale session behind.
     */
    public static MediaControl mediaControl;
    public static LaunchSession launchSession;

    /**
     * Formats from the latest YouTube extraction that held key 22 or 18; set to null when an
     * extraction yields neither and when a Vimeo config is parsed.
     */
    public static SparseArray<YtFile> ytFile;
    /**
     * Metadata of the video on the current page; it is copied into the public videoMeta only after
     * a launch succeeds.
     */
    private static vMeta videoMeta0;
    /**
     * Metadata of the video whose launch last succeeded.
     */
    public static vMeta videoMeta;
    /**
     * Progressive Vimeo renditions of the current page; set to null when the config request fails
     * for the page still shown.
     */
    public static ArrayList<WebFile> webFiles;
    /**
     * Mirrors the URL field's focus state so onKeyUp can tell whether Enter was meant for the
     * field.
     */
    private boolean isFocused;

    /**
     * Extends the extractor's VideoMeta with a settable image URL; being nested here lets the
     * activity call its protected constructor.
     */
    public static class vMeta extends VideoMeta {
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        private String imageUrl;

        protected vMeta(String videoId, String title, String author, String channelId, long videoLength, long viewCount, boolean isLiveStream, String shortDescription) {
            super(videoId, title, author, channelId, videoLength, viewCount, isLiveStream, shortDescription);
        }
    }

    /**
     * Log tag, the fully qualified class name.
     */
    String TAG = BrowserActivity.class.getName();

    /**
     * One stream rendition: pixel height, container extension and playable URL; the Vimeo path
     * always stores "mp4" as the extension. As an inner class, each instance is tied to the
     * enclosing activity.
     */
    public class WebFile {
        private int height;
        private String ext;
        private String url;

        public WebFile(int height, String ext, String url) {
            this.height = height;
            this.ext = ext;
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public String getExt() {
            return ext;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Binds the views, fills the shortcut grid, wires all listeners and configures the WebView; it
     * ends by loading about:blank so the blank-page branches of the WebView callbacks show the
     * home grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        urlEditText = findViewById(R.id.url_edittext);
        btnConnect = findViewById(R.id.btn_connect);
        btnGo = findViewById(R.id.btn_go);
        btnBack = findViewById(R.id.btn_back);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        fab = findViewById(R.id.fab);
        loadingBarHolder = findViewById(R.id.loadingBarHolder);
        homeFrame = findViewById(R.id.homeframe);
        ll_backBtn = findViewById(R.id.ll_back);
        ll_nextBtn = findViewById(R.id.ll_next);
        ll_homeBtn = findViewById(R.id.ll_home);
        ll_refreshBtn = findViewById(R.id.ll_refresh);
        ll_favoriteBtn = findViewById(R.id.ll_favoris);
        pageStarted = false;
        lastUrl = "";
        tinyDB = new TinyDB(this);
        slidingLayout = findViewById(R.id.sliding_layout);
        youtube = findViewById(R.id.youtube);
        soundcloud = findViewById(R.id.soundcloud);
        vimeo = findViewById(R.id.vimeo);
        // MiniPlayer is bound to this activity here and released in onDestroy.
        MiniPlayer mp = new MiniPlayer(BrowserActivity.this);
        mp.init();

        // Each entry carries an icon, title, URL and a true link flag, which onItemClick checks
        // through isLink before loading the URL.
        data = new ArrayList<>();
        data.add(new LinksAdapter.BrowserLink(R.drawable.youtube, "Youtube", "https://youtube.com/", true));
        data.add(new LinksAdapter.BrowserLink(R.drawable.vimeo, "Vimeo", "https://vimeo.com/", true));
        data.add(new LinksAdapter.BrowserLink(R.drawable.google, "Google", "https://google.com/", true));
        data.add(new LinksAdapter.BrowserLink(R.drawable.instagram, "Instagram", "https://instagram.com/", true));
        data.add(new LinksAdapter.BrowserLink(R.drawable.facebook, "Facebook", "https://facebook.com/", true));
        data.add(new LinksAdapter.BrowserLink(R.drawable.yt_games, "YTB Games", "https://www.youtube.com/gaming", true));
        RecyclerView rvLinks = findViewById(R.id.rv_links);
        // Four columns, so the six entries fill one row and half of a second.
        rvLinks.setLayoutManager(new GridLayoutManager(BrowserActivity.this, 4));
        adapter = new LinksAdapter(BrowserActivity.this, data);
        adapter.setClickListener(BrowserActivity.this);
        rvLinks.setAdapter(adapter);
        // onBackPressed runs before the load, so the tap also performs the activity's back logic
        // (going back a page, restoring the home grid or opening the exit dialog); the loadUrl
        // that follows runs in every case.
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(BrowserActivity.this, "Youtube clicked", Toast.LENGTH_SHORT).show();
                onBackPressed();
                webView.loadUrl("https://youtube.com/");
            }
        });
        vimeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(BrowserActivity.this, "Vimeo clicked", Toast.LENGTH_SHORT).show();
                onBackPressed();
                webView.loadUrl("https://vimeo.com/");
            }
        });
        soundcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(BrowserActivity.this, "Soundcloud clicked", Toast.LENGTH_SHORT).show();
                onBackPressed();
                webView.loadUrl("https://soundcloud.com/");
            }
        });
        // Swallow touches so they don't reach the WebView underneath
        homeFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Reused for every successful cast launch to open PlaybackControlsActivity.
        intent = new Intent(BrowserActivity.this, PlaybackControlsActivity.class);
        MiniPlayer.refresh();

        // Logic for Showing a Picker for Connecting to Discovered Devices
        if (StreamingManager.getInstance(BrowserActivity.this).isDeviceConnected()) {
            // The cast icon reflects the connection state only as it is at creation; DevicePicker
            // receives the same ImageView through addCastImageView.
            btnConnect.setImageDrawable(ContextCompat.getDrawable(BrowserActivity.this,
                    R.drawable.ic_baseline_cast_connected_24));
        } else {
            btnConnect.setImageDrawable(ContextCompat.getDrawable(BrowserActivity.this,
                    R.drawable.ic_baseline_cast_24));
        }
        // The picker is kept in a field because the quality dialogs also open it when no device is
        // connected.
        devicePicker = new DevicePicker(this).addCastImageView(btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicePicker.showDevicePicker();
            }
        });

        // Ask for confirmation before leaving the browser
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);

                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(inflater.inflate(R.layout.alert_dialog_confirmation, null))
                        // Add action buttons
                        .setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the positive button closes the activity; the negative
                                // button has no listener and just dismisses the dialog.
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.exit_no), null).show();
            }
        });


        // The floating button starts dimmed; doUpdateVisitedHistory restores full opacity only
        // once a playable video is found on the page.
        fab.setAlpha(0.5f);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdsManager.getInstance().isPremium(BrowserActivity.this)) {
                    startActivity(new Intent(BrowserActivity.this, ShopActivity.class));
                } else if (isValidUrl(urlEditText.getText().toString()))
                    webView.loadUrl(urlEditText.getText().toString());
                else
                    webView.loadUrl("https://google.com/search?q=" + Uri.encode(urlEditText.getText().toString()));
            }
        });
        // The watcher only logs; nothing else reacts to typing.
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "TextChanged: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Losing focus shows the connect and back buttons again; nothing here hides them when
        // focus arrives.
        urlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isFocused = b;
                if (b)
                    Log.d(TAG, "onFocusChange: In");
                else {
                    Log.d(TAG, "onFocusChange: Out");
                    btnConnect.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.VISIBLE);
                }
            }
        });

        // Focus goes to the WebView so the URL field starts unfocused and isFocused stays false.
        webView.requestFocus();
        webView.getSettings().setLightTouchEnabled(true);
        // JavaScript must stay on: both floating-button handlers pause the page's video by loading
        // a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setSoundEffectsEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        // The chrome client only drives the progress bar; navigation, history and video detection
        // live in webClient.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new webClient());
        // The URL field and hint are reset after the blank load so the field starts empty.
        webView.loadUrl("about:blank");
        urlEditText.setText("");
        urlEditText.setHintTextColor(getResources().getColor(R.color.grey_400));
        urlEditText.setHint("Search or tap a URL");
        bottomNavigationView = findViewById(R.id.bottom_navigation);
    }

    /**
     * Hidden whenever a real page is showing, so the WebView becomes visible and touchable.
     */
    private void hideHomeFrame() {
        homeFrame.setVisibility(View.GONE);
    }

    /**
     * Shown for about:blank; its touch listener consumes every touch so the WebView below cannot
     * be used.
     */
    private void showHomeFrame() {
        homeFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: " + keyCode);
        // Enter triggers Go only while the URL field holds focus, and the key is consumed in
        // every case so the default handling never sees it.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.d(TAG, "onKeyUp: enter clicked");
            if (isFocused) {
                // Runs the same handler as the Go button, premium check included; isFocused is
                // then cleared, so a second Enter does nothing until the field reports a focus
                // change again.
                btnGo.callOnClick();
                isFocused = false;
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /*
   To go back only if it's not about:blank and if the last callback url is not about:blank
    */
    public void goBackInWebView() {
        // Walks backwards from offset -1 while the WebView can move that far, reading the entry at
        // currentIndex + i, and jumps to the first entry that is not about:blank. Example: history
        // [A, about:blank, about:blank] with the last one current; i = -1 is blank, i = -2 is A,
        // so goBackOrForward(-2) runs.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String historyUrl = null;

        // Negative offset relative to the current history entry.
        int i = -1;

        while (webView.canGoBackOrForward(i)) {
            String l = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() + i).getUrl();
            if (!l.equals("about:blank")) {
                webView.goBackOrForward(i);
                historyUrl = mWebBackForwardList.getItemAtIndex(-i).getUrl();
                Log.e("tag", "first non empty" + historyUrl);
                break;
            }
            i--;
        }
        if (historyUrl == null) {
            // No non-blank entry to go back to: close the browser
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's own processing along with the activity; onResume restarts it.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // Refreshes the mini player each time the activity returns to the foreground.
        MiniPlayer.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiniPlayer.destroy(this);
    }

    /**
     * Reads the stored favorites on each call and scans them for an exact URL match; an empty list
     * gives false.
     */
    public boolean alreadyFavorites(String url) {
        ArrayList<Object> arrayObjects = tinyDB.getListObject(Options.FAVORITES, LinksAdapter.BrowserLink.class);
        for (int i = 0; i < arrayObjects.size(); i++) {
            if (((LinksAdapter.BrowserLink) arrayObjects.get(i)).getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first occurrence of each element in order, comparing with BrowserLink.equals in a
     * nested loop, e.g. [A, B, A] gives [A, B]. Every element is cast to BrowserLink, so a list
     * holding any other type throws ClassCastException.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        ArrayList<T> newList = new ArrayList<T>();
        for (int i = 0; i < list.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < newList.size(); j++) {
                if (((LinksAdapter.BrowserLink) list.get(i)).equals(newList.get(j))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the browser menu whose items onOptionsItemSelected dispatches.
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.history) {
            startActivity(new Intent(BrowserActivity.this, HistoryActivity.class)
                    .putExtra("key", BrowserActivity.Options.HISTORY));
        } else if (item.getItemId() == R.id.favorites) {
            startActivity(new Intent(BrowserActivity.this, HistoryActivity.class)
                    .putExtra("key", BrowserActivity.Options.FAVORITES));
        } else if (item.getItemId() == R.id.how_to_use) {
            // The how-to dialog is given four image resources to page through.
            HowToUseAlertDialog dialog = new HowToUseAlertDialog(this, new int[]{R.drawable.first,
                    R.drawable.second, R.drawable.third, R.drawable.fourth});
            dialog.show();
        }

        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position).getTitle() + ", which is at cell position " + position);
        if (!AdsManager.getInstance().isPremium(BrowserActivity.this))
            startActivity(new Intent(BrowserActivity.this, ShopActivity.class));
        else if (data.get(position).isLink())
            webView.loadUrl(data.get(position).getUrl());
    }

    /**
     * Carries the browser's navigation logic: history updates, link handling and page start and
     * finish.
     */
    public class webClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            Log.d(TAG, "doUpdateVisitedHistory: isReload : " + isReload + " == " + url);
            urlEditText.setText(url);
            ll_favoriteBtn.setBackground(getResources().getDrawable(R.drawable.ic_favoris_outline));
            // Tinting is applied only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ll_favoriteBtn.getBackground().setTint(getResources().getColor(R.color.color_grey_600));
            // refresh has an empty body, so this call has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                refresh();
            // Lowercasing makes the blank-page check case-insensitive.
            if (url.toLowerCase().equals("about:blank")) {
                Log.d(TAG, "doUpdateVisitedHistory: true");
                urlEditText.setText("");
                urlEditText.setHintTextColor(getResources().getColor(R.color.grey_400));
                urlEditText.setHint("Search or tap a URL");
                showHomeFrame();
            } else {
                hideHomeFrame();
                if(alreadyFavorites(url)){
                    ll_favoriteBtn.setBackground(getResources().getDrawable(R.drawable.ic_star));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ll_favoriteBtn.getBackground().setTint(getResources().getColor(R.color.md_yellow_500));
                }
                // A reload clears pageStarted, which onPageFinished needs before it saves a page
                // to history.
                if (isReload) pageStarted = false;
                // Captured before the button is disabled: the shake plays only when it goes from
                // disabled to enabled, not when the previous page had already enabled it.
                final boolean fabWasDisabled = !fab.isEnabled();
                fab.setEnabled(false);
                fab.setAlpha(0.5f);
                fab.setClickable(false);
                // The YouTube check runs first, so a URL matched by both patterns takes the
                // YouTube path.
                if (getYoutubeId(url) != null) {
                    YouTubeExtractor yte = new YouTubeExtractor(BrowserActivity.this) {
                        @Override
                        public void onExtractionComplete(final SparseArray<YtFile> ytFiles, final VideoMeta vMeta) {
                            // The answer for a page the user has since left is dropped.
                            if (!url.equals(webView.getUrl())) return;
                            // A result counts only when it holds format 22 or 18; anything else
                            // sets ytFile to null and leaves the button disabled.
                            if (ytFiles != null && ytFiles.size() > 0 && (ytFiles.get(22) != null || ytFiles.get(18) != null)) {
                                ytFile = ytFiles;
                                // The metadata is copied into a vMeta so that an image URL can be
                                // set on it later.
                                videoMeta0 = new vMeta(vMeta.getVideoId(), vMeta.getTitle(), vMeta.getAuthor(), vMeta.getChannelId(), vMeta.getVideoLength(), vMeta.getViewCount(), vMeta.isLiveStream(), vMeta.getShortDescription());
                                if (fabWasDisabled) {
                                    final Animation animationShake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
                                    animationShake.setDuration(100);
                                    fab.startAnimation(animationShake);
                                }
                                fab.setEnabled(true);
                                fab.setClickable(true);
                                fab.setAlpha(1f);
                                // A new listener is installed for each detected video and replaces
                                // the previous page's handler.
                                fab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A running screen-streaming service is stopped before a
                                        // video is cast.
                                        if (StreamingManager.getInstance(BrowserActivity.this).isScreenStreaming()) {
                                            stopService(new Intent(BrowserActivity.this, StreamingService.class));
                                        }
                                        // Pauses the page's first video element and swaps its load
                                        // function for one that pauses, so the page does not keep
                                        // playing during the cast.
                                        webView.loadUrl("javascript:(function(){document.querySelector('video').pause();document.querySelector('video').load = function(){\n" +
                                                "  document.querySelector('video').pause();\n" +
                                                "}})()");
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BrowserActivity.this);
                                        builder.setTitle(getString(R.string.chose_quality));
                                        // First counts the present formats, then fills both arrays
                                        // in a second pass. With only 18 present: one item,
                                        // itemsId[0] = 18; with both, 22 is at index 0 and 18 at
                                        // index 1. A format of height 480 and ext webm is labelled
                                        // "480p - webm".
                                        int tmp = 0;
                                        if (ytFile.get(22) != null) tmp++;
                                        if (ytFile.get(18) != null) tmp++;
                                        String[] items = new String[tmp];
                                        final int[] itemsId = new int[tmp];
                                        tmp = 0;
                                        if (ytFile.get(22) != null) {
                                            items[0] = ytFile.get(22).getFormat().getHeight() + "p - " + ytFile.get(22).getFormat().getExt();
                                            itemsId[0] = 22;
                                            tmp++;
                                        }
                                        if (ytFile.get(18) != null) {
                                            items[tmp] = ytFile.get(18).getFormat().getHeight() + "p - " + ytFile.get(18).getFormat().getExt();
                                            itemsId[tmp] = 18;
                                        }
                                        // With no device connected the picker opens and the chosen
                                        // quality is discarded, so the user must pick again after
                                        // connecting.
                                        builder.setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!StreamingManager.getInstance(BrowserActivity.this).isDeviceConnected()) {
                                                    devicePicker.showDevicePicker();
                                                } else {
                                                    // While this bar is visible, onBackPressed ignores
                                                    // the back key.
                                                    loadingBarHolder.setVisibility(View.VISIBLE);
                                                    // The URL is probed first; any exception hides the
                                                    // loading bar and abandons the launch.
                                                    try {
                                                        ytFile.get(itemsId[which]).getUrl();
                                                    } catch (Exception e) {
                                                        loadingBarHolder.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                    String uri = ytFile.get(itemsId[which]).getUrl();
                                                    // When isDeviceSamsung is true the raw, undecoded
                                                    // URL is sent through streamVideoWithSocket and the
                                                    // bar is hidden at once; otherwise the URL is
                                                    // decoded and launched with playMedia.
                                                    if (StreamingManager.getInstance(BrowserActivity.this).isDeviceSamsung()) {
                                                        StreamingManager.getInstance(BrowserActivity.this).streamVideoWithSocket(uri);
                                                        loadingBarHolder.setVisibility(View.GONE);
                                                        Log.d(TAG, "onExtractionComplete: isSamsung");
                                                    } else {
                                                        // "Video" is the title when no metadata is held.
                                                        String title = videoMeta0 != null ? videoMeta0.getTitle() : "Video";
                                                        String ext = ytFile.get(itemsId[which]).getFormat().getExt();
                                                        try {
                                                            // UTF-8 must be supported by every Java platform, so
                                                            // this catch is not expected to run.
                                                            uri = URLDecoder.decode(uri, "UTF-8");
                                                            Log.d(TAG, "onExtractionComplete: decoded " + uri);
                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Log.d(TAG, "onClick: playMedia f " + ext + " url : " + uri);
                                                        // The MIME type is built from the extension, e.g.
                                                        // ext "mp4" gives "video/mp4".
                                                        StreamingManager.getInstance(BrowserActivity.this).playMedia(title, "video/" + ext, uri, new MediaPlayer.LaunchListener() {
                                                            @Override
                                                            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                                                                // Saves the session for the playback screen, clears
                                                                // the image URL, opens PlaybackControlsActivity,
                                                                // hides the bar and publishes the metadata before
                                                                // refreshing the mini player.
                                                                mediaControl = mediaLaunchObject.mediaControl;
                                                                launchSession = mediaLaunchObject.launchSession;
                                                                if(videoMeta0 != null) videoMeta0.setImageUrl(null);
                                                                startActivity(intent);
                                                                loadingBarHolder.setVisibility(View.GONE);
                                                                videoMeta = videoMeta0;
                                                                MiniPlayer.refresh();
                                                            }

                                                            @Override
                                                            public void onError(ServiceCommandError error) {
                                                                // A failed launch clears the shared session fields
                                                                // and hides the bar so the back key works again.
                                                                mediaControl = null;
                                                                launchSession = null;
                                                                loadingBarHolder.setVisibility(View.GONE);
                                                            }
                                                        });
                                                        Log.d(TAG, "onExtractionComplete: isNotSamsung");
                                                    }
                                                }
                                            }
                                        });
                                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                });
                            } else ytFile = null;
                        }
                    };
                    // The extractor always receives a watch URL rebuilt from the parsed id,
                    // whatever URL form the page used.
                    yte.extract("https://www.youtube.com/watch?v=" + getYoutubeId(url), true, true);
                } else if (getVimeoId(url) != null) {
                    Log.d(TAG, "doUpdateVisitedHistory: isVimeoID " + getVimeoId(url));
                    // A new request queue is created for each Vimeo page, using the application
                    // context rather than the activity.
                    RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                    String VIMEO_URL = "https://player.vimeo.com/video/" + getVimeoId(url) + "/config";
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, VIMEO_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A response for a page the user has since left is dropped.
                                    if (!url.equals(webView.getUrl())) return;
                                    try {
                                        // Expects request.files.progressive and video.title; a
                                        // missing key throws, the catch below only logs, and the
                                        // button stays disabled.
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONArray jsonArray = jsonObject.getJSONObject("request")
                                                .getJSONObject("files")
                                                .getJSONArray("progressive");
                                        // ytFile and videoMeta0 are cleared only once the
                                        // progressive array has been found, so an earlier parse
                                        // failure leaves the previous values in place.
                                        ytFile = null;
                                        videoMeta0 = null;
                                        // Only the title is known here; the view count is set to
                                        // -1 and the length to 0.
                                        videoMeta0 = new vMeta(null, jsonObject.getJSONObject("video").getString("title"), null, null, 0, -1, false, null);
                                        webFiles = new ArrayList<>();
                                        // Each progressive entry becomes a WebFile with its
                                        // height, a fixed "mp4" extension and its URL-decoded
                                        // address.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            String uri = object.getString("url");
                                            try {
                                                uri = URLDecoder.decode(uri, "UTF-8");
                                                Log.d(TAG, "onExtractionComplete: decoded " + uri);
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            webFiles.add(new WebFile(object.getInt("height"), "mp4", uri));
                                            Log.d(TAG, " index " + i + " : url : " + object.getString("url"));
                                        }
                                        // An empty array still sets webFiles to an empty list but
                                        // leaves the button disabled.
                                        if (jsonArray.length() != 0) {
                                            if (fabWasDisabled) {
                                                final Animation animationShake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
                                                animationShake.setDuration(100);
                                                fab.startAnimation(animationShake);
                                            }
                                            fab.setEnabled(true);
                                            fab.setClickable(true);
                                            fab.setAlpha(1f);
                                            fab.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (StreamingManager.getInstance(BrowserActivity.this).isScreenStreaming()) {
                                                        stopService(new Intent(BrowserActivity.this, StreamingService.class));
                                                    }
                                                    webView.loadUrl("javascript:(function(){document.querySelector('video').pause();document.querySelector('video').load = function(){\n" +
                                                            "  document.querySelector('video').pause();\n" +
                                                            "}})()");
                                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BrowserActivity.this);
                                                    builder.setTitle("Choose a Quality");
                                                    // indexOf finds each file's own position because
                                                    // WebFile keeps identity equality, so each label
                                                    // lands at its file's index.
                                                    String[] items = new String[webFiles.size()];
                                                    for (WebFile file : webFiles) {
                                                        items[webFiles.indexOf(file)] = file.getHeight() + "p - " + file.getExt();
                                                    }
                                                    // which indexes webFiles directly, since the labels
                                                    // were built in list order.
                                                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (!StreamingManager.getInstance(BrowserActivity.this).isDeviceConnected()) {
                                                                devicePicker.showDevicePicker();
                                                            } else {
                                                                loadingBarHolder.setVisibility(View.VISIBLE);
                                                                // Vimeo URLs were decoded while parsing, so they are
                                                                // used here as stored.
                                                                String uri = webFiles.get(which).getUrl();
                                                                if (StreamingManager.getInstance(BrowserActivity.this).isDeviceSamsung()) {
                                                                    StreamingManager.getInstance(BrowserActivity.this).streamVideoWithSocket(uri);
                                                                    loadingBarHolder.setVisibility(View.GONE);
                                                                    Log.d(TAG, "onExtractionComplete: isSamsung");
                                                                } else {
                                                                    String ext = webFiles.get(which).getExt();
                                                                    Log.d(TAG, "onClick: playMedia f " + ext + " url : " + uri);
                                                                    StreamingManager.getInstance(BrowserActivity.this).playMedia(videoMeta0 != null ? videoMeta0.getTitle() : "Video", "video/" + ext, uri, new MediaPlayer.LaunchListener() {
                                                                        @Override
                                                                        public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                                                                            // Same success path as the YouTube handler: store
                                                                            // the session, open the playback screen, hide the
                                                                            // bar, publish the metadata, refresh the mini
                                                                            // player.
                                                                            mediaControl = mediaLaunchObject.mediaControl;
                                                                            launchSession = mediaLaunchObject.launchSession;
                                                                            if(videoMeta != null) videoMeta0.setImageUrl(null);
                                                                            startActivity(intent);
                                                                            loadingBarHolder.setVisibility(View.GONE);
                                                                            videoMeta = videoMeta0;
                                                                            MiniPlayer.refresh();
                                                                        }

                                                                        @Override
                                                                        public void onError(ServiceCommandError error) {
                                                                            mediaControl = null;
                                                                            launchSession = null;
                                                                            loadingBarHolder.setVisibility(View.GONE);
                                                                        }
                                                                    });
                                                                    Log.d(TAG, "onExtractionComplete: isNotSamsung");
                                                                }
                                                            }
                                                        }
                                                    });
                                                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    } catch (Throwable tx) {
                                        Log.e(TAG, "Could not parse malformed JSON:");
                                    }
                                    Log.d(TAG, "Volley onResponse: " + response);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Volley onErrorResponse: ", error);
                            // The error is logged first; webFiles is cleared only if the failed
                            // request still belongs to the page on screen.
                            if (!url.equals(webView.getUrl())) return;
                            webFiles = null;
                        }
                    });
                    // Nothing is sent until the request has been added to the queue.
                    queue.add(stringRequest);
                    queue.start();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.d(TAG, "shouldOverrideUrlLoading: " + url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: Started +-----------------+ ");
            // Marks that a real load began, which onPageFinished needs before it writes history.
            pageStarted = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished: " + url);
            if (url.toLowerCase().equals("about:blank")) {
                Log.d(TAG, "doUpdateVisitedHistory: true");
                showHomeFrame();
            } else {
                hideHomeFrame();
                if (pageStarted && lastUrl != url) {
                    pageStarted = false;
                    lastUrl = url;
                    saveData();
                }
            }
        }
    }

    /**
     * Appends only the last back/forward entry, and only if it is not about:blank, e.g. [A, B, C]
     * adds just C. The list is then saved and the WebView history cleared, even when nothing was
     * added.
     */
    private void addToHistory() {
        ArrayList<Object> arrayObjects = tinyDB.getListObject(Options.HISTORY, LinksAdapter.BrowserLink.class);
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        Log.d(TAG, "addToHistory: pre Size " + mWebBackForwardList.getSize());
        // Logging only; the history list is copied again on each pass.
        for (int i = 0; i < webView.copyBackForwardList().getSize(); i++) {
            WebHistoryItem item = webView.copyBackForwardList().getItemAtIndex(i);
            Log.d(TAG, "\t\t item " + i + " : " + item.getTitle() + " - " + item.getUrl());
        }
        int i;
        for (i = 0; i < mWebBackForwardList.getSize(); i++) {
            WebHistoryItem l = mWebBackForwardList.getItemAtIndex(i);
            if (!l.getUrl().equals("about:blank")) {
                if (i == mWebBackForwardList.getSize() - 1) {
                    arrayObjects.add(new LinksAdapter.BrowserLink(0, l.getTitle(), l.getUrl(), true));
                    break;
                }
            }
        }
        // The stored objects are copied into a fresh ArrayList<Object> before being written back.
        ArrayList<Object> list = new ArrayList<>();
        for (i = 0; i < arrayObjects.size(); i++) {
            list.add(arrayObjects.get(i));
        }
        tinyDB.putListObject(Options.HISTORY, list);
        webView.clearHistory();
        Log.d(TAG, "addToHistory: post Size " + webView.copyBackForwardList().getSize());
        for (i = 0; i < webView.copyBackForwardList().getSize(); i++) {
            WebHistoryItem item = webView.copyBackForwardList().getItemAtIndex(i);
            Log.d(TAG, "\t\t item " + i + " : " + item.getTitle() + " - " + item.getUrl());
        }
    }

    /**
     * Toggles the current page: if its URL is already a favorite, matching entries are removed,
     * the list is saved, the star goes grey and the method returns. Otherwise the current entry is
     * appended unless it is about:blank, duplicates are dropped, the list is saved and the star is
     * set from the stored result.
     */
    private void addToFavorites() {
        ArrayList<Object> arrayObjects = tinyDB.getListObject(Options.FAVORITES, LinksAdapter.BrowserLink.class);
        if (alreadyFavorites(webView.getUrl())) {
            boolean found = false;
            for (int i = 0; i < arrayObjects.size(); i++) {
                if (((LinksAdapter.BrowserLink) arrayObjects.get(i)).getUrl().equals(webView.getUrl())) {
                    arrayObjects.remove(i);
                    found = true;
                }
            }
            if (found) {
                tinyDB.putListObject(Options.FAVORITES, arrayObjects);
                ll_favoriteBtn.setBackground(getResources().getDrawable(R.drawable.ic_favoris_outline));
                // setTint has no version check of its own; the only shown caller runs this method
                // under an API 21 check.
                ll_favoriteBtn.getBackground().setTint(getResources().getColor(R.color.color_grey_600));
                return;
            }
        }

        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        Log.d(TAG, "addToFavorites: pre Size " + mWebBackForwardList.getSize());
        // The current entry of the back/forward list is appended unless it is about:blank.
        // Duplicates are then dropped by removeDuplicates before saving.
        WebHistoryItem l = mWebBackForwardList.getCurrentItem();
        if (l != null && !l.getUrl().equals("about:blank")) {
            arrayObjects.add(new LinksAdapter.BrowserLink(0, l.getTitle(), l.getUrl(), true));
        }
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < arrayObjects.size(); i++) {
            list.add(arrayObjects.get(i));
        }
        ArrayList newList = removeDuplicates(list);
        tinyDB.putListObject(Options.FAVORITES, newList);
        ll_favoriteBtn.setBackground(getResources().getDrawable(R.drawable.ic_favoris_outline));
        ll_favoriteBtn.getBackground().setTint(getResources().getColor(R.color.color_grey_600));
        // The star is recomputed from storage, so it turns yellow only when the URL really was
        // saved.
        if (alreadyFavorites(webView.getUrl())) {
            ll_favoriteBtn.setBackground(getResources().getDrawable(R.drawable.ic_star));
            ll_favoriteBtn.getBackground().setTint(getResources().getColor(R.color.md_yellow_500));
        }
        Log.d(TAG, "addToFavorites: post Size " + webView.copyBackForwardList().getSize());
    }

    /**
     * Dispatches the bottom bar by view id: back and next also record the page through saveData,
     * home loads about:blank only when the grid is hidden, and refresh reloads without saving.
     */
    public void onBottomNavClicked(View view) {
        Log.d(TAG, "onBottomNavClicked: clicked " + view.getId());
        switch (view.getId()) {
            case R.id.lll_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                    saveData();
                }

                break;
            case R.id.lll_favoris:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    addToFavorites();
                break;
            case R.id.lll_home:
                if (homeFrame.getVisibility() != View.VISIBLE)
                    webView.loadUrl("about:blank");
                break;
            case R.id.lll_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                    saveData();
                }
                break;
            case R.id.lll_refresh:
                webView.reload();
                break;
        }
    }

    /**
     * Reads the stored history, appends the WebView's current title and URL with no duplicate
     * check, and writes the whole list back, so history grows on every call.
     */
    private void saveData() {
        ArrayList<Object> arrayObjects = tinyDB.getListObject(Options.HISTORY, LinksAdapter.BrowserLink.class);
        arrayObjects.add(new LinksAdapter.BrowserLink(0, webView.getTitle(), webView.getUrl(), true));
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < arrayObjects.size(); i++) {
            list.add(arrayObjects.get(i));
        }
        tinyDB.putListObject(Options.HISTORY, list);
    }

    @Override
    public void onBackPressed() {
        if (loadingBarHolder.getVisibility() == View.VISIBLE) {
            return;
        }
        Log.d(TAG, "onBackPressed: url " + webView.getUrl());
        Log.d(TAG, "onBackPressed: title " + webView.getTitle());
        if (webView.canGoBack()) {
            webView.goBack();
            saveData();
        } else if (homeFrame.getVisibility() != View.VISIBLE) {
            // The grid is shown over the current page without loading about:blank, and the hint
            // here is the shorter "Search".
            webView.onResume();
            homeFrame.setVisibility(View.VISIBLE);
            urlEditText.setText("");
            urlEditText.setHintTextColor(getResources().getColor(R.color.grey_400));
            urlEditText.setHint("Search");
            return;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);

            // Get the layout inflater
            LayoutInflater inflater = getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(inflater.inflate(R.layout.alert_dialog_confirmation, null))
                    // Add action buttons
                    .setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.exit_no), null).show();
        }
    }


    public String getYoutubeId(String url) {
        String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public String getVimeoId(String url) {
        String pattern = "https?:\\/\\/(?:www\\.|player\\.)?vimeo.com\\/(?:channels\\/(?:\\w+\\/)?|groups\\/([^\\/]*)\\/videos\\/|album\\/(\\d+)\\/video\\/|video\\/|)(\\d+)(?:$|\\/|\\?)";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(3);
        }
        return null;
    }

    private boolean isValidUrl(String url) {
        // Both checks must pass; "example.com" has no scheme, so URLUtil rejects it and the Go
        // button turns it into a search.
        return (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches());
    }

    /**
     * Builds a fresh list of twelve fixed site links, each with kind 0.
     */
    public static ArrayList<SiteLink> defaultLinks() {
        ArrayList<SiteLink> links = new ArrayList<>();
        links.add(new SiteLink("https://m.youtube.com", "Youtube", 0));
        links.add(new SiteLink("https://vimeo.com", "Vimeo", 0));
        links.add(new SiteLink("https://www.buzzvideos.com", "Buzzvideo", 0));
        links.add(new SiteLink("https://www.google.com", "Google", 0));
        links.add(new SiteLink("https://soundcloud.com", "SoundCloud", 0));
        links.add(new SiteLink("https://www.yahoo.com", "Yahoo", 0));
        links.add(new SiteLink("https://www.imdb.com", "IMDB", 0));
        links.add(new SiteLink("https://www.twitch.tv/", "Twitch", 0));
        links.add(new SiteLink("https://www.fox.com", "Fox", 0));
        links.add(new SiteLink("https://livestream.com/watch", "Livestream", 0));
        links.add(new SiteLink("http://www.espn.com/", "ESPN", 0));
        links.add(new SiteLink("https://gaming.youtube.com", "YTB Game", 0));
        return links;
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar shows while the page loads and is hidden once it reaches 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            // Progress runs from 0 to 100, matching the bar's default range.
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Plain holder with public fields; the empty constructor allows an instance to be created
     * first and filled in later.
     */
    public static class SiteLink {
        public String url;
        public String title;
        public int kind;


        public SiteLink(String url, String title, int kind) {
            this.url = url;
            this.title = title;
            this.kind = kind;
        }

        public SiteLink() {
        }
    }

    /**
     * Checks whether a service of the given class is currently running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names with every running service the system reports; the
        // first match returns true, and no match returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty body, so calls to it change nothing.
     */
    private void refresh() {
    }
}
