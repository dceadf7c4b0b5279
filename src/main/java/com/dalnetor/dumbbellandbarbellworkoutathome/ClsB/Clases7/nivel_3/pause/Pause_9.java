/*
 * Runs a ten-second get-ready countdown before a giant-set exercise, showing that exercise's GIF
 * and title, then plays a whistle, speaks the exercise name and replaces the task with
 * MainActivity9. The fields isPaused, isCanceled and timeRemaining are shared by every click
 * handler, lifecycle method and timer: handlers only set the flags, and each timer tick checks
 * them and cancels its own timer, leaving timeRemaining at the last ticked value. The continue
 * button is the only path that builds a fresh timer from timeRemaining. onStop and onStart reuse
 * it by setting resumeOnStart and clicking that button programmatically. The left and right
 * buttons leave early, to MainActivity8 or MainActivity9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Two preference stores are read: the PREF_FILE store holds the subscription flags that decide
 * whether ads load, and the default store holds the "pito" whistle and "voz" voice options, both
 * treated as on when absent.
 */
public class Pause_9 extends AppCompatActivity {
    /** Google Ads bottom banner ad. */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Pause info
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; it stays 0 until
     * a tick records it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    // Para cargar archivos gif
    private GifImageView gifImageView;
    public static final String PREF_FILE= "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a device with no stored purchase state is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    @SuppressLint("CommitPrefEdits")
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m6_7);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // The GIF is loaded from the app's assets by this file name, while the title and
        // description come from string resources.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the view as bytes; an IOException
            // is caught and ignored, leaving the view without animation while the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException io) {
        }
        //Fin gif

        // Set img
        ImageView imageContar = findViewById(R.id.ejer9);
        imageContar.setImageResource(R.drawable.ic_ejercicios);
        imageContar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_07);
        LinearLayout info  = findViewById(R.id.info);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting only isPaused stops the timer at its next tick; nothing restarts it on
                // return, because onStop sees isPaused already true and does not set
                // resumeOnStart, so the user must press continue.
                isPaused = true;
                Intent instantstart = new Intent(Pause_9.this, DetailActCls.class);
                instantstart.putExtra("titulo", title);
                instantstart.putExtra("desc", desc);
                instantstart.putExtra("gif", gif);
                instantstart.putExtra("video", video);
                startActivity(instantstart);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone chooses the branch: when it is true the banner is hidden and the
        // nested biyearly and yearly checks hide it again; when it is false the ad is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView breakPreparate = findViewById(R.id.textPausa);
        breakPreparate.setText(R.string.preparate);
        // "get" the default SharedPreferences object for this app and read the option
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration of the Rest pause
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        // Contador de tiempo
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS Engine
        ttsManager.init(this);
        // duration is an int, so the product is computed as an int before widening to long; for 10
        // it is 10000.
        long millisInFuture = duration * 1000 ;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called here; the countdown stays paused until continue
                // is pressed.
                DialogInfoGiantSet dialog = new DialogInfoGiantSet(Pause_9.this);
            }
        });
        // countDownInterval 100ms
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                // The flags are checked on every tick instead of cancelling from the click
                // handlers; when either is set the timer cancels itself and timeRemaining keeps
                // the previous tick. The text shows whole seconds by integer division, so 9999 ms
                // displays 9.
                if (!isPaused && !isCanceled) {
                    //Un segundo
                    textView.setText(String.valueOf(l / 1000));
                    //Progressbar circle
                    int i = (int) (l / (duration*10L));
                    // With duration 10 the divisor is 100, so l = 10000 gives 100, l = 5000 gives
                    // 50 and l = 0 gives 0.
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both options default to true, so the whistle and the voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // Play a whistle
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                //Resetear progres bar
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from MainActivity9 does not return to this pause
                // screen.
                finishAffinity();
            }
        }.start();
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; the timer is paused here and stays paused
                // whichever dialog button is used, unless Salir ends the screen.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from finishing while the
                // user shares.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resume path reads the voice preference for this cue, and the finish
                // handler below checks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
                // Both flags must be cleared before the new timer starts, because its onTick
                // cancels itself while either is set.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked remaining time, once the old timer
                // is cancelled.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one, so a change to
                // either must be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            //Un segundo
                            textView.setText(String.valueOf(l / 1000));
                            //Progressbar circle
                            int i = (int) (l / (duration*10L));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Speak
                        if (sharedPref.getBoolean("pito", true)) {
                            // Play a whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }
                        //Resetear progres bar
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
            }
        });

        // left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // scheduling a restart while the next screen opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String text2 = ejercicio0Name;
                    ttsManager.initQueue(text2);
                }
                // Going left returns to MainActivity8; unlike onFinish this uses finish, so only
                // this activity is removed from the task.
                Intent mainIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speak
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }
                // Skipping right opens MainActivity9 at once, without the whistle that onFinish
                // plays.
                Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Cuando el estado es started
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after any trip away.
        gifImageView .startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The programmatic click goes through the continue handler, so a resume after the app
            // was hidden also speaks the continue cue when voice is on and restarts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Cuando el estado es stopped
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; if the user had paused it or left
        // through a button, it stays stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView .stopAnimation();
    }

    // Si se preciona retroceder desde Pause
    @Override
    public void onBackPressed() {
        //Abrir dialoq
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // Back never leaves directly; it opens the close dialog and pauses, and leaving happens
        // only through Salir.
        isPaused = true;
    }

    // Cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss the dialog, just like the
            // close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mClose = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that any tick arriving after this point
                    // cancels the timer instead of updating the views.
                    isCanceled = true;
                    finish();
                    // The level activity is started without clearing the task, unlike the
                    // finishAffinity call in onFinish.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // DEVICE_ID registers one device as a test device so that it receives test ads.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against a banner missing from the layout; the banner is resumed,
        // paused and destroyed even when it was hidden for subscribers.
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
