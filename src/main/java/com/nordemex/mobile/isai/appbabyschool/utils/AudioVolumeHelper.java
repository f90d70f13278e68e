/*
 * Reads and sets the music stream volume through AudioManager as percentages, converting between
 * 0–100 and the device's stream steps given by getMaxVolume.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 控制Android的声音
 */
public class AudioVolumeHelper {
    private final boolean enabled = true;
    private final String tag = "AudioMngHelper";
    private AudioManager audioManager;
    private int streamType = AudioManager.STREAM_MUSIC;
    private int minVolume = 0;
    private int volumeStep = 2;

    public AudioVolumeHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 得到最大音量
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 将音量百分比转换为实际的音量值，并设置当前的音量值
     *
     * @return 返回设置后当前百分比
     */
    public int setVolumePercent(int percent) {
        int maxVolume = getMaxVolume();
        // Rounds up, so any nonzero percent gives at least one step. With a maximum of 15, 10%
        // gives ceil(1.5) = 2 and 100% gives 15. Because minVolume is 0, only a result of 0 is
        // forced to 0.
        int volume = (int) Math.ceil(maxVolume * percent * 0.01);
        if (volume <= minVolume) {
            volume = 0;
        }
        if (volume >= 100) {
            volume = 100;
        }
        audioManager.setStreamVolume(streamType, volume, 0);
        return getCurrentPercent();
    }

    /**
     * 得到当前音量值
     */
    public int getCurrentVolume() {
        return audioManager.getStreamVolume(streamType);
    }

    /**
     * 得到当前的音量百分比
     */
    public int getCurrentPercent() {
        // Integer division rounds down, so volume 2 of 15 reads back as 13%.
        return getCurrentVolume() * 100 / getMaxVolume();
    }
}
