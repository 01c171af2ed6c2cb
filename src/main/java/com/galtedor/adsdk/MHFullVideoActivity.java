/*
 * Plays a full-screen video ad on a TextureView driven by the shared VideoPlayer singleton, then
 * replaces it with an end card. onCreate reads the orientation and the skip-for-30s flag from the
 * intent, picks a layout and derives the countdown from the player's duration before initViews
 * binds views, text, click handlers and the video size. Once the texture surface exists, playback
 * starts and a once-per-second main-thread message counts down, reports start and quarter progress
 * to the player, and reveals the skip button. The countdown reaching zero, or a skip, calls
 * showEndCard, which releases the player and shows an image or HTML end card. Clicks on the bar or
 * end card go through openDeepLinkOrUrl, which tries the deep link and then opens a web page or
 * downloads or launches the advertised app.
 */
package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedor.adsdk.data.DownloadInfo;
import com.galtedor.adsdk.comm.AppInfoUtil;
import com.galtedor.adsdk.comm.ApkDownloader;
import com.galtedor.adsdk.video.VideoPlayer;
import com.tendcloud.dot.DotActivityLifeCycleManager;
import com.tendcloud.dot.DotOnclickListener;

import java.io.InputStream;
import java.net.URL;

public class MHFullVideoActivity extends Activity {

    private static String TAG = "MHFullVideoActivity";
    int _talking_data_codeless_plugin_modified;
    private TextureView textureView;
    private Surface surface;
    /**
     * Tracks whether audio is off; starts false to match the mute button being selected (sound on)
     * in initViews.
     */
    private boolean muted = false;
    /**
     * Ad length in milliseconds from the player, read in onCreate; the timer compares the
     * countdown against whole-second fractions of it.
     */
    private int totalTime = 0;
    /**
     * Seconds left on the countdown; decremented once per tick and forced to 0 by showEndCard,
     * which stops the surface callback from restarting the timer.
     */
    private int remainingSeconds = 0;
    /**
     * Seconds until the skip button appears; counted down alongside remainingSeconds.
     */
    private int skipSeconds = 0;
    private ImageView skipButton;
    private ImageView muteButton;
    private ImageView closeButton;
    private TextView countdownText;
    private ImageView rewardLabel;
    private ImageView endcardLabel;
    private TextView barActionText;
    private TextView endcardAction;
    private RelativeLayout barLayout;
    private RelativeLayout endcardLayout;
    private ImageView barIcon;
    private TextView bar1Title;
    private LinearLayout bar2Layout;
    private TextView bar2Title;
    private TextView bar2Desc;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardDesc;
    private WebView endcardWebView;
    /**
     * Click behaviour from the ad container: 0 opens the landing page in WebViewActivity, any
     * other value takes the download-or-launch path.
     */
    private int interactType = 0;
    /**
     * Orientation requested by the caller through the intent; selects the layout, the video
     * sizing, the end card click target and the end card variant.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * When set, caps the skip delay at 30 seconds.
     */
    private boolean isSkip30s = false;

