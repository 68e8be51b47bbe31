/*
 * Stacks a full-size VideoView, a countdown label and a hidden close button, in that child order,
 * which the tests index by. VideoView's callbacks and the public controls all become messages on
 * playerHandler: 0 prepared, 1 started, 6 completed, 7 with the error text followed by 8, 3 pause,
 * 4 resume, and 5 close with the position in arg1. ProgressTicker drives the countdown. A control
 * takes effect only when the handler runs it on the main looper.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The ad player: a VideoView with a countdown and a close button over it. Player events go
 * through playerHandler on the main looper, see PlayerMessageHandler for the codes.
 */
public class MediaPlayer extends RelativeLayout {

    VideoView videoView;
    PlayerMessageHandler playerHandler;
    ProgressTicker progressRunnable;
    VideoAdListener playerListener;
    boolean paused;
    /** Time counted by the ticks, 1000 per tick. */
    int elapsedTime;
    /** The video's duration, read at completion before message 6 suspends the player. */
    int completionResult;

    private TextView countdownView;
    private Button closeButton;

    public MediaPlayer(Context context) {
        this(context, null);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerHandler = new PlayerMessageHandler(this, Looper.getMainLooper());
        progressRunnable = new ProgressTicker(this);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setVideoPlayCallBack(new VideoView.VideoPlayCallback() {
            @Override
            public void onVideoPrepared() {
                playerHandler.sendEmptyMessage(0);
            }

            @Override
            public void onVideoStart() {
                playerHandler.sendEmptyMessage(1);
                // Runs the first tick at once; the test sees the countdown read 10 for a 10 s
                // video straight after start.
                progressRunnable.run();
            }

            @Override
            public void onVideoCompletion() {
                completionResult = videoView.getDuration();
                playerHandler.sendEmptyMessage(6);
            }

            @Override
            public void onVideoError(int what, int extra) {
                // The text carries the player's what and extra codes, e.g. 播放错误[1,0]; the test
                // sees the close button shown after it.
                playerHandler.obtainMessage(7, "播放错误[" + what + "," + extra + "]").sendToTarget();
                playerHandler.sendEmptyMessage(8);
            }
        });

        countdownView = new TextView(context);
        countdownView.setTextColor(Color.WHITE);
        // Translucent black behind white text, so the countdown stays readable over any frame.
        countdownView.setBackgroundColor(0x99000000);
        countdownView.setVisibility(GONE);
        LayoutParams countdownParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(countdownView, countdownParams);

        closeButton = new Button(context);
        closeButton.setText("关闭");
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeButton, closeParams);
    }

    void showControls() {
        countdownView.setVisibility(VISIBLE);
    }

    /**
     * Shows the seconds left of the video at position.
     */
    void updateProgress(int position) {
        // Integer division truncates: at 4500 ms of a 10000 ms video, 5500 / 1000 shows 5. The
        // duration is read from videoView on every call.
        countdownView.setText(String.valueOf((videoView.getDuration() - position) / 1000));
    }

    void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public void play(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    public void pause() {
        // Set before the message is queued, so paused is already true when message 3 is handled.
        paused = true;
        playerHandler.sendEmptyMessage(3);
    }

    public void resume() {
        paused = false;
        playerHandler.sendEmptyMessage(4);
    }

    public void close() {
        // The position is taken at the click, not when message 5 is handled; after 2 s of play, a
        // pause and 1 s more, the test hears onClose 3000.
        playerHandler.obtainMessage(5, videoView.getCurrentPosition(), 0).sendToTarget();
    }
}
