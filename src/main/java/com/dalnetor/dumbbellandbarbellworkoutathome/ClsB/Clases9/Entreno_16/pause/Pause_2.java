/*
 * Runs a 60-second rest screen before the next exercise. It shows an animated GIF from assets and
 * a countdown with text and a progress bar, plus buttons to pause, resume, skip forward or back,
 * share, open details or quit. Each tick stores timeRemaining, and every pausing action only sets
 * isPaused, so the running timer cancels itself on its next tick; continuar later builds a new
 * timer from timeRemaining. When a countdown finishes, the "pito" and "voz" preferences decide on
 * a whistle and a spoken exercise name, then MainActivity2 opens and finishAffinity closes this
 * screen. onStop and onStart pause and auto-resume a running countdown through resumeOnStart, and
 * ads load unless the monthlyId flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * atras speaks ejercicio0Name, while the finish path and siguiente speak ejercicioName;
     * onCreate fills both from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Stopped whenever the countdown is paused and restarted by continuar and onStart, so the
     * animation follows the timer state.
     */
    private GifImageView gifImageView;

    /**
     * Opens PREF_FILE in mode 0 (private); this store holds the subscription flags keyed by the
     * SubsActivity ids, separate from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no saved subscription is
     * treated as unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    // AdMob test device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // adMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * isPaused makes the next onTick cancel the timer; isCanceled also marks that the screen is
     * being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused leaves this false and waits for continuar.
     */
    private boolean resumeOnStart = false;

    /**
     * Rest length in seconds; progress divides milliseconds by duration * 10, so the full length
     * maps to 100 and zero maps to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Assign id to GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory; on an IOException the view simply stays without
        // animation and the countdown still runs.
        try {
            // setBytes() expects a byte[].
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView cabecera = (ImageView) findViewById(R.id.image);
        cabecera.setImageResource(R.drawable.clases_b_09);

        // Opens DetailActCls with the title, description, GIF file name and video id as extras.
        // Because isPaused is already true when onStop runs, resumeOnStart stays false and the
        // user must press continuar after returning.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome: when true the banner is hidden, otherwise
        // it is loaded; the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscription is active
            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // subscription is active
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // subscription is active
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds of rest, giving durationMillis = 60 * 1000 = 60000 below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialised here, before any handler or timer can call initQueue on
        // it.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        long durationMillis = duration * 1000;


        // Shows the info dialog and pauses the countdown in the same way the info row does.
        ImageView dialogo = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 dialogInfoClase = new DialogInfoClase9Entreno4(Pause_2.this);
            }
        });

        // Ticks every 100 ms. With 45300 ms left, the timer text reads "45" (integer division) and
        // progress is 45300 / 600 = 75.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // A paused timer stops itself here.
                // timeRemaining keeps the last tick's value, so a resume can lose up to one 100 ms
                // interval.
                if (isPaused || isCanceled) {
                    // Stop the countdown when the user paused or canceled it
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }


            }

            // Runs the end-of-rest sequence: whistle and spoken name if their preferences are
            // unset or true, bar set to 0, then MainActivity2 opens with no transition animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity2 does not return to this rest screen.
                finishAffinity();


            }
        }.start();

        // Shows the quit dialog and freezes the countdown while it is open.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sends the app's store link as plain text through a chooser; the countdown pauses, so it
        // stays stopped after the share returns.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Resumes the rest countdown. It cancels any previous timer first so that two timers never
        // tick together, and it clears both flags so the new timer's ticks are not cancelled at
        // once. Example: paused with 32400 ms left, the new timer starts at 32400, showing "32"
        // and progress 54.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {


                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local value shadows the one from onCreate; the new timer covers only the
                // remaining time, while progress still scales against the full duration.
                long durationMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            // Stop the countdown when the user paused or canceled it
                            cancel();
                        } else {
                            //Convert milliseconds to seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-rest sequence as the first timer: whistle, spoken name, bar
                    // reset, MainActivity2, then finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);

                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });

        // Only sets the flag, so the timer stops at its next tick, up to 100 ms later, and keeps
        // the value from the last unpaused tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags stops the timer and keeps onStop from arming a resume. The screen
        // then returns to MainActivity1, and finish closes only this activity.
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the break and goes straight to MainActivity2, stopping the timer the
        // same way atras does.
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                Intent next = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The listener requests a new ad after each one is closed, so an interstitial can be
        // loaded for the next show() call.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(
                new AdListener() {

                    public void onAdClosed() {

                        requestNewInterstitial();

                    }
                });

        requestNewInterstitial();


    }

    /**
     * The GIF restarts here, and a countdown onStop paused resumes. One the user paused stays
     * paused until continuar.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continuar path exactly, including its
            // spoken cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops the GIF while the screen is hidden, and pauses a running countdown until onStart.
     */
    protected void onStop() {
        super.onStop();
        // A countdown is treated as running only if neither flag is set; a user pause or a screen
        // exit already set one, so no auto-resume is scheduled for them.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // action on back pressed
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the quit dialog and pauses, and
        // leaving happens only through buttonSalir.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance creates and shows the dialog; the object itself is not kept. The close
     * and continue buttons only dismiss it, so the countdown stays paused until continuar is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();


                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout screen before finish() so that it takes this screen's
                    // place.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    // As with the banner, only the monthlyId flag matters; when it is false, the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // no subscription: show the interstitial
                        mInterstitialAd.show();
                    }

                    // Marks the exit so that onStop, which runs as the activity finishes, does not
                    // arm a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // addTestDevice registers DEVICE_ID with the request so that device receives test ads; the
        // banner uses the same request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading and closing the banner trigger no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // AdMob
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's onPause and onResume; each of these
        // lifecycle methods checks for null before calling the AdView.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
