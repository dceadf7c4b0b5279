/*
 * Runs a 60-second countdown screen that shows one exercise's looping animation and title, then
 * whistles, speaks the exercise name and moves on to MainActivity9 when time runs out. The shared
 * flags isPaused and isCanceled drive the timer: any button that pauses, leaves or opens another
 * screen sets one of them, and the running timer cancels itself on its next tick, while
 * timeRemaining keeps the last value shown. The continue button builds a new timer from
 * timeRemaining. onStop and onStart reuse that same button to suspend and resume the countdown
 * when the screen leaves and returns to the foreground. A bottom ad banner is loaded unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {


    /**
     * Default preferences, where the keys "pito" and "voz" switch the whistle and the spoken text;
     * both are read with a default of true, so they are on until saved as false.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause, info, share, close and navigation action; a running timer checks it on
     * each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer still ticking stops without updating views of a
     * finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; stays 0 until the first tick and
     * is the start value for the next resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every resume, so it always refers to the latest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Holds the same resource as ejercicioName; it is spoken by the back arrow before opening
     * MainActivity8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /*
            -----------------------banner_bottom---------------------
            AdView mBottomBanner
        */
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*
        -------------------- INICIO pref where subscribe items details are stored::-----------------------------------
         */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private access to the PREF_FILE store, which keeps the subscription flags apart
     * from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product_key) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(product_key, false);
    }

    /**
     * commit() writes synchronously, so the flag can be read back right after this returns.
     */
    public void saveSubscribeItemValueToPref(String product_key, boolean value) {

        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(product_key, value).commit();

    }

    /**
     * The constructor builds and shows the confirmation dialog at once; callers keep no reference
     * and set isPaused themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss it, just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking canceled before finishing makes the running timer cancel on its next
                    // tick instead of firing onFinish and opening MainActivity9 over the routine
                    // screen.
                    isCanceled = true;
                    finish();
                    Intent intent2 = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(intent2);
                }
            });

            // Only dismisses; isPaused stays true, so the countdown remains stopped until the
            // screen's own continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity and resets the countdown to
        // the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m1_5);

        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);

        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";

        TextView ejercicioNama = findViewById(R.id.titulo);
        ejercicioNama.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; if the asset
        // cannot be opened the view is left without an animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageev1 = findViewById(R.id.image);
        imageev1.setImageResource(R.drawable.clases_b_09);

        //---------------------paso parametros---------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //---------------------paso parametros---------------------


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses first; the extras use the keys "titulo", "desc", "gif"
        // and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent_info = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this, DetailActCls.class);
                intent_info.putExtra("titulo", titulo);
                intent_info.putExtra("desc", desc);
                intent_info.putExtra("gif", gif);
                intent_info.putExtra("video", video);
                startActivity(intent_info);
            }
        });

        /*
        -------------------- INICIO Check user has been subscribed-----------------------------------
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // biyearly and yearly checks set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            /*
            User has subscribed this item, then hide banner
            */
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                /*
                User has subscribed this item, then hide banner
                */
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    /*
                    User has subscribed this item, then hide banner
                    */
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {
            setUpBottomBanner();
        }
        /*
        -------------------- FIN Check user has been subscribed-----------------------------------
         */

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, so duration2 below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn makes the fill shrink from the opposite end as progress
        // drops.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration2 = duration * 1000;

        ImageView onBtnClick = (ImageView) findViewById(R.id.buttonInfoClases);
        onBtnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 alerta = new DialogInfoClase9Entreno1(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this);
            }
        });

        // Ticks every 100 ms. The text shows whole seconds rounded down, so 59999 ms displays
        // "59".
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 ms is one percent of the full run: with 60 s, 60000/600 gives
                    // 100, 30000 gives 50, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly; this tick stops it, so timeRemaining
                    // keeps the value from the last tick before the pause.
                    cancel();
                }
            }

            public void onFinish() {
                // On completion the whistle and the voice are each gated by their own preference,
                // then the bar is zeroed before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                progressBar.setProgress(0);

                Intent intent4 = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this, MainActivity9.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity9 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first; the pause then takes effect at the timer's next tick.
                DialogCerrarRutina alerta = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartirApp = findViewById(R.id.buttonShare);
        compartirApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes the countdown; onStart also triggers it through performClick after the screen
        // returns from the background.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, this is 0 and the new timer starts from zero.
                long milliSecondsLeft = timeRemaining;
                // Resuming starts a fresh timer from the saved timeRemaining. The earlier one is
                // cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliSecondsLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full duration, not the
                            // resumed length, so resuming at 30000 ms starts the bar at 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        // Same completion path as the first timer: whistle, voice, reset bar and
                        // move on to MainActivity9.
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and announces the pause; the current timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
            }
        });

        ImageView antetior = (ImageView) findViewById(R.id.left);
        antetior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer before switching to MainActivity8;
                // finish() removes this screen so it is not kept in the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = ejercicio0Name;
                    ttsManager.initQueue(stop);
                }
                Intent intent2 = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this, MainActivity8.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguente = (ImageView) findViewById(R.id.right);
        siguente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens MainActivity9 at once, speaking the
                // exercise name as the timer's own finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = ejercicioName;
                    ttsManager.initQueue(stop);
                }
                Intent intent2 = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this, MainActivity9.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its resume logic, including the spoken resume
            // phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, not at the next tick, stops the timer at once while the screen is
            // not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the close dialog and pauses instead of leaving the
        // screen.
        DialogCerrarRutina alerta = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device before loading; the
        // listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers the case where onCreate did not assign the banner; the ad view is
        // resumed, paused and destroyed along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
