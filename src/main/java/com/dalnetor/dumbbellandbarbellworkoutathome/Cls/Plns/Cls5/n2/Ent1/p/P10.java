/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title and GIF, counts 40
 * seconds down on a label and a progress bar, then whistles, speaks the exercise name and moves on
 * to M10. The countdown is a CountDownTimer whose tick callback reads the shared isPaused and
 * isCanceled flags and cancels itself when either is set, while timeRemaining records the last
 * tick so the continue button can start a fresh timer from that point. Pause, info, share, close
 * and back set isPaused; the left and right arrows also set isCanceled and jump to M9 or M10.
 * onStop and onStart use resumeOnStart to halt a running countdown when the screen goes out of
 * view and resume it on return. Subscription flags in the MyPrfDB preferences decide whether the
 * banner loads and whether the interstitial is shown when the routine is quit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Passed as the test device id with every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that store the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * These four describe the current exercise and are set in onCreate. They are also handed to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise. The left arrow speaks it when it goes back to M9.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also scales the progress value computed on each tick.
     */
    private int duration;
    /**
     * Any action that should halt the countdown sets this flag. The running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this exercise, by the arrows or by quitting the routine. Like
     * isPaused, it stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, and the value that continue restarts from. It stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this when it interrupts a running countdown, and onStart reads it and clears it
     * to resume.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a device with no saved flags counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);

    }

    /**
     * commit writes synchronously. Its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String value, boolean isBought) {
        getPreferenceEditObject().putBoolean(value, isBought).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the list dialog opens makes the timer cancel itself on its next
                // tick. Closing the dialog does not resume it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(P10.this);
            }
        });

        // Previous exercise name, spoken only by the left arrow. The z32 and z64 names here match
        // rows 9 and 10 of the info dialog.
        ejercicio0Name = getResources().getString(R.string.z32);


        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name, used both for the GIF loaded below and for the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored. The GIF view stays empty and the rest of the
        // screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN keeps the icon's shape and paints it entirely in the red colour.
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_05);


        /**
         * Variables para pasar a la ventana de descripcion de ejercicio
         */

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the countdown first. The final copies above carry the
        // exercise data into the extras titulo, desc, gif and video.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // The three subscription keys are checked in turn. Any true one hides the banner without
        // loading an ad, and a banner request is made only when all three are false.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //If Subscribed hide ad view
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView etiqueta0 = (TextView) findViewById(R.id.textPausa);
        etiqueta0.setText(R.string.preparate);



        // The whistle (pito) and voice (voz) switches come from the default preferences, and both
        // default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so milisegundos below is 40 * 1000 = 40000 and the timer is asked to tick
        // every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation draws the bar flipped.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // TTS is set up before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        long countDownInterval = 100;
        long milisegundos = duration * 1000;

        countDownTimer = new CountDownTimer(milisegundos, countDownInterval) {


            public void onTick(long millisUntilFinished) {

                // A set pause or cancel flag makes the timer call its own cancel from inside the
                // callback. The label, the bar and timeRemaining then keep their last values for
                // continue.
                if (!isPaused) {
                    if (!isCanceled) {

                        // Integer division truncates, so 12750 ms shows as 12.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // duration * 10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                        // ms gives 0; the value falls from 100 to 0 over the exercise.
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            }


            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }

                // Clears the bar before the screen is left.
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // finished exercises do not stay stacked behind M10.
                finishAffinity();

            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the quit confirmation and pauses. If the user dismisses it, the countdown
                // stays paused until continue is pressed.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses while the system share chooser is up. A fixed plain-text message is sent.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_to_speak);
                }

                // Clearing both flags lets the new timer's ticks update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 100;
                long milisegundos = timeRemaining;

                // The earlier timer is canceled before a new one replaces it, so the old one stops
                // updating the label. The new timer starts from timeRemaining; with the same
                // duration scale, 20000 ms left resumes the bar at 50.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int i = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        } else {
                            cancel();
                        }
                    }

                    // This is the same end-of-exercise path as the first timer: whistle, spoken
                    // name, then M10 with the task cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text_to_speak = ejercicioName;
                            ttsManager.initQueue(text_to_speak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_to_speak);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = ejercicio0Name;
                    ttsManager.initQueue(text_to_speak);
                }


                // finish closes only this screen, unlike onFinish, which clears the task with
                // finishAffinity.
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes to the same M10 the timer reaches when it finishes, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


// *** *** *** ADS INTERSTITIAL *** *** ***
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show call has a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts when the screen is created, so an ad has time to arrive before the
        // user quits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first. The GIF restarts even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button, so the timer is rebuilt from
            // timeRemaining exactly as a tap would do it, including the spoken prompt when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and flagged for resume. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * An inner class, so its buttons can end the activity, read the subscription flags and show
     * the enclosing screen's interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir leaves the routine. buttonVolver is bound to view buttonContinuar and
            // only dismisses.
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonVolver = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /**
             * CERRAR EJERCICIO EN CUALQUIER MOMENTO
             */

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears this task's activities, then starts C5N2E1.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));


                    //If Subscribed hide ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                        //Not subscribed, then show ad
                    } else {
                        // Reached only when none of the three subscription flags is true.
                        mInterstitialAd.show();
                    }

                    // Set after the quit so that any tick still arriving cancels the timer.
                    isCanceled = true;


                }
            });

            buttonVolver.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly. Like the close icon, it opens the quit confirmation and
        // pauses.
        new DialogCerrarRutina(P10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a banner request that includes the test device id and loads it into the bottom
     * AdView.
     */
    private void setUpBottomBanner() {
        //Set-up ad units and their corresponding listeners.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed, paused and destroyed with it,
        // even when it was hidden for subscribers.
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


    // load InterstitialAd
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device id and starts loading it into the
        // shared interstitial.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }

}
