/*
 * Drives the progress tick. It cancels any pending progressRunnable, sends a code-2 message with
 * the current position and the elapsed milliseconds, then adds 1000 to elapsedTime. Finally it
 * reposts progressRunnable one second later, so ticking repeats until a handler removes the
 * callback.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Message;

class ProgressTicker implements Runnable {

    final MediaPlayer player;


    ProgressTicker(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {

        player.playerHandler.removeCallbacks(player.progressRunnable);

        Message msg = player.playerHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = player.videoView == null
                ? 0 : player.videoView.getCurrentPosition();
        msg.arg2 = player.elapsedTime;
        player.elapsedTime += 1000;

        player.playerHandler.sendMessage(msg);

        player.playerHandler.postDelayed(player.progressRunnable, 1000);

    }

}
