/*
 * Runs a 70-second preparation countdown before an exercise, showing its animated GIF, title and a
 * reversed progress bar, then opens the MainActivity25 screen when the time runs out. The flags
 * isPaused and isCanceled are shared by the timer callbacks, the buttons, the close dialog and the
 * lifecycle methods. Any control that sets either flag makes the running timer cancel itself on
 * its next tick, and the continue control builds a new timer from the last recorded timeRemaining.
 * onStop and onStart use resumeOnStart to halt a running countdown while the screen is hidden and
 * restart it on return. A banner ad is loaded unless a monthly subscription flag is stored, and
 * the whistle and spoken cues follow the "pito" and "voz" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {
    //region Vars
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When true, both timer versions cancel on their next tick instead of updating the display;
     * only the continue control sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen through the side arrows or the dialog's exit button, so a tick
     * that is still pending cancels and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is spoken when going back to MainActivity24, and ejercicioName is spoken when
     * moving on to MainActivity25.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first such tick
     * and is the starting length of any resumed timer.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and read once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    //endregion
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this named file, while the sound and voice switches are read from
     * the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //for Test Device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //region Subs - Preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_key) {
        // A key that was never stored reads as false, which here means not subscribed.
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        // commit() writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(pref_key, pref_value).commit();
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The previous exercise's name is kept so the left arrow can announce it.
        ejercicio0Name = getResources().getString(R.string.man_m9_5);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //region GifView
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion

        ImageView ejerImage = findViewById(R.id.ejer25);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        //region Info desc
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens a detail screen with the title, description, GIF asset name and video string as
        // extras; setting isPaused means the countdown stops at its next tick.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent gifIntent = new Intent(Pause_25.this, DetailActCls.class);
                gifIntent.putExtra("titulo", titulo);
                gifIntent.putExtra("desc", desc);
                gifIntent.putExtra("gif", gif);
                gifIntent.putExtra("video", video);
                startActivity(gifIntent);
            }
        });
        //endregion

        //region Subs: no bannerAD for subscribers, otherwise Show AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // With the monthly flag stored, the banner is hidden and no ad request is made; the nested
        // checks only repeat the same hiding. Without that flag, an ad is loaded whatever the
        // other two flags hold.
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
        //endregion

        //region Init Vars
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Both the "pito" and "voz" switches default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown lasts 70 seconds, so millisInFuture below is 70000.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //endregion

        //region set up TTS Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //endregion

        final long progressBarInterval = 100;
        // duration is an int, so duration * 1000 is computed in int arithmetic before being
        // widened to long.
        final long millisInFuture = duration * 1000;
        final int lastProgress = 0;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfo;
                dialogInfo = new DialogInfoGiantSet(Pause_25.this);
            }
        });

        //region Temporizador desde Misma Activity
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, progressBarInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the first tick after a flag is set
                // cancels it, and timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 69999 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 700, giving a percentage of the full 70 s: 70000
                    // ms gives 100, 35000 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On expiry the whistle plays, then the current exercise name is queued for
                // speech, before the next screen starts.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjer;
                    nombreEjer = ejercicioName;
                    ttsManager.initQueue(nombreEjer);
                }
                progressBar.setProgress(lastProgress);
                Intent gifIntent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(gifIntent);
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities beneath this one in the task, so
                // back navigation from MainActivity25 does not return here.
                finishAffinity();
            }
        }.start();
        //endregion

        //region Boton continuar con preparacion
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        // Announces the resume phrase first. The same handler is triggered
                        // programmatically by onStart, so returning to the screen also speaks it.
                        if (sharedPref.getBoolean("voz", true)) {
                            String reanudar = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(reanudar);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        final long progressBarInterval = 100;
                        // Restarts from the last recorded tick. For example, pausing at 42000 ms
                        // resumes a 42 s timer, whose first progress value is 42000 / 700 = 60.
                        final long millisInFuture = timeRemaining;
                        final int lastProgress = 0;

                        // Cancels any running timer first, so pressing continue during a countdown
                        // does not leave two timers ticking.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer
                                (millisInFuture, progressBarInterval) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The divisor stays based on the full 70 s, so the bar keeps
                                    // its position on a resumed run instead of restarting at 100.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String nombreEjer;
                                    nombreEjer = ejercicioName;
                                    ttsManager.initQueue(nombreEjer);
                                }
                                progressBar.setProgress(lastProgress);
                                Intent gifIntent = new Intent(Pause_25.this, MainActivity25.class);
                                startActivity(gifIntent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Only the flag changes here; the running timer ends itself on its next
                        // tick.
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String pausar = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pausar);
                        }
                    }
                });
        //endregion

        //region Boton cerrar dialog
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Constructing the helper shows the dialog; the countdown stays halted
                        // while it is open.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_25.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });
        //endregion

        //region Boton Share - App Desc
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The plain-text body is the app's fixed store link, handed to the system
                        // chooser.
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                });
        //endregion

        //region listeners izqd & derecha -> next  & Back exercise
        ((ImageView) findViewById(R.id.left)).setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both flags are set so any tick that is still pending cancels, and onStop
                        // will not arm a resume after this screen is finished.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjer;
                            nombreEjer = ejercicio0Name;
                            ttsManager.initQueue(nombreEjer);
                        }
                        Intent gifIntent = new Intent(Pause_25.this, MainActivity24.class);
                        startActivity(gifIntent);
                        overridePendingTransition(0, 0);
                        // Unlike expiry, the arrows use finish(), which closes only this activity.
                        finish();
                    }
                });

        ((ImageView) findViewById(R.id.right)).setOnClickListener
                (new View.OnClickListener() {
                    public void onClick(View v) {
                        // Skips the remaining countdown and goes straight to the same next screen
                        // that expiry would open.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjer;
                            nombreEjer = ejercicioName;
                            ttsManager.initQueue(nombreEjer);
                        }
                        Intent gifIntent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(gifIntent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        //endregion
    }

    //region Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates even if the countdown is
        // still paused.
        gifImageView.startAnimation();
        // Taking the flag before the click makes the automatic resume happen once per stop and
        // start.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears the flags and builds a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that was actually running is stopped and marked for resume; a user
        // pause stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    //endregion

    //region Cancelar dialog con boton back <- y Cerrar dialog
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back opens the close dialog instead of leaving
        // the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //endregion

    //region SetUpBottomBanner()
    private void setUpBottomBanner() {
        // The request is tagged with the DEVICE_ID constant through addTestDevice before it is
        // loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no change on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //endregion

    //region Resumed - Paused - Destroyed
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate and is null only if the layout has no view with
        // that id.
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
    //endregion

    //region Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable, untitled dialog with a transparent window background.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // continue control is used.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finishing keeps any pending tick from updating the
                    // display and keeps onStop from arming a resume.
                    isCanceled = true;
                    finish();
                    // The exit goes to Clase13ActivityEntreno6 rather than back to the previous
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // show() is called in the constructor, so each new DialogCerrarRutina displays a fresh
            // dialog.
            dialog.show();
        }
    }
    //endregion
}
