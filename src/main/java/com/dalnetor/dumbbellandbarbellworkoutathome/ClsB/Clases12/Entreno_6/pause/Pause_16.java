/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, its
 * animated GIF, a seconds label and a progress bar that empties as time passes. The pause,
 * continue, info, share, close, previous and next controls all work through two shared flags,
 * isPaused and isCanceled: setting either one makes the running timer cancel itself on its next
 * tick. Continue builds a new timer from timeRemaining, the value recorded by the last running
 * tick. When a timer finishes it may whistle and speak the exercise name, then opens
 * MainActivity16 and closes the task's activities. onStop and onStart suspend and resume the
 * countdown through resumeOnStart, and the bottom banner ad is hidden when a stored subscription
 * flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity{


    /**
     * Pause length in seconds, set once in onCreate; the timers use it both as the total time and
     * as the divisor for progress.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when the key is missing.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    //TEXT TO SPEECH
    private TTSManager ttsManager = null;

    //GIF BUILD
    private GifImageView gifImageView;

    /**
     * Both flags are only checked inside onTick, so setting them stops the timer on its next tick
     * (at most about 100 ms later), not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // To track whether the countdown timer has been canceled

    /**
     * Written only by ticks that ran while neither flag was set, so it holds the milliseconds left
     * when the countdown was last active.
     */
    private long timeRemaining = 0; // Track the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled from string resources in onCreate and used as the spoken text and as extras for the
     * detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //DISABLE NO ADS IN SHARE PREFERENCE
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own file, PREF_FILE, opened in private mode (0), apart
        // from the default preferences in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so a user with no stored flag is treated as not subscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously and returns only once the value is stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m3_18);
        ejercicioName = this.getResources().getString(R.string.man_m3_18);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioVideo = "T7TWaIo9Oxs";

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened the
        // exception is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //COLOR EJERCICIOS
        ImageView iconEjercicio = findViewById(R.id.ejer16);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //CAMBIAR ICON AC FRAMELAYOUT
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // These locals are effectively final copies, which lets the anonymous listener below
        // capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //DETAILS INFO PAGE
        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick, and the
                // countdown stays stopped until the continuar view is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //ADMOB BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //DISABLE NO ADS IN SHARE PREFERENCE
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            //DISABLE NO ADS IN SHARE PREFERENCE
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            //DISABLE NO ADS IN SHARE PREFERENCE
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }
        //ADMOB BOTTOM

        TextView Info = (TextView) this.findViewById(R.id.textPausa);
        Info.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String temp = "60";
        // The value is fixed at "60", so duration is 60 and totalTime below is 60 000 ms.
        duration = Integer.parseInt(temp);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so its fill shrinks toward the opposite end as the countdown
        // runs.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long; with 60 s it is 60 000 ms, well within int range.
        long totalTime = duration * 1000;
        ImageView imageViewInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                new DialogInfoClase9Entreno13(Pause_16.this);
            }
        });
        // Ticks every 100 ms; the timer object is stored so onStop and the continue handler can
        // cancel it.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 59 999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a percentage of the pause: divisor 60 × 10 = 600, so 60 000 ms gives
                    // 100, 30 000 ms gives 50 and anything under 600 ms gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer if isPaused is true or isCanceled is true
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and spoken exercise name are each optional, controlled by the default
                // preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    // Pito
                    SoundPool.playWhistle(getApplicationContext()); //Activa sonido pito
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Voz
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, so the back button cannot return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView imageViewClose = (ImageView) this.findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created and shown before the flag is set; both happen in the same
                // click, before any later tick can run.
                new DialogCerrarRutina(Pause_16.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ImageView imageViewShare = (ImageView) this.findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
            // Pauses the countdown and the GIF, then shares a plain-text store listing through a
            // chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewContinuar = (ImageView) this.findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags before building the new timer, otherwise
                // the new timer would cancel itself on its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    // Voz
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag


                // Starts a fresh timer from the last recorded tick, after cancelling the earlier
                // timer.
                long millisUntilFinished = timeRemaining; // Use the remaining time

                // Cancels any earlier timer, so two timers never update the label and the bar at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining instead of the full duration, so a pause taken with 42
                // 300 ms left resumes at 42 300 ms; progress is still measured against the full 60
                // s.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown timer if isPaused is true or isCanceled is true
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            // Pito
                            SoundPool.playWhistle(getApplicationContext()); //Activa sonido pito
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pauses without cancelling directly: the flag stops the timer on its next tick, and
        // timeRemaining keeps the value for continuar.
        ImageView imageViewPausa = (ImageView) this.findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Voz
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewLeft = (ImageView) this.findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick that still fires cancel the timer instead of
                // updating the label or finishing.
                isPaused = true; // Stop the countdown timer
                isCanceled = true; // Set the isCanceled flag to true to cancel the countdown timer

                if (sharedPref.getBoolean("voz", true)){
                    // Voz
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Navigate to the previous exercise
                Intent next = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(next);
                overridePendingTransition(0,0);
                // Only finish() here, unlike the timer's finishAffinity(), so other activities in
                // the task stay open.
                finish();
            }
        });

        ImageView imageViewRight = (ImageView) this.findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to MainActivity16 at once, the same screen the countdown opens on
                // finishing, but without the whistle.
                isPaused = true; // Stop the countdown timer
                isCanceled = true; // Set the isCanceled flag to true to cancel the countdown timer

                if (sharedPref.getBoolean("voz", true)){
                    // Voz
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Navigate to the next activity
                Intent next = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start, when onCreate has already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which also speaks its resume text when voice
            // is enabled and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the activity directly; it opens the close
        // dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_16.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }
    //DIALOGO
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless dialog with a transparent background; the dialog can be
         * cancelled by touching outside it or pressing back.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirBtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarBtn = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown resumes only when the
                    // continuar view is tapped.
                    dialog.dismiss();
                }
            });

            salirBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops any later tick from finishing, then closes this screen and opens
                    // Clase12ActivityEntreno6.
                    isCanceled = true; // Set the isCanceled flag to true to cancel the countdown timer
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));
                }
            });

            continuarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //ADMOB BOTTOM
    /**
     * LOAD BOTTOM BANNER
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner(){
        // Requests an ad with a registered test device; the listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even when hidden, so ad pause, resume and destroy are
        // forwarded in every case.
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
    //ADMOB BOTTOM


}
