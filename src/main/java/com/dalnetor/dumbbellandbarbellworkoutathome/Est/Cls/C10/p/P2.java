/*
 * Runs a countdown screen for one exercise. It shows the exercise title and a GIF loaded from
 * assets, then counts down 30 seconds with a text readout and a progress bar. When the countdown
 * ends it optionally whistles and speaks, then moves on to M2. The pause, continue, skip and close
 * controls share the isPaused, isCanceled and timeRemaining fields with the running timer's
 * onTick, which cancels itself once either flag is set. Continue builds a fresh timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to pause and later resume through that same
 * continue handler. Banner and interstitial ads are loaded only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Bottom banner ad, assigned in onCreate; it is only loaded when the monthly subscription flag
     * is false, and the lifecycle overrides forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Interstitial shown when the user leaves through the close dialog without a monthly
     * subscription; it is reloaded after every close.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the sound and voice settings.
     */
    public static final String PREF_FILE="MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and every lookup reopens the file through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // DETALLE DEL EJERCICIO
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Texts and asset names for the current exercise; ejercicioName is also spoken when the timer
     * ends or the user skips forward, while ejercicio0Name is spoken only when the user goes back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    // TIMER VARIABLES
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress calculation, so changing it keeps
     * the bar in the 0..100 range.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * isPaused stops the running timer at its next tick but can be cleared by continue, while
     * isCanceled marks a deliberate exit so onStop will not schedule a resume.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, which is the point that continue restarts from.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    /**
     * Builds the whole screen: it fills the exercise details, hides the unused markers, wires
     * every button, starts the first countdown and preloads the interstitial, so the timer is
     * already running when this method returns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DETALLES DEL EJERICIO
        ejercicio0Name = getResources().getString(R.string.est_04);
        ejercicioName = getResources().getString(R.string.est_05);
        ejercicioDesc = getResources().getString(R.string.Desc_est_05);
        // Asset file name, read from the assets folder below and passed unchanged to the detail
        // screen.
        ejercicioGif = "est_05.gif";
        ejercicioVideo = "ovXTARl9d9w";

        // REPETICIONES Y EJERICIOS
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // Only markers ejer8 to ejer15 are hidden here, which leaves the lower-numbered markers as
        // the layout defines them.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // GIF DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be opened the exception is swallowed and the screen shows no animation.
        try {
            InputStream inputStream =getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_10);


        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // -- INFORMACION DEL EJERCICIO
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown; because isPaused is already true when
                // onStop runs, no resume is scheduled, and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent a = new Intent(P2.this, DetailActCls.class);

                a.putExtra("titulo", title);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);

                startActivity(a);
            }
        });


        // SUBSCRIPTIONS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; the nested checks only set the
        // same GONE visibility again.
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


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);


        // TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30 seconds.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Init TTS Manager
        ttsManager = new TTSManager();
        // Speech output used by the finish, continue, pause and skip actions; each checks the
        // "voz" preference, which defaults to true.
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, which is well within int range before it is widened to long.
        long millisLong = duration * 1000;

        // Ticks every 100 ms; this first timer and the one built by continue have the same tick
        // logic, so any change must be made in both.
        countDownTimer = new CountDownTimer(millisLong, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing takes effect at the next tick, up to 100 ms later, and timeRemaining
                // then keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29999 ms shows "29" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);

                    // Divides by duration * 10 = 300, so 30000 ms gives 100, 15000 ms gives 50 and
                    // 0 gives 0, which is a percentage of the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice both default to on when the preference has never been set.
            public void onFinish() {
                // TIMER END

                // SONIDO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                Intent a = new Intent(P2.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those beneath it in the task
                // that share its affinity, so back from M2 does not return here.
                finishAffinity();
            }
        }.start();



        // -- BOTON "X" CERRAR
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor; the countdown stays paused
                // whether the user exits or dismisses it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -- BOTON COMPARTIR
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way the info button does, so it does not
                // resume automatically after the chooser closes.
                isPaused = true;

                Intent a = new Intent(android.content.Intent.ACTION_SEND);
                a.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                a.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(a, "Share with"));
            }
        });


        // -- BOTON "CONTINUAR"
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Also runs when onStart triggers this handler through performClick, so an
                    // automatic resume speaks the continue phrase too.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared first, otherwise the new timer would cancel itself on
                // its first tick.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last tick, for example 12400 ms if the user paused 17.6
                // seconds in, so the bar continues from 41 rather than 100.
                long millisLong = timeRemaining;

                // Cancels any previous timer so that two timers never update the view and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisLong, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end sequence as the first timer: whistle, speech, an empty bar and then
                    // M2.
                    public void onFinish() {
                        // VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent a = new Intent(P2.this, M2.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // -- BOTON PAUSA
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer sees it on its next tick and cancels itself
                // while keeping timeRemaining for continue.
                isPaused = true;
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // -- BOTON IZQUIERDA
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops the timer and keeps onStop from scheduling a
                // resume while this activity closes.
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent a=new Intent(P2.this,M1.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // -- BOTON DERECHA
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skipping forward opens the same M2 screen as a finished countdown, but plain
                // finish() leaves the activities below in place.
                Intent a=new Intent(P2.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad after each close, and the call at the end of onCreate
        // preloads the first one so the exit dialog can show it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left as it is, so returning from the
        // detail or share screens keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it pauses the countdown and asks for confirmation
        // instead of leaving at once.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // ------------------------------
    //  INTERSTITIAL
    // ------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // ------------------------------
    // ANUNCIO BANNER
    // ------------------------------
    private void setUpBottomBanner() {
        // The listener callbacks are empty, so loading has no side effects on this screen.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    // ------------------------------
    // DIALOG BOX CERRAR EL EJERCICIO
    // ------------------------------
    private class DialogCerrarRutina {            // CERRAR EJERCICIO

        /**
         * Builds and shows a cancelable, untitled dialog with a transparent window background; its
         * X and continue buttons only dismiss it, which leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {    // BOTON X
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {     // BOTON SALIR
                @Override
                public void onClick(View view) {

                    // Opens C10Act before finishing this screen, and the interstitial is shown
                    // after that start only when the monthly flag is false.
                    Intent a = new Intent(getApplicationContext(), C10Act.class);
                    startActivity(a);

                    // SUBSCRIPTIONS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the countdown canceled keeps onStop from scheduling a resume while
                    // this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that reach this point before onCreate has assigned
        // the banner.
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
