/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, an animated
 * GIF from assets and a progress bar, then opens MainActivity3 when the time runs out. The
 * countdown is a CountDownTimer that the click handlers stop indirectly by setting the shared
 * isPaused and isCanceled flags, which each tick checks. The continue button restarts it from
 * timeRemaining, the value saved by the last tick. onStop and onStart use resumeOnStart to suspend
 * a running countdown and restart it through that same button. Whistle and voice cues depend on
 * the "pito" and "voz" default preferences, and subscription flags decide whether a banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; the progress formula also divides by it, so every timer created here
     * scales the bar against this value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that should stop the countdown; the running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (previous, next, exit), so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button builds its new
     * timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is what the previous button speaks; ejercicioName is the title, the text
     * passed to the detail screen and the text spoken on finish or next.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key ) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a device with no stored purchase counts as not
        // subscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Loaded from the same string resource as ejercicioName below, so previous and next both
        // announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifStream;
        try {
            // The whole asset is read into memory before being handed to the view; if opening or
            // reading fails, the exception is swallowed and the screen carries on with no
            // animation.
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Final copies for the anonymous listener to capture; they keep the values the fields held
        // at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout LN_vid = findViewById(R.id.info);
        LN_vid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart, so on return the countdown stays stopped until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides between hiding the banner and loading an ad; the
        // biyearly and yearly checks run only inside that branch and set the same GONE state.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        TextView T_pause = findViewById(R.id.textPausa);
        T_pause.setText(R.string.preparate);

        // Default preferences, separate from PREF_FILE; "pito" and "voz" are read from here with a
        // default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String restSecondsStr = "60";
        // Yields 60 seconds.
        duration = Integer.parseInt(restSecondsStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the product is computed in int and then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Mostrar el dialogo de informacion de la clase
        ImageView I_info = findViewById(R.id.buttonInfoClases);
        I_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so no reference is kept; the
                // countdown stays paused after it closes.
                new DialogInfoClase9Entreno9(Pause_3.this);
            }
        });

        // The timer stops itself on the first tick after isPaused or isCanceled is set, so a
        // pause takes effect within 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds rounded down, e.g. 59900 ms displays "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50 and
                    // the bar falls to 0 by the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on active ticks, so after a pause it keeps the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // reproducir el silbato
                boolean enableWhistle = sharedPref.getBoolean("pito", true);
                if (enableWhistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean enableTTS = sharedPref.getBoolean("voz", true);
                if (enableTTS) {
                    String tts = ejercicioName;
                    // Announces the exercise about to start, after the whistle if both are
                    // enabled.
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes every activity in this task with the same affinity, not just this one,
                // before MainActivity3 takes over.
                finishAffinity();
            }
        }.start();

        ImageView I_detener = findViewById(R.id.buttonClose);
        I_detener.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pauses while the confirmation dialog is open; dismissing it leaves the countdown
                // stopped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView I_share = findViewById(R.id.buttonShare);
        I_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView I_play = findViewById(R.id.continuar);
        I_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also reached through performClick from onStart, so the "resume" phrase is spoken
                // after returning from the background as well.
                boolean enableTTS = sharedPref.getBoolean("voz", true);
                if (enableTTS) {
                    final String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared first, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never update the bar or both fire
                    // onFinish.
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar continues
                // where it stopped: resuming with 30000 ms left starts at 50.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Ends the same way as the first timer, whistle included.
                    public void onFinish() {
                        boolean enableWhistle = sharedPref.getBoolean("pito", true);
                        if (enableWhistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView I_pause = findViewById(R.id.pausa);
        I_pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, after
                // which timeRemaining holds the resume point.
                isPaused = true;
                boolean enableTTS = sharedPref.getBoolean("voz", true);
                if (enableTTS) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView I_prev = findViewById(R.id.left);
        I_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this activity is closing.
                isCanceled = true;
                boolean enableTTS = sharedPref.getBoolean("voz", true);
                if (enableTTS) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike onFinish, which uses finishAffinity.
                finish();

            }
        });

        ImageView I_Next = findViewById(R.id.right);
        I_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                boolean enableTTS = sharedPref.getBoolean("voz", true);
                if (enableTTS) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Start playing the GIF animation
        gifImageView.startAnimation();
        // Runs on every start, including the first; the flag is false then, so the initial timer
        // is not started twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; one the user paused stays paused
        // when they come back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick runs after the activity
            // is stopped.
            countDownTimer.cancel();
        }
        // Stop playing the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks through the same dialog as
        // the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; building an instance shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the two dismiss
            // controls.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCerrarDialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled so any tick still pending stops it and onStop
                    // leaves resumeOnStart unset.
                    isCanceled = true;
                    // This activity is finished and Clase9ActivityEntreno9 is opened in its place.
                    finish();
                    final Intent i = new Intent(getApplicationContext(),
                            Clase9ActivityEntreno9.class);
                    startActivity(i);
                }
            });

            // Closes the dialog only; the countdown stays paused until the continue button is
            // pressed.
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //------------------------------------------------------------------------------------------------
    //  Ads
    //------------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // Registers this device as a test device.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The listener is attached after the load request, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The field is set in onCreate whether or not an ad loads, so a hidden banner still gets
        // these lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
