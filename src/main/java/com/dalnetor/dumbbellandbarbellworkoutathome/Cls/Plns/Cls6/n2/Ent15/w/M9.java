/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise's animated GIF from
 * assets and counts down 40 seconds on a text label and a rotated progress bar. When the count
 * ends it plays a whistle and a spoken cue, then opens the next step, P10. Click handlers and
 * timer callbacks share isPaused, isCanceled and timeRemaining: pausing sets a flag that makes the
 * running timer cancel itself on its next tick, and resuming builds a fresh timer from the stored
 * time. The close button and the back key open a confirmation dialog that leads back to the
 * routine screen. The banner is loaded, and the interstitial shown, only when the stored
 * monthly-subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources and fixed literals, then read by the info
     * screen and by the spoken cues; ejercicioNext is announced when the step ends or on a forward
     * move.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Each tick of whichever timer is running checks both flags; if either is true, that timer
     * cancels itself instead of updating the view. Only leaving the screen sets isCanceled, and
     * resume clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, stored on each active tick and used as the length of the timer built on
     * resume; it stays 0 until the first active tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used to scale progress to 0..100: for example 20000 ms
     * left / (40 * 10) = 50.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Opens the preference file PREF_FILE in private mode (0); this is a separate store from the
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
     * Returns false when the key was never written, so a device with no stored purchase flag is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseType) {
        return getPreferenceObject().getBoolean(purchaseType, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseType, boolean value) {
        // commit writes synchronously, so the call returns only after the flag is stored.
        getPreferenceEditObject().putBoolean(purchaseType, value).commit();
    }

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the running timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel2Entreno15 dialog = new  DialogInfoClases6Nivel2Entreno15(M9.this);
            }
        });



        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; on an IOException
        // nothing is done and no animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

         // manera de cambiar un **ImageView cualquier**  ;-) ponerlo con el ID
        ImageView ImageView9 = findViewById(R.id.ejer9);
        ImageView9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });


        // Default preferences hold the user settings "voz" (voice cues) and "pito" (whistle); each
        // read below treats a missing key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner, and the nested biyearly and yearly checks only
        // hide it again. With the monthly flag false, the banner is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();



        }


        ImageView btnpause = findViewById(R.id.continuar);
        btnpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Resume restarts the animation and clears both flags before building the new
                // timer, so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining on every resume. The old one is cancelled
                // first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same logic as the first timer. For example, 12500 ms
                // left shows "12" and progress 12500 / 400 = 31.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once a flag is set, this timer stops itself, so a paused timer never
                        // overwrites timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but clicks are handled only after
                // onCreate returns, so it is set by then.
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice!=false) {

                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }

            }
        });



        ImageView btnpause2 = findViewById(R.id.pausa);
        btnpause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly: isPaused makes it cancel on its next
                // tick, within about 100 ms, and timeRemaining keeps the value from the last
                // active tick.
                gifImageView.stopAnimation();
                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice!=false) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);

                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick before this
                // screen is replaced. The spoken cue here uses this screen's own exercise name.
                isPaused = true;
                isCanceled = true;

                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice!=false) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioName2);
                }
                // Opens the previous step with no transition animation; finish removes this screen
                // from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back-arrow handler, but it announces ejercicioNext and opens P10,
                // the screen onCountdownFinish also opens.
                isPaused = true;
                isCanceled = true;

                boolean playVoice = sharedPref.getBoolean("voz", true);
                if (playVoice!=false) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext2);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });






        ImageView BtnCerrar = (ImageView) findViewById(R.id.buttonClose);
        BtnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the back key: the confirmation dialog is shown and the countdown is
                // paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Plain-text share of the store page through a system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it empties from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long fullTime = duration * 1000;
        // The first timer starts as soon as the screen is created, before any click.
        countDownTimer = new CountDownTimer(fullTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loaded at creation and reloaded after each close, whatever the subscription flags hold;
        // only the call to show depends on the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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


    protected void onStart() {
        // Also runs on the first start, when resumeOnStart is false. A restart reuses the resume
        // button's handler, so the same timer rebuild and voice cue apply.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for restart, so a screen the user paused stays paused
        // on return. Here the timer is cancelled directly rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave the screen; it shows the confirmation dialog and pauses the
     * countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown inside the constructor; the instance keeps no state.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it; the countdown stays
            // paused until the resume button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);




            ImageView BtnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BtnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither restarts the
            // timer.
            BtnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            BtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the routine screen; this activity is finished at the end.
                    context.startActivity(new Intent(context.getApplicationContext(), Clase6Nivel2Entreno15.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks for the other plans have empty bodies, so when the monthly flag is
                    // true no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer still ticking before the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            BtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, then plays the whistle and voice
     * cue if those settings allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean playWhistle = sharedPref.getBoolean("pito", true);
        if (playWhistle!=false) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean playVoice = sharedPref.getBoolean("voz", true);
        if (playVoice!=false) {
            String pausa = getResources().getString(R.string.pausa);
            // Announces ejercicioNext, the next exercise.
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Moves forward to P10 with no animation and finishes this screen, so going back skips it.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // [START setup_banner_ad]
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
        // [END setup_banner_ad]
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle through resume, pause and destroy; these calls
        // also run when the banner is hidden.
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
        // Each call builds a new request; it runs once from onCreate and again after every
        // interstitial close.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
