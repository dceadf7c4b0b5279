/*
 * Runs one timed exercise screen. It loads a GIF from assets and counts down 35 seconds, showing
 * whole seconds in a label and the share left on a progress bar. When the countdown ends, it plays
 * a whistle and speaks the next exercise (each controlled by a preference), then opens P2. The
 * fields isPaused and isCanceled are shared by every click handler and by each timer tick. Setting
 * either flag stops the running timer on its next tick, and the continuar handler builds a fresh
 * timer from timeRemaining. Subscription flags in the PREF_FILE preferences decide whether the
 * bottom banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused or cancelled. The
     * continuar handler restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart resumes the countdown just
     * in that case and not after a user pause.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in their own preferences file (mode 0 is private), separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, so the flag is on disk when this method
     * ends.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and sets isPaused, which cancels
                // the timer on its next tick. The countdown stays stopped until continuar is
                // tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name, opened through the AssetManager below and also passed to the detail
        // screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView ejer11 = findViewById(R.id.ejer11);

        ImageView ejer12 = findViewById(R.id.ejer12);

        ImageView ejer13 = findViewById(R.id.ejer13);

        ImageView ejer14 = findViewById(R.id.ejer14);

        ImageView ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        AssetManager am = getAssets();
        InputStream gif;
        byte[] bytes;
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // while the countdown still starts normally.
        try {
            gif = am.open(ejercicioGif);
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejerd1 = findViewById(R.id.ejer1);
        ejerd1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearL = findViewById(R.id.info);
        linearL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before leaving for the detail screen; when this screen
                // stops, onStop sees isPaused already set and does not mark it for resuming.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the sound settings read in this class: "voz" (speech) and
        // "pito" (whistle), both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It is multiplied by 1000 to give the timer length in
        // milliseconds, and by 10 to give the divisor for the progress value.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here: when it is true the banner is hidden,
        // otherwise setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the remaining time stored by the last live tick, not from the full
                // duration.
                long timeToCountDown = timeRemaining;
                // Cancelling the old timer first keeps two timers from both updating the views and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A timer never clears these flags itself; it cancels itself on the first
                        // tick after another handler sets one.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50. The bar value falls linearly toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when the "voz" setting is on or unset.
                boolean pitoVoz = sharedPref.getBoolean("voz", true);
                if (pitoVoz) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean pitoVoz = sharedPref.getBoolean("voz", true);
                if (pitoVoz) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The timer is not cancelled directly; the flag makes it cancel itself within
                // about 100 ms on its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button, this also sets isCanceled. The dialog's continue and
                // close buttons only dismiss it and clear neither flag, so the countdown stays
                // stopped until continuar is tapped.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer before skipping ahead. This activity is not
                // finished here, so it remains on the back stack behind P2.
                isPaused = true;
                isCanceled = true;
                boolean pitoVoz = sharedPref.getBoolean("voz", true);
                if (pitoVoz) {
                    // The spoken text is the pausa string with the next exercise name appended,
                    // the same announcement onCountdownFinish makes.
                    String string = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end, so it visibly drains
        // as the progress value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any click can reach a handler, so every initQueue call in the listeners
        // runs on an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeToCountDown = duration * 1000;
        // Initial countdown: 35 × 1000 = 35000 ms, ticking every 100 ms. It updates the seconds
        // label with integer division, so 17500 ms shows 17.
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later show() has an ad
        // loading.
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
        // Restarts the animation and resumes a countdown that onStop paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming after onStop also restarts the animation,
            // builds a timer from timeRemaining and speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. A countdown already paused by the user stays
        // paused and is not auto-resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // A running countdown is paused and marked to resume in onStart, and the animation stops.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the exit dialog and pauses the
        // countdown, which stays paused if the dialog is dismissed.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor, so callers only need to
     * instantiate it. The callers pause the timer themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase6Nivel1Entreno14 and then finishes this activity below.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class);
                    startActivity(intent);

                    //Subscripción de user?
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // Stops this screen's timer on its next tick. The dialog is then dismissed and
                    // this activity finished.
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

    /**
     * Runs once the countdown reaches zero. It empties the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, opens P2 with no transition animation and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pitoVoz = sharedPref.getBoolean("pito", true);
        if (pitoVoz) SoundPool.playWhistle(getApplicationContext());

        pitoVoz = sharedPref.getBoolean("voz", true);
        if (pitoVoz) {
            String string = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(string);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is only assigned in onCreate, so these guards skip the lifecycle
        // forwarding if the view was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Shared by onCreate and the interstitial's close callback. It loads a new ad into the same
     * InterstitialAd instance, using the same test-device setting as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
