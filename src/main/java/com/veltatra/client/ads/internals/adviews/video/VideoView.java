/*
 * Plays one video URI inside a RelativeLayout that holds a SurfaceView and a hidden centered
 * ProgressBar, giving the player the URL returned by the proxy cache server. Playback needs both a
 * URI from setVideoUri and a live surface from surfaceCreated; both paths call openVideo, which
 * only builds and asynchronously prepares a new android MediaPlayer once both exist. playState
 * tracks the player and targetState tracks what callers asked for, so start and seekTo calls made
 * before preparation are replayed by the prepared and surfaceChanged callbacks. Surface loss or
 * suspend releases the player and sets resumeAfterSurface, so resume() can rebuild it and seek
 * back to the last paused position.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.cache.CacheListener;
import com.veltatra.client.ads.internals.cache.ProxyCacheManager;
import com.veltatra.client.ads.internals.cache.ProxyCacheServer;
import com.veltatra.client.ads.internals.utils.LogUtil;

import java.io.File;

public class VideoView extends RelativeLayout implements CacheListener {

    //视频播放控制层接口（包含一些视频播放监听）
    public static interface VideoPlayCallback {
        public void onVideoPrepared();

        public void onVideoStart();

        public void onVideoCompletion();

        public void onVideoError(int what, int extra);
    }

    SurfaceView surfaceView;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    VideoPlayCallback playCallback;
    /**
     * Last size reported by surfaceChanged; playback starts automatically only when it equals the
     * video size, or when the video size is unknown.
     */
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Set from the player, and 0 until a size is known; a 0 in either dimension makes
     * adjustSurfaceSize do nothing.
     */
    int videoWidth;
    int videoHeight;
    /**
     * A seek requested while the player could not seek. seekTo applies and clears it once a
     * playback state is reached, and setVideoUri resets it to 0.
     */
    int pendingSeekPosition;
    /**
     * Set when the surface is destroyed or the player suspended, so resume() rebuilds the player
     * and seeks to savedPosition.
     */
    boolean resumeAfterSurface;

    /**
     * Only pause() writes it, and only in a playback state, so it keeps the last paused point
     * across a suspend.
     */
    private int savedPosition; //辅助暂停，恢复播放使用

    /**
     * Latest percent from the buffering listener, reset to 0 whenever a new player is opened.
     */
    int bufferPercent;

    private View loadingView;
    private Context mContext;

    //默认值
    int playState = 0;
    /**
     * States as the code sets them: 0 after init or release, 1 once prepareAsync is called, 2 when
     * prepared, 3 started, 4 paused, 5 completed, and -1 after an error.
     */
    int targetState = 0;

    private Uri videoUri;

    /**
     * 视频准备完毕监听
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state becomes 2 before the callback and before seekTo, because seekTo only seeks
            // for real once isInPlaybackState sees a state past 1.
            stopLoading();
            playState = 2;
            if (playCallback != null) {
                playCallback.onVideoPrepared();
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            adjustSurfaceSize();
            // A seek queued during preparation, such as savedPosition from resume(), is applied
            // now.
            if (pendingSeekPosition != 0) {
                seekTo(pendingSeekPosition);
            }

            // With a known video size the surface is asked for that buffer size. Playback starts
            // here only if the surface already has that size; otherwise surfaceChanged starts it
            // when the new size arrives. Example: a 1280x720 video on a 1080x1920 surface waits
            // for surfaceChanged.
            if (videoWidth != 0 && videoHeight != 0) {
                surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                    if (targetState == 3) {
                        start();
                    }
                }
            } else {

                // With no size reported there is nothing to wait for, so a pending start request
                // runs at once.
                if (targetState == 3) {
                    start();
                }
            }
        }
    };

    /**
     * 影片大小切换监听
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int
                        width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    // Zero sizes are ignored, so the surface keeps its last fixed size.
                    if (videoWidth != 0 && videoHeight != 0) {
                        surfaceView.getHolder().setFixedSize(videoWidth,
                                videoHeight);
                        surfaceView.requestLayout();
                    }
                }
            };

    /**
     * 缓存监听
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            };

    /**
     * 播放完毕监听
     */
    MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Moving targetState to 5 too means later surface callbacks, which test for 3,
                    // do not restart the finished video.
                    playState = 5;
                    targetState = 5;
                    if (playCallback != null)
                        playCallback.onVideoCompletion();
                }
            };

    /**
     * 信息监听
     */
    MediaPlayer.OnInfoListener infoListener =
            new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Returning true marks every info event as handled; none of them changes state
                    // here.
                    return true;
                }
            };

    /**
     * 播放错误监听
     */
    MediaPlayer.OnErrorListener errorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int
                        extra) {
                    // Clearing targetState keeps the prepared and surface callbacks from starting
                    // this player. Returning true tells MediaPlayer the error was handled, so
                    // onCompletion is not also called.
                    playState = -1;
                    targetState = -1;

                    if (playCallback != null)
                        playCallback.onVideoError(what, extra);

                    return true;
                }
            };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            // This is the counterpart of the size check in preparedListener. If the player is
            // still preparing, start() only records the request.
            boolean isValidState = (targetState == 3);
            boolean hasValidSize = (videoWidth == width && videoHeight == height);

            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (pendingSeekPosition != 0) {
                    seekTo(pendingSeekPosition);
                }
                start();
            }
            // The resize is posted to run later on the main thread, outside this surface callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adjustSurfaceSize();
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clears targetState through release(true); resumeAfterSurface makes the next resume()
            // reopen the video and seek to the saved position.
            surfaceHolder = null;
            resumeAfterSurface = true;
            release(true);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A new surface plus an already set URI is enough for openVideo to build and prepare
            // the player.
            openVideo();
        }

    };

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext is the application context, used for system services and the progress bar; the
        // SurfaceView is built from the passed context.
        mContext = context.getApplicationContext();
        initView(context);
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initView(Context context) {
        // In the layout editor no surface or player is built.
        if (isInEditMode()) {
            return;
        }
        this.setBackgroundColor(Color.BLACK);
        videoWidth = 0;
        videoHeight = 0;
        surfaceView = new SurfaceView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);

        surfaceView.setBackgroundColor(Color.BLACK);
        addView(surfaceView);
        // The callback ties openVideo and release to the surface lifecycle. Push buffers is the
        // surface type old platform releases need for media playback, and newer ones ignore it.
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        playState = 0;
        targetState = 0;

        createLoadingView();
    }

    /**
     * 建立默认loading页面(此时不显示）
     */
    private void createLoadingView() {
        loadingView = new ProgressBar(mContext);
        //居中显示
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        loadingView.setVisibility(GONE);
        addView(loadingView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change of width with an unchanged height triggers a refit. The immediate call
        // resizes only in a playback state, while the posted call runs whenever a video size is
        // known.
        if (h == oldh && w != oldw) {
            setFullScreen();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adjustSurfaceSize();
                }
            });
        }
    }

    /**
     * @param path 【需要】播放视频路径
     */
    public void setVideoPath(String path) {
        setVideoUri(Uri.parse(path));
    }

    /**
     * @param uri 【需要】播放视频的uri路径
     */
    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // A new URI drops any queued seek, so it cannot carry over from the previous video.
        pendingSeekPosition = 0;

        // Without a surface this returns early; surfaceCreated calls openVideo again later.
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * 打开视频，显示loading框
     */
    final void openVideo() {
        //如果没有准备完毕
        if (videoUri == null || surfaceHolder == null) {
            return;
        }
        //释放已有的播放器
        release(false);

        //向关心音乐焦点的其他App发送-》停止播放
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with no listener, so later focus loss is not reported here; release()
        // abandons it.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercent = 0;
            // The original URI string goes to the cache proxy, and the player is given the URL the
            // proxy returns.
            ProxyCacheServer proxy = ProxyCacheManager.getInstance(mContext).getProxyServer();
            String proxyUrl = proxy.getProxyUrl(videoUri.toString());
            mediaPlayer.setDataSource(mContext, Uri.parse(proxyUrl));
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and preparedListener fires later; state 1 and the
            // visible spinner cover the wait.
            mediaPlayer.prepareAsync();
            playState = 1;
            //显示loading状态
            startLoading();
        } catch (Exception ex) {
            // Setup failures go through errorListener, so callers get onVideoError with
            // MEDIA_ERROR_UNKNOWN and extra 0, the same path as playback errors.
            LogUtil.w(ex.getMessage());
            playState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 使播放器资源被释放，播放器停止
     *
     * @param clearTargetState 是否需要进入stop状态
     */
    final void release(boolean clearTargetState) {
        // With no player, nothing happens, including abandoning audio focus.
        if (mediaPlayer != null) {
            // Listeners are detached before reset so the player being torn down cannot call back
            // into this view's state.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            playState = 0;
            // surfaceDestroyed passes true; openVideo and suspend pass false, so a requested start
            // survives the rebuild.
            if (clearTargetState) {
                targetState = 0;
            }
            // 此处需要让出音频焦点，播放器stop
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * 显示loading
     */
    private void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏loading，并让surface背景透明
     */
    final void stopLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        // The opaque surface background would cover the video frames, so it is cleared once the
        // player is prepared.
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setVideoPlayCallBack(VideoPlayCallback callback) {
        playCallback = callback;
    }


    ///////////////---------【播放控制逻辑】

    /**
     * 全屏独有的逻辑
     */
    public void setFullScreen() {
        // Resizes only after preparation; before that the prepared listener does the fitting.
        if (isInPlaybackState())
            adjustSurfaceSize();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // The player is rebuilt, and because it is now preparing, seekTo queues savedPosition for
        // preparedListener. Example: paused at 12000 ms, then suspended; resume() reopens, queues
        // 12000, and start() sets targetState 3, so playback continues at 12 s once prepared.
        if (resumeAfterSurface) {
            resumeAfterSurface = false;
            openVideo();
            seekTo(savedPosition);
        }
        start();
    }

    /**
     * 指定位置播放
     *
     * @param msec 指定位置
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // A real seek clears the queued one; otherwise the latest request replaces any earlier
            // queued seek.
            mediaPlayer.seekTo(msec);
            this.pendingSeekPosition = 0;
        } else {
            this.pendingSeekPosition = msec;
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            // onVideoStart fires only on the move into state 3, not on repeated start() calls
            // while already playing.
            if (playCallback != null && playState != 3) {
                playCallback.onVideoStart();
            }
            playState = 3;
        }
        // targetState is set even when the player cannot start yet, so the prepared or surface
        // callbacks can start it later.
        targetState = 3;
    }

    /**
     * 判断播放器状态
     */
    private boolean isInPlaybackState() {
        // True for states 2 to 5, which are reached only after preparation finished; earlier, the
        // playback calls and getters here are skipped or return 0.
        return (mediaPlayer != null &&
                playState != -1 &&
                playState != 0 &&
                playState != 1);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (isInPlaybackState()) {
            // The position is saved before pausing so resume() can seek back to it after a
            // rebuild.
            savedPosition = getCurrentPosition();
            mediaPlayer.pause();
            playState = 4;
        }
        targetState = 4;
    }

    /**
     * 获取当前播放位置
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 挂起播放器
     */
    public void suspend() {
        // Unlike surface loss, release(false) keeps targetState as well as the saved position.
        resumeAfterSurface = true;
        release(false);
    }

    /**
     * 获取影片总时长
     */
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    /**
     * 返回是否处于播放状态
     */
    public boolean isPlaying() {
        // 播放器实例存在，并且处于播放状态
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * 返回缓冲进度
     */
    public int getBufferPercentage() {
        // Without a player, 0 is returned instead of the stored percent.
        return mediaPlayer != null ?
                bufferPercent : 0;
    }

    /**
     * 调整surface属性大小
     */
    final void adjustSurfaceSize() {
        // Without a video size there is no aspect ratio to fit yet.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // The fit uses the parent view's size, not this view's; when there is no parent, nothing
        // changes.
        View surfaceParent = (View) getParent();
        if (surfaceParent != null) {
            int parentWidth = surfaceParent.getWidth();
            int parentHeight = surfaceParent.getHeight();
            applyAspectSize(parentWidth, parentHeight);
        }
    }

    private void applyAspectSize(int parentWidth, int parentHeight) {
        int width;
        int height;
        float ratio = (float) videoWidth / videoHeight;
        // Letterbox only when the video's orientation is opposite to the screen's. Otherwise the
        // surface fills the parent, and ratio 1 always fills. Example: 1920x1080 (ratio 1.78) in a
        // 1080x1920 portrait parent: 1.78 > 0.5625, so width 1080 and height 607.
        boolean isLargerVideo = ((ratio > 1f && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (ratio < 1f && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        if (isLargerVideo) {
            if (ratio > (float) parentWidth / parentHeight) {
                width = parentWidth;
                height = (int) (parentWidth / ratio);
            } else {
                height = parentHeight;
                width = (int) (parentHeight * ratio);
            }
        } else {
            width = parentWidth;
            height = parentHeight;
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // Returning when nothing changed avoids a layout request on every call, since this runs
        // from size and surface callbacks that a new layout can trigger again.
        if (layoutParams.width == width && layoutParams.height == height) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        surfaceView.setLayoutParams(layoutParams);
        requestLayout();
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

    }
}
