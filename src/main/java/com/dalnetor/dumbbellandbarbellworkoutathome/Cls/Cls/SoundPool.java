package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Plays the whistle (res/raw/whistle) at the end of an exercise or a pause.
 */
public class SoundPool {

    public static void playWhistle(Context context) {
        // Without a usable sound (create() gives null or fails), nothing plays.
        MediaPlayer mediaPlayer;
        try {
            mediaPlayer = MediaPlayer.create(context, R.raw.whistle);
        } catch (RuntimeException e) {
            mediaPlayer = null;
        }
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
