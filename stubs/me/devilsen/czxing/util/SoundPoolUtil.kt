// Stand-in for czxing's SoundPoolUtil: plays the scan beep through Android's SoundPool.
package me.devilsen.czxing.util

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class SoundPoolUtil {
    private var soundPool: SoundPool? = null
    private var soundId = 0

    fun load(context: Context, resId: Int) {
        soundPool = SoundPool.Builder().setMaxStreams(1)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
            .build()
        soundId = soundPool!!.load(context, resId, 1)
    }

    fun play() {
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool?.release()
        soundPool = null
    }
}
