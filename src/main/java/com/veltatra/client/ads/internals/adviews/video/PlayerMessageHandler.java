/*
 * Runs the player's UI reactions on the given looper, dispatching on the message code. Code 2 is
 * the once-a-second tick from ProgressTicker. Code 3 stops ticking and pauses, 4 resumes, 5 and 6
 * suspend the video view and report a close or a completion, and 7 forwards an error string. All
 * state is read from the player object passed in: its handler, progress runnable, video view,
 * listener and paused flag.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerMessageHandler extends Handler {

    final MediaPlayer player;

    PlayerMessageHandler(MediaPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                player.showControls();
                player.updateProgress(msg.arg1);
                break;
            }
            case 1: {
                if (player.playerListener != null) {
                    // Without a video view the start is reported at position 0.
                    int currPos = player.videoView == null
                            ? 0 : player.videoView.getCurrentPosition();
                    player.playerListener.onStart(currPos);
                }
                break;
            }
            case 2: {
                // ProgressTicker fills arg1 with the playback position and arg2 with the elapsed
                // tick time in milliseconds. So the close button appears once the position passes
                // 5000 ms or the elapsed time passes 7000 ms, whichever comes first.
                if (msg.arg2 > 7000) {
                    player.showCloseButton();
                }
                if (msg.arg1 > 5000) {
                    player.showCloseButton();
                }
                player.updateProgress(msg.arg1);
                break;
            }
            case 3: {
                player.playerHandler.removeCallbacks(player.progressRunnable);
                player.videoView.pause();
                break;
            }
            case 4: {
                player.videoView.resume();

                // After restoring the video view, a player still flagged as paused is sent code 3
                // again, so it stays paused and no ticks run.
                if (player.paused) {
                    player.playerHandler.sendEmptyMessage(3);
                }
                break;
            }
            case 5: {
                player.playerHandler.removeCallbacks(player.progressRunnable);
                player.videoView.suspend();

                if (player.playerListener != null) {
                    player.playerListener.onClose(msg.arg1);
                }
                break;
            }
            case 6: {
                player.videoView.suspend();
                if (player.playerListener != null) {
                    player.playerListener.onCompletion(player.completionResult);
                }
                break;
            }
            case 7: {
                if (player.playerListener != null) {
                    player.playerListener.onError((String) msg.obj);
                }
                break;
            }
            case 8: {
                player.showCloseButton();
                break;
            }
            default: {
                break;
            }
        }

    }

}
