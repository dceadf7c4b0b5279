/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from app
 * assets, and counts down 35 seconds with a text readout and a progress bar. Pausing never stops a
 * timer directly; buttons set the shared isPaused or isCanceled flags, and the next tick sees a
 * flag and cancels the timer. Resuming builds a new timer from timeRemaining, the value saved by
 * the last tick. Spoken cues and a whistle depend on default preferences, while subscription flags
 * in a separate preference file decide whether ads load. Leaving goes through a confirmation
 * dialog or the back arrow.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. Every listener is registered in onCreate, and the timer and ad
 * objects are created there too.
 */
public class M15 extends AppCompatActivity {

    //Text to Speech
    private TTSManager ttsManager = null;

    //GifImageView
    private GifImageView gifImageView;

    //Variables
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Preferences
    private SharedPreferences sharedPref;

    //Timer
    private boolean isPaused = false;
    /**
     * Set by the back arrow and by the exit dialog so that any running timer cancels itself on its
     * next tick. Only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as reported by the most recent tick, and the length the resume button
     * gives its new timer. It stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the current timer. The resume button replaces it, and onDestroy cancels whichever one
     * is current.
     */
    private CountDownTimer countDownTimer;

    // Shared Pref file name
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Full-screen ad that is requested again each time it closes. It is shown only from the exit
     * dialog, and only when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;

    // Bottom Banner (AdView - ID)
    private AdView mBottomBanner;

    /**
     * Opens the named preference file with mode 0 (private). This file is separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user counts as unsubscribed until a flag
     * is written.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name_item) {
        return getPreferenceObject().getBoolean(pref_name_item, false);
    }

    /**
     * commit writes synchronously on the calling thread. Its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String pref_name_subscribe_item, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(pref_name_subscribe_item, isSubscribed).commit();
    }

    // Test device ID for ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Progress Bar
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the starting timer length and is also the divisor in the
     * progress calculation.
     */
    private int duration;

    //Text View (Tiempo Restante)
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases;
        infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Info icon: freezes the GIF and pauses the countdown through the flag before the info
        // dialog opens.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M15.this);
            }
        });

        // This exercise's data is fixed here. The GIF is an asset file name, and the video value
        // is passed on as an extra to the detail screen.
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc =getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being given to the view. If the read throws
        // IOException, the GIF view is left without content and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Loads the same default preferences that onCreate assigns. The countdown is
                // paused before the detail screen opens.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Inventory
        ImageView inventory = (ImageView) findViewById(R.id.ejer15);
        inventory.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, the fixed length of this exercise.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. Otherwise a banner ad is requested.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        //Activar Boton para Iniciar o Continuar
        ImageView buttonIniciar = (ImageView) findViewById(R.id.continuar);
        // Resume button: clears both flags and replaces any old timer with a new one that starts
        // from timeRemaining, so the count continues where the last tick left it.
        buttonIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Temporizador
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never update the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause mechanism: a tick that finds a flag set cancels this timer. The
                        // countdown therefore stops within one 100 ms interval of the flag being
                        // set, and the last timeRemaining is kept.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts milliseconds left into a 0–100 scale. For example, with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives
                            // 50, and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so the spoken cue plays unless voice has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    String pausee = text;
                    ttsManager.initQueue(pausee);
                }
            }
        });

        //Activar Boton para Pausar
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        // Pause button: speaks the pause cue while the timer is still running, then sets the flag
        // that the next tick acts on.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause countdown
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    String pausee = text;
                    ttsManager.initQueue(pausee);
                }
                isPaused = true;
            }
        });

        ImageView atrasInfo = (ImageView) findViewById(R.id.left);
        atrasInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set so the running timer cancels itself before this
                        // activity finishes.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String atras = getResources().getString(R.string.pausa);
                            String exx = ejercicioName;
                            // This local shadows the field. The spoken text is the "pausa" string
                            // followed directly by the exercise name, with no separator.
                            String ejercicioName = atras + exx;
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Opens P15 with no transition animation and finishes this screen.
                        Intent o = new Intent(M15.this, P15.class);
                        startActivity(o);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView siguenteInfo = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so this screen offers no step forward.
        siguenteInfo.setVisibility(View.GONE);

        //Salir de la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens and the countdown is paused. Choosing continue only dismisses
                // the dialog, so the user must press resume to restart the timer.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
            }
        });

        //Compartir link de la app.
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;

                // Shares a plain-text link to the app through the system chooser, after pausing
                // the GIF and the countdown.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created after the listeners are registered but before the activity can receive clicks,
        // so listeners and onCountdownFinish always find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Temporizador

        long durationMs = duration * 1000;
        // First timer, started automatically when the screen opens. It ticks every 100 ms from
        // 35000 ms and uses the same pause check as the resume timer.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Interstitial Ad (Intersticial - ID)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded right away so it can be ready when the exit dialog asks to
        // show it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Set Listener for Ad
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a new ad after each close so the next show has one ready.
            @Override
            public void onAdClosed() {
                //Request for New Ad
                requestNewInterstitial();
            }
        });
        //Request for Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays only while the activity is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave directly; it opens the same exit dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        // Pause countdown
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It empties the bar, shows the end text, and stops
     * the GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // "pito" defaults to true, so the whistle plays unless it has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            String pausee = text;
            ttsManager.initQueue(pausee);
        }
    }

    /**
     * Builds a request that marks the configured device as a test device, then starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded only from onCreate, and only when the monthly flag is false. Its
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerAdRequest);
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
        // Forwards lifecycle events to the banner so it pauses, resumes, and is destroyed along
        // with the activity.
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
        // Stops the current timer so that no tick touches the views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor. Creating an instance
     * is enough to show it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog just like
            // continue does, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button BCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Cuando se presione salir
            BCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit: opens the C5N2E14 screen and shows the interstitial when the monthly
                    // flag is false. The nested flag reads do not change the outcome. It then
                    // cancels the timer through the flag and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class ));
                    boolean mm = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (mm) {
                        boolean ss = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (ss){
                            boolean aa = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Cuando se presione continuar
            BContinuar.setOnClickListener(new View.OnClickListener() {
                // Continue only closes the dialog. The countdown stays paused until resume is
                // pressed.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
