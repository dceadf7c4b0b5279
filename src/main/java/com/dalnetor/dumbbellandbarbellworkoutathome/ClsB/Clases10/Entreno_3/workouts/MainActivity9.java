/*
 * Runs a timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets, and a 35-second countdown drawn as seconds text and a progress bar. The countdown's
 * ticks read the shared isPaused and isCanceled flags and cancel the timer when either is set.
 * Each tick that runs saves the remaining milliseconds, so the resume button can start a new timer
 * from that point. When time runs out, or an arrow button is pressed, it may announce the next
 * step by text-to-speech, opens a pause screen and finishes itself. Subscription flags in a named
 * preference file decide whether banner and interstitial ads are requested and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Opens the named file PREF_FILE in private mode (0), the same file
     * saveSubscribeItemValueToPref writes; the voice and whistle settings come instead from the
     * default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unset subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subs) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subs, false);
    }

    /**
     * commit() writes synchronously, so a value saved here is already visible to the next read
     * when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * ejercicioNext is the name spoken when leaving forward or when the countdown ends;
     * ejercicioName is spoken when going back.
     */
    String ejercicioName;String ejercicioDesc;String ejercicioGif;String ejercicioVideo;String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Seconds. It sets the timer length and also scales the progress value in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled. The resume
     * handler builds its new timer from this, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it; a timer the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo =  "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is caught and the screen carries
        // on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Sets isPaused so the running timer cancels itself at its next tick (within 100 ms),
        // keeping timeRemaining for a later resume. The detail screen receives the title,
        // description, GIF name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                 isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35, so the timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttoninfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is set the banner is hidden and no ad
        // request is made; when it is unset the banner is loaded.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer gets the value saved by the last
                // running tick.
                long timeRemaining = MainActivity9.this.timeRemaining;
                // Cancels the earlier timer so it cannot keep ticking alongside the new one and
                // overwrite the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                         @Override
                             public void onTick(long millisUntilFinished) {
                                          if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                        // gives 50, and anything under 350 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        MainActivity9.this.timeRemaining = millisUntilFinished;
                                          } else {
                         // Once paused or canceled, the timer stops itself instead of only
                         // skipping updates; resuming always builds a fresh one.
                         cancel();
                                                      }
                                                          }
                             @Override
                                             public void onFinish() {
                         MainActivity9.this.onCountdownFinish();
                                                        }
                                        }.start();
                // The "voz" setting defaults to true, so speech is on unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Stops the animation and, through isPaused, the timer at its next tick; the
                 // remaining time is kept for the resume button.
                 gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                    isPaused = true;
            }
        });



        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Setting both flags stops the timer before leaving. Speaks the pause text
                 // followed by the current exercise name, opens Pause_9 with no transition
                 // animation and finishes this screen.
                 isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejername = ejercicioName;
                    ttsManager.initQueue(pausa+ejername);
                }
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Same steps as going back, but speaks the next exercise name and opens Pause_10,
                 // the same way onCountdownFinish does.
                 isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejername = ejercicioNext;
                    ttsManager.initQueue(pausa+ejername);
                }
                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the timer resumes only when the
                // on-screen resume button is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                 gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Pauses, then sends a plain-text link through the system share chooser.
                 gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered, but clicks are not delivered until onCreate
        // returns, so ttsManager is set before any handler uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication, 35 * 1000 = 35000, then widened to long.
        long durationInMillis = duration * 1000;
        // The first timer starts at once and ticks every 100 ms, with the same tick logic as the
        // timer built by the resume handler.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
                     @Override
                        public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity9.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

                    @Override
                       public void onFinish() {
                MainActivity9.this.onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial closes a new one is requested, so another can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
                           @Override
                          public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // First ad request, so an interstitial can be loaded by the time the user exits through
        // the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, which also restarts the GIF and speaks the continue text
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; it is then cancelled directly rather than
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of finishing, it asks for confirmation and
        // pauses.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer reaches its end. Whistles if "pito" is set (default true), then
     * announces and opens Pause_10 like the forward arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejername = ejercicioNext;
            ttsManager.initQueue(pausa+ejername);
        }
        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with addTestDevice(DEVICE_ID) before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner whether or not an ad was ever requested for it.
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
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Constructing one builds and shows the exit dialog; the object keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and the screen stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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
                    // Opens the workout overview screen, then shows the interstitial only when the
                    // monthly flag is unset.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                 // Stops the timer on its next tick, since this screen is left and finished rather
                 // than paused.
                 isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the timer stays paused until the user presses the on-screen
                    // resume button.
                    dialog.dismiss();
                        }
            });
            dialog.show();
        }
    }
}