    /**
     * Main-looper handler that runs the countdown: each message 0 processes one second and reposts
     * itself one second later, so one tick chain is meant to be pending at a time.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Progress reports fire on the tick whose remaining seconds equals a quarter mark,
                // using integer division: for a 20000 ms ad the start fires at 20 and progress at
                // 15, 10 and 5; for 10000 ms the marks are 7, 5 and 2.
                if (remainingSeconds == totalTime / 1000) {
                    VideoPlayer.getInstance().notifyVideoStart();
                } else if (remainingSeconds == totalTime * 3 / 4000) {
                    VideoPlayer.getInstance().notifyProgress();
                } else if (remainingSeconds == totalTime * 2 / 4000) {
                    VideoPlayer.getInstance().notifyProgress();
                } else if (remainingSeconds == totalTime * 1 / 4000) {
                    VideoPlayer.getInstance().notifyProgress();
                } else if (remainingSeconds == totalTime * 0 / 4000) {

                }
                // Skip becomes visible once the skip counter has run out; with skipSeconds 5 this
                // happens on the sixth tick, five seconds after the first.
                if (skipSeconds <= 0) {
                    skipButton.setVisibility(View.VISIBLE);
                }
                // At zero the end card takes over and no further tick is posted; otherwise the
                // current value is shown before both counters drop.
                if (remainingSeconds <= 0) {
                    showEndCard();
                } else {
                    countdownText.setText(String.valueOf(remainingSeconds));
                    skipSeconds--;
                    remainingSeconds--;
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Binds views after setContentView and configures them from the current ad container; it
     * depends on orientation already being set, since it chooses click targets and video sizing by
     * it.
     */
    private void initViews() {
        interactType = VideoPlayer.getInstance().getAdContainer().interact_type;
        endcardLayout = findViewById(R.id.sdk_reward_endcard_rl);
        endcardIcon = findViewById(R.id.sdk_reward_endcard_icon);
        endcardTitle = findViewById(R.id.sdk_reward_endcard_title);
        endcardDesc = findViewById(R.id.sdk_reward_endcard_desc);
        endcardAction = findViewById(R.id.sdk_reward_endcard_action);
        // The end card action pulses without end between 100% and 130% around its centre,
        // reversing every 720 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1,1.3f,1,1.3f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(720);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        endcardAction.startAnimation(scaleAnimation);
        bar1Title = findViewById(R.id.sdk_reward_bar_1_title);
        bar2Layout = findViewById(R.id.sdk_reward_bar_2_ll);
        bar2Title = findViewById(R.id.sdk_reward_bar_2_title);
        bar2Desc = findViewById(R.id.sdk_reward_bar_2_desc);
        String title = VideoPlayer.getInstance().getAdContainer().title;
        String desc = VideoPlayer.getInstance().getAdContainer().description;
        // Picks the text bar form: an empty title or description shows the other on one line, and
        // only when both are present does the two-line bar appear. If both are empty the one-line
        // bar shows the empty description.
        if (title.length() <= 0) {
            bar1Title.setVisibility(View.VISIBLE);
            bar1Title.setText(desc);
        } else if (desc.length() <= 0) {
            bar1Title.setVisibility(View.VISIBLE);
            bar1Title.setText(title);
        } else {
            bar2Layout.setVisibility(View.VISIBLE);
            bar2Title.setText(title);
            bar2Desc.setText(desc);
        }
        // The end card shows both strings regardless of which bar form was chosen.
        endcardTitle.setText(title);
        endcardDesc.setText(desc);

        barIcon = findViewById(R.id.sdk_reward_bar_icon);
        String iconUrl = VideoPlayer.getInstance().getAdContainer().icon_url;
        // The icon is fetched twice, once per view, and rounded with a 100-pixel radius in bitmap
        // pixels; an empty icon URL leaves both icon views as the layout defines them.
        if (iconUrl.length() > 0) {
            barIcon.setVisibility(View.VISIBLE);
            new RoundedImageTask(barIcon, 100).execute(iconUrl);
            new RoundedImageTask(endcardIcon,100).execute(iconUrl);
        }
        barLayout = findViewById(R.id.sdk_reward_bar);
        barActionText = findViewById(R.id.sdk_reward_bar_action);
        // Action labels for type 0 (view details) and type 1 (download now); other types keep the
        // layout's text.
        if (interactType == 0) {
            barActionText.setText("查看详情");
            endcardAction.setText("查看详情");
        } else if (interactType == 1) {
            barActionText.setText("立即下载");
            endcardAction.setText("立即下载");
        }
        // The bottom bar is clickable for the whole video; each click listener is wrapped by the
        // tracking helper before being installed.
        barLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeepLinkOrUrl();
            }
        }));
        // endcard_range "0" makes the icon, title, description and action button the click
        // targets; any other value makes the large end card image (portrait) or the image row
        // (landscape) the target instead.
        if (VideoPlayer.getInstance().getAdContainer().endcard_range.equals("0")) {
            endcardIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeepLinkOrUrl();
                }
            }));
            endcardTitle.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeepLinkOrUrl();
                }
            }));
            endcardDesc.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeepLinkOrUrl();
                }
            }));
            endcardAction.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDeepLinkOrUrl();
                }
            }));
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                findViewById(R.id.sdk_reward_endcard_iv).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDeepLinkOrUrl();
                    }
                }));
            } else {
                findViewById(R.id.sdk_reward_endcard_iv_ll).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDeepLinkOrUrl();
                    }
                }));
            }
        }
        endcardWebView = findViewById(R.id.sdk_reward_endcard_wb);
        countdownText = findViewById(R.id.sdk_reward_countdown);
        countdownText.setVisibility(View.VISIBLE);
        skipButton = findViewById(R.id.sdk_reward_skip);
        // Skip jumps straight to the end card and then reports the skip to the player.
        skipButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndCard();
                VideoPlayer.getInstance().notifySkipped();
            }
        }));
        rewardLabel = findViewById(R.id.sdk_reward_label_iv);
        endcardLabel = findViewById(R.id.sdk_reward_endcard_label_iv);
        textureView = findViewById(R.id.sdk_texture_view);
        // Playback and the timer wait for this listener's onSurfaceTextureAvailable rather than
        // starting in onCreate.
        textureView.setSurfaceTextureListener(surfaceListener);

        int video_width = VideoPlayer.getInstance().getVideoWidth();
        int video_height = VideoPlayer.getInstance().getVideoHeight();
        // Mismatched shapes are fitted rather than stretched: a portrait video in landscape fills
        // the screen height with width scaled by aspect ratio, e.g. height 1080 and a 720x1280
        // video give width 1080*720/1280 = 607.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && video_width < video_height) {
            WindowManager manager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm=new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            int device_height = dm.heightPixels;
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            int dst_video_width = device_height * VideoPlayer.getInstance().getVideoWidth() / VideoPlayer.getInstance().getVideoHeight();
            layoutParams.width = dst_video_width;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(layoutParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && video_width > video_height) {
            WindowManager manager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm=new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            int device_width = dm.widthPixels;
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            int dst_video_height = device_width * video_height / video_width;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = dst_video_height;
            textureView.setLayoutParams(layoutParams);
        }

        closeButton = findViewById(R.id.sdk_reward_close);
        closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the activity before notifying the player; onDestroy then
                // releases the player.
                finish();
                VideoPlayer.getInstance().notifyClose();
            }
        }));
        muteButton = findViewById(R.id.sdk_reward_mute);
        // Selected means sound on; each click flips the player, the selected state and muted
        // together.
        muteButton.setSelected(true);
        muteButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (muted) {
                    VideoPlayer.getInstance().unmute();
                    muteButton.setSelected(true);
                } else {
                    VideoPlayer.getInstance().mute();
                    muteButton.setSelected(false);
                }
                muted = !muted;
            }
        }));
    }

    /**
     * Reads launch options, sets the layout and derives the counters before initViews, because
     * initViews needs the views and the orientation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState);
        Log.i(TAG, "onCreate");
        // Orientation defaults to portrait; only the portrait and landscape constants select a
        // layout and lock the screen to it.
        orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
        isSkip30s = getIntent().getBooleanExtra("isSkip30s", false);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.mh_activity_full_video_portrait);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mh_activity_full_video_landscape);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        totalTime = VideoPlayer.getInstance().getDuration();
        // Whole seconds, truncated: a 15500 ms ad counts down from 15.
        remainingSeconds = totalTime / 1000;
        // Skip delay from skip_min_time in ms, e.g. 45000 becomes 45, or 30 with isSkip30s. A
        // value of 0 makes it equal the whole countdown, so both counters reach zero on the same
        // tick, where showEndCard hides the button again.
        skipSeconds = VideoPlayer.getInstance().getAdContainer().skip_min_time / 1000;
        if (skipSeconds == 0) skipSeconds = remainingSeconds;
        if (isSkip30s && skipSeconds > 30) skipSeconds = 30;

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
        // Drops any pending tick so the handler stops updating this activity's views, then frees
        // the shared player.
        timerHandler.removeMessages(0);
        VideoPlayer.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored, so leaving goes through the close button that showEndCard
        // reveals.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared click handler for the bar and end card: calls resumeAd on the player first, then
     * prefers a deep link that some installed activity can handle, otherwise falls back to ad_url.
     */
    private void openDeepLinkOrUrl() {
        VideoPlayer.getInstance().resumeAd();
        String deepLink = VideoPlayer.getInstance().getAdContainer().deep_link;
        if (deepLink != null && deepLink.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Querying with MATCH_DEFAULT_ONLY checks that a default-category activity can
                // open the deep link; with no match, or if parsing or querying throws, control
                // falls through to the ad URL.
                boolean isInstall = getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                Log.i(TAG, "isInstall: " + isInstall);
                if (isInstall) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable e) {
                Log.e(TAG, "e: " + e.toString());
            }
        }
        String clickUrl = VideoPlayer.getInstance().getAdContainer().ad_url;
        downloadOrOpenUrl(clickUrl);
    }

    private String getFileName(String contentUrl) {
        String fileName = Uri.decode(contentUrl);
        if (fileName != null) {
            int queryIndex = fileName.indexOf('?');
            // A '?' at index 0 is not treated as the start of a query.
            if (queryIndex > 0) {
                fileName = fileName.substring(0, queryIndex);
            }
            if (!fileName.endsWith("/")) {
                int index = fileName.lastIndexOf('/') + 1;
                if (index > 0) {
                    fileName = fileName.substring(index);
                } else {
                    fileName = null;
                }
            } else {
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Type 0 opens the landing page; any other type builds download metadata and either launches
     * the already installed app or hands the download to ApkDownloader.
     */
    private void downloadOrOpenUrl(String url) {
        if (interactType == 0) {
            Intent fullIntent = new Intent(MHFullVideoActivity.this, WebViewActivity.class);
            // The page shown is the container's ad_url, not the url argument.
            fullIntent.putExtra("click_url", VideoPlayer.getInstance().getAdContainer().ad_url);
            fullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(fullIntent);
        } else {
            String downloadUrl = url;
            Uri originUri = Uri.parse(downloadUrl);
            // fsname is an optional query parameter naming the file; its text before the first
            // underscore serves as the package name when the container has none, e.g. "com.x.y_2"
            // gives "com.x.y".
            String fsname = originUri.getQueryParameter("fsname");
            String fileName = getFileName(downloadUrl);

            String pkg = VideoPlayer.getInstance().getAdContainer().package_name;
            String iconUrl = VideoPlayer.getInstance().getAdContainer().icon_url;
            String appName = VideoPlayer.getInstance().getAdContainer().title;
            if (TextUtils.isEmpty(pkg)) {
                if (!TextUtils.isEmpty(fsname)) {
                    pkg = fsname.split("_")[0];
                } else {
                    pkg = null;
                }
            }
            // Name precedence is fsname, then package plus .apk, then the URL's file name, then
            // dl.apk; the suffix check then appends .apk if missing, so "com.x.y_2" becomes
            // "com.x.y_2.apk".
            String downloadName = null;
            if (!TextUtils.isEmpty(fsname)) {
                downloadName = fsname;
            } else if (!TextUtils.isEmpty(pkg)) {
                downloadName = pkg + ".apk";
            } else if (!TextUtils.isEmpty(fileName)) {
                downloadName = fileName;
            }

            if (TextUtils.isEmpty(downloadName)) {
                downloadName = "dl.apk";
            }
            if (!downloadName.endsWith(".apk")) {
                downloadName = downloadName + ".apk";
            }
            Log.i(TAG, "fsname:" + pkg + ",fileName = " + downloadName);
            DownloadInfo downloadInfo = new DownloadInfo.Builder()
                    .setFileName(downloadName)
                    .setIconUrl(iconUrl)
                    .setUrl(downloadUrl)
                    .setTitle(appName)
                    .build();

            // Only a known package can be checked; without one the download always proceeds.
            boolean apkInstalled = false;
            if (!TextUtils.isEmpty(pkg)) {
                apkInstalled = AppInfoUtil.isAppInstalled(MHFullVideoActivity.this, pkg);
            }
            if (!TextUtils.isEmpty(pkg) && apkInstalled) {
                // If the installed app has no launch intent, the click does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                ApkDownloader.getInstance().download(MHFullVideoActivity.this, downloadInfo);
            }
        }
    }

    /**
     * Ties playback and the countdown to the lifetime of the TextureView's surface.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(TAG,"onSurfaceTextureAvailable");
            surface = new Surface(surfaceTexture);
            VideoPlayer.getInstance().setSurface(surface);
            VideoPlayer.getInstance().startPlayback();
            // After the end card remainingSeconds is 0, so a recreated surface does not restart
            // the countdown; before it, the countdown resumes from the stored value.
            if (remainingSeconds > 0) {
                timerHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i(TAG,"onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i(TAG,"onSurfaceTextureDestroyed");
            surface = null;
            timerHandler.removeMessages(0);
            VideoPlayer.getInstance().pause();
            // Returning true lets the TextureView release the SurfaceTexture itself; pending ticks
            // are dropped and playback paused until a surface is available again.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Switches from video to end card: stops the timer, zeroes the countdown so it cannot restart,
     * shows close, hides skip, mute, countdown and bar, and releases the player. Content
     * preference is the end card image URL, then inline HTML, then the cover image; with none of
     * them only the controls change.
     */
    private void showEndCard() {
        timerHandler.removeMessages(0);
        VideoPlayer.getInstance().notifyProgress();
        remainingSeconds = 0;
        countdownText.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        rewardLabel.setVisibility(View.INVISIBLE);
        endcardLabel.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        VideoPlayer.getInstance().release();
        String cover_url = VideoPlayer.getInstance().getAdContainer().cover_url;
        String endcard_url = VideoPlayer.getInstance().getAdContainer().endcard_url;
        String endcard_html = VideoPlayer.getInstance().getAdContainer().endcard_html;
        // Landscape loads the same image into three side-by-side views; portrait uses a single
        // image view.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout vg = findViewById(R.id.sdk_reward_endcard_iv_ll);
            if (endcard_url.length() > 0) {
                vg.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);

                ImageView endcard_iv1 = findViewById(R.id.sdk_reward_endcard_left_iv);
                ImageView endcard_iv2 = findViewById(R.id.sdk_reward_endcard_mid_iv);
                ImageView endcard_iv3 = findViewById(R.id.sdk_reward_endcard_right_iv);
                new ImageLoadTask(endcard_iv1).execute(endcard_url);
                new ImageLoadTask(endcard_iv2).execute(endcard_url);
                new ImageLoadTask(endcard_iv3).execute(endcard_url);
            } else if (endcard_html.length() > 0) {
                endcardWebView.setVisibility(View.VISIBLE);
                // loadData renders the HTML string directly as UTF-8 text/html.
                endcardWebView.loadData(endcard_html, "text/html", "utf-8");
            } else {
                if (cover_url.length() > 0) {
                    vg.setVisibility(View.VISIBLE);
                    endcardLayout.setVisibility(View.VISIBLE);

                    ImageView endcard_iv1 = findViewById(R.id.sdk_reward_endcard_left_iv);
                    ImageView endcard_iv2 = findViewById(R.id.sdk_reward_endcard_mid_iv);
                    ImageView endcard_iv3 = findViewById(R.id.sdk_reward_endcard_right_iv);
                    new ImageLoadTask(endcard_iv1).execute(cover_url);
                    new ImageLoadTask(endcard_iv2).execute(cover_url);
                    new ImageLoadTask(endcard_iv3).execute(cover_url);
                }
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView vg = findViewById(R.id.sdk_reward_endcard_iv);
            if (endcard_url.length() > 0) {
                vg.setVisibility(View.VISIBLE);
                endcardLayout.setVisibility(View.VISIBLE);
                new ImageLoadTask(vg).execute(endcard_url);
            } else if (endcard_html.length() > 0) {
                endcardWebView.setVisibility(View.VISIBLE);
                endcardWebView.loadData(endcard_html, "text/html", "utf-8");
            } else {
                if (cover_url.length() > 0) {
                    vg.setVisibility(View.VISIBLE);
                    endcardLayout.setVisibility(View.VISIBLE);
                    new ImageLoadTask(vg).execute(cover_url);
                }
            }
        }
    }

    /**
     * Downloads the first URL off the main thread and sets the decoded bitmap on the view; on any
     * failure the result is null, which clears the view.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try {

                URL url = new URL(imageUrl);
                try (InputStream inputStream = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Same download as ImageLoadTask, but rounds the corners on the main thread in onPostExecute
     * before display.
     */
    private class RoundedImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        int cornerRadius;

        public RoundedImageTask(ImageView imageView,int cornerRadius) {
            this.imageView = imageView;
            this.cornerRadius = cornerRadius;
        }

        /**
         * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN so only pixels
         * inside the rectangle survive and the corners become transparent; radius 100 on a 200x200
         * icon yields a circle.
         */
        private Bitmap roundCorners(Bitmap bitmap,int radius){
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Clears the output to fully transparent first, so everything outside the rounded
            // shape stays see-through.
            canvas.drawARGB(0,0,0,0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF,radius,radius,paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;
            try {

                URL url = new URL(imageUrl);
                try (InputStream inputStream = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // a failed download leaves no bitmap to round
            if (result != null) {
                result = roundCorners(result,cornerRadius);
            }
            // A null result still reaches the view and clears it.
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
        // Pausing the activity pauses the shared player; onResume restarts it.
        VideoPlayer.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
        // Runs on every resume, including the first, in addition to the start issued by the
        // surface callback.
        VideoPlayer.getInstance().startPlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    }
}
