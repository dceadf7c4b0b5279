/*
 * Runs one timed exercise screen: it loads an exercise's name, description and an animated GIF
 * from assets, counts down duration seconds with a text readout and a progress bar, and speaks
 * cues through a text-to-speech helper when the "voz" preference is on. The pause, continue, back,
 * close, info and share controls all work through the shared isPaused and isCanceled flags. A
 * running timer checks those flags on each tick, cancels itself when either is set, and leaves
 * timeRemaining as the point to resume from. Continue replaces the timer with a new one built from
 * timeRemaining. Banner and interstitial ads are loaded unless the monthly subscription flag is
 * stored as true, and the close dialog returns to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Its fields are the state shared between the click listeners made in onCreate, the timer
 * callbacks and the lifecycle methods.
 */
public class M15 extends AppCompatActivity {

    /**
     * Names the private preferences file that holds the subscription booleans, kept apart from the
     * default preferences that are read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Assigned near the end of onCreate, so the listeners that speak depend on onCreate having
     * finished before they are clicked.
     */
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    // bool para saber si el tiempo esta en pausa o no
    private boolean isPaused = false;
    // bool para saber si el tiempo esta cancelqdo o no
    private boolean isCanceled = false;
    // tiempo total restante
    private long timeRemaining = 0;
    /**
     * Holds the current timer; continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Mode 0 is MODE_PRIVATE, and every call opens the same named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A missing key yields false, so a subscription that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subID) {
        return getPreferenceObject().getBoolean(subID, false);
    }

    public void saveSubscribeItemValueToPref(String subID, boolean value) {
        // commit writes synchronously and returns a success flag, which this method ignores.
        getPreferenceEditObject().putBoolean(subID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused so the timer cancels itself on its next tick;
                // the info object is constructed with this activity as its context.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno18 dlg_rutina = new DialogInfoClases6Nivel2Entreno18(M15.this);
            }
        });

        /** Get Ejercicio**/
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";
        /** Get Title **/
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /** Get Image **/

        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed and the GIF view gets
        // no frames; the rest of the screen still works.
        try {
             /** get gif from asset **/
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous listener below capture the exercise data.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        LinearLayout linear_layout = (LinearLayout) this.findViewById(R.id.info);
        linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Pausing before leaving means the timer stops on its next tick while the details
                // screen is shown.
                isPaused = true;
                /** Intent **/
                Class destination;
                destination =  DetailActCls.class;
                Intent i = new Intent( M15.this, destination);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjercicioDesc);
                i.putExtra("gif", finalEjercicioGif);
                i.putExtra("video", finalEjercicioVideo);
                startActivity(i);
            }
        });

        ImageView ejercicio = (ImageView) this.findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "35", so the countdown lasts 35 seconds.
        int per = Integer.parseInt("35");
        duration = per;

        /* Mostrar banners */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks only repeat the same GONE state; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the GIF, clears both flags, cancels any old timer and starts a new one
                // of timeRemaining milliseconds with 100 ms ticks. For example, if a pause came
                // 12.4 s in, timeRemaining is about 22600, so the new timer runs from there.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10, so with 35 it is 350: 35000 ms gives
                            // 100, 17500 ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause does not stop the timer at once; the next tick after a flag
                            // is set cancels it, and timeRemaining keeps the value from the last
                            // unpaused tick.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The default is true, so speech stays on unless "voz" was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String uselang = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(uselang);
                }
            }
        });
        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String uselang = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(uselang);
                }
                // The timer keeps running until its next tick, at most about 100 ms later, sees
                // this flag and cancels itself.
                isPaused = true;
            }
        });
        ImageView volver = (ImageView) this.findViewById(R.id.left);

        volver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer. The screen then speaks the pausa string
                // followed by the exercise name, opens P15 with no transition animation, and
                // finishes this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String uselang = getResources().getString(R.string.pausa);
                    uselang = uselang + ejercicioName;
                    ttsManager.initQueue(uselang);
                }
                Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView adelante = (ImageView) this.findViewById(R.id.right);

        // Hidden, so this screen offers no forward step.
        adelante.setVisibility(View.GONE);
        ImageView close = (ImageView) this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown inside its constructor; stopping the GIF and pausing happen
                // right after it appears.
                DialogCerrarRutina dlg_rutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);
        // The speech helper is created before the first timer starts; init receives this activity
        // as context.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);
        // The first timer runs duration*1000 = 35000 ms with 100 ms ticks and uses the same
        // callbacks as the one built by continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The close listener requests a new ad each time one is dismissed, so another can load for
        // the next show; the result of isLoaded is discarded.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible; the timer flags are left as they
        // are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the close-confirmation dialog instead of leaving, and pauses the timer.
        DialogCerrarRutina dlg_rutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, shows the end text and stops the
     * GIF, then plays the whistle if "pito" is on and speaks the end string if "voz" is on; both
     * default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String uselang = getResources().getString(R.string.end);
            ttsManager.initQueue(uselang);
        }
    }

    /**
     * Each call builds a new request and starts a fresh load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is attached after loadAd and has empty callbacks.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner may stay hidden, but it was assigned in onCreate, so it is resumed either
        // way.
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
        // Cancels the current timer so no later tick or onFinish touches views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the confirmation dialog in its constructor; callers only construct it and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the routine screen and shows the interstitial unless the monthly
                    // flag is true; the nested yearly checks do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer at its next tick; then the dialog is dismissed and
                    // this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only dismisses the dialog; the timer stays paused until the
                    // continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
