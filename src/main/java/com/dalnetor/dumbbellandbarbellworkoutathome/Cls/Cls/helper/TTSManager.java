package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Speaks the workout prompts. Texts given before the engine is ready are dropped.
 */
public class TTSManager {

    private TextToSpeech mTts = null;

    private boolean isLoaded = false;

    public void init(Context context) {
        mTts = new TextToSpeech(context.getApplicationContext(), onInitListener);
    }

    private TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // The engine speaks in the device's language.
            if (status == TextToSpeech.SUCCESS) {
                isLoaded = true;
            }
        }
    };

    public void initQueue(String text) {
        if (!isLoaded || mTts == null) {
            return;
        }
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
