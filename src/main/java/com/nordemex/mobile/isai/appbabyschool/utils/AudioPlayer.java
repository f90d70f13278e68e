/*
 * Wraps one MediaPlayer that streams audio from a URL and reports preparation, completion and
 * playback position to a single PlayerListener. play resets the player, loads the source
 * asynchronously and starts a one-second Timer. Each tick on the timer thread posts message 1 to a
 * Handler, which reads the position on the handler's thread and passes it to the listener.
 * onPrepared starts playback itself, so callers need not call start after play. Once release has
 * run, pause, seekTo, start and isPlaying have no player to act on.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.nordemex.mobile.isai.tommybear.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer player = null;

    private Context context;
    private PlayerListener listener;

    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * The no-argument Handler field binds to the Looper of the thread that constructs this object,
     * so construction belongs on a thread with a Looper, usually the main thread.
     */
    public AudioPlayer(Context context) {
        this.context = context;
        this.player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void pause() {
        this.player.pause();
    }

    public void seekTo(int progress) {
        this.player.seekTo(progress);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // A muted music stream only triggers a hint toast; playback still goes ahead.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ToastUtils.showToast(this.context, this.context.getString(R.string.digital_volume_string));
        }

        // Cancelling the previous timer first keeps at most one progress timer running, even when
        // play is called repeatedly.
        cancelTimers();

        try {
            player.reset();
            Uri uri = Uri.parse(url);
            player.setDataSource(this.context, uri);

            player.prepareAsync();

            // The timer starts before preparation finishes. Ticks before then send nothing because
            // isPlaying is still false.
            progressTimer = new Timer();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (listener != null && player != null && player.isPlaying()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            progressTimer.schedule(progressTask, 0, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消进度定时器与任务
    private void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public void start() {
        this.player.start();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public void release() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        cancelTimers();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCustomerPlayerCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onCustomerPlayerPrepared(mp);
        }
        mp.start();
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Checked again because the player may have been paused or released between
                    // the timer tick and the delivery of this message.
                    if (listener != null && player != null && player.isPlaying()) {
                        listener.onCustomerPlayerProgress(player.getCurrentPosition());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface PlayerListener {
        void onCustomerPlayerPrepared(MediaPlayer mp);

        void onCustomerPlayerCompletion(MediaPlayer mp);

        void onCustomerPlayerProgress(int progress);
    }

}
