/*
 * A ten-second "get ready" pause screen shown before the next exercise of a workout: it shows the
 * exercise title and its gif from assets, and it counts down on a text view and a progress bar.
 * When the countdown ends it may whistle and speak the exercise name, then opens MainActivity8 and
 * clears the task. The isPaused and isCanceled flags, together with timeRemaining, are shared by
 * every click handler, both timers and the lifecycle callbacks. A paused timer cancels itself on
 * its next tick, and continuar starts a new timer from the remaining time. Subscription flags in a
 * private preference file decide whether the banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Only ejercicioName and ejercicio0Name are read after onCreate; they are spoken when moving
     * forward or back.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every AdRequest built in this class, for both the interstitial and
     * the banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Holds the subscription booleans, separate from the default preferences that hold the "pito"
     * and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file is the same
     * whichever activity reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A product id that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String productSubsribeId) {
        return getPreferenceObject().getBoolean(productSubsribeId, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(final String productSubsribeId, final boolean value) {
        getPreferenceEditObject().putBoolean(productSubsribeId, value).commit();
    }


    private SharedPreferences sharedPref ;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value in both
     * onTick methods.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * A pause only sets this flag; the running timer notices it on its next tick, at most about
     * 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by leaving through the left, right or exit actions, so that a pending tick stops the
     * timer instead of updating views of a finishing activity.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continuar restarts from this value, so up
     * to one tick interval can be repeated after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it; a pause made
     * by the user stays paused across background and foreground.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken by the left arrow, ejercicioName by the right arrow and on
        // finish; the title, description, gif and video below all belong to the latter.
        String x = getResources().getString(R.string.man_m6_8);
        ejercicio0Name = x;

        String a = getResources().getString(R.string.man_m6_5);
        ejercicioName = a;
        String d = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioDesc = d;
        String g = "man_m6_5.gif";
        ejercicioGif = g;

        String v = "oDUJ_NeYJXw";
        ejercicioVideo = v;


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(a);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // An empty array is the starting value, so bytes is never null even if reading the asset
        // fails.
        byte[] bytes = new byte[0];
        // If the asset cannot be opened or read, the IOException is caught and the screen goes on
        // without an animation; the countdown is not affected.
        try {
            inputStream = getAssets().open(g);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iv = (ImageView) findViewById(R.id.ejer8);
        iv.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo and keeps its shape.
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image;
        image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        final String title = a;
        final String desc = d;
        final String gif = g;
        final String video = v;

        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown, and it stays paused on return because onStop
        // sees isPaused already set and does not arm resumeOnStart; the user must press continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent t = new Intent(Pause_8.this, DetailActCls.class);
                t.putExtra("titulo", title);
                t.putExtra("desc", desc);
                t.putExtra("gif", gif);
                t.putExtra("video", video);
                startActivity(t);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; setUpBottomBanner, and with it
        // any banner request, runs only when none is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);



        // Missing "pito" or "voz" keys read as true below, so the whistle and voice are on until
        // turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "10";
        duration = Integer.parseInt(tiempo);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink toward the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds for the first timer: 10 seconds gives 10000, with a tick every 100 ms.
        int total = 1000 * duration;

        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the gif before showing the superset info dialog; like the other
        // pausing actions it does not resume on its own.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cdis = new DialogInfoSuperSet(Pause_8.this);
            }
        });

        // start the countdown
        countDownTimer = new CountDownTimer(total, 100) {
            // The same logic is repeated in the timer built by continuar, so a change to the
            // display or the progress math must be made in both.
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100: with duration
                    // 10 the divisor is 100, so 10000 ms gives 100 and 7300 ms gives 73, while the
                    // text shows 7300/1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause takes effect; timeRemaining
                    // keeps the value from the last tick that was not paused.
                    this.cancel();
                }
            }

            // Reached only if no tick saw the pause or cancel flags before time ran out.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }
                progressBar.setProgress(0);


                {
                    Intent i = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(i);

                }
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task that
                // share its affinity, so back from MainActivity8 does not return to this pause
                // screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose;
        buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cdc=new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is queued before the new timer starts; onStart also goes
                // through this handler, so coming back from the background speaks it as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String xx = getResources().getString(R.string.sn_weiter);
                    String speakString = xx;
                    ttsManager.initQueue(speakString);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last recorded remaining time, after the
                // paused one is cancelled. Its progress uses the same full-duration
                // divisor, so the bar continues from where it stopped.
                if (countDownTimer != null) {
                    // Stops the old timer if its self-cancel on tick has not run yet, so two
                    // timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from total, so a pause at 7300 ms continues from
                // 7300 ms; the progress divisor still uses the full duration, so the bar resumes
                // at 73.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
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

                        {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String speakString = ejercicioName;
                                ttsManager.initQueue(speakString);
                            }
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pausing stops the gif and flags the timer; nothing is torn down, so continuar can
        // rebuild the timer from timeRemaining.
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String xx = getResources().getString(R.string.sn_pause);
                    String speakString = xx;
                    ttsManager.initQueue(speakString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a tick arriving before finish() completes cancels the
                // timer instead of writing to views or reaching onFinish.
                isPaused = true;
                isCanceled = true;

                {
                    if (sharedPref.getBoolean("voz", true)) {

                        String speakString = ejercicio0Name;
                        ttsManager.initQueue(speakString);
                    }

                    // Goes back to MainActivity7 with finish() rather than finishAffinity, so only
                    // this screen is removed from the task.
                    Intent i = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();

                }

            }
        });

        // Skips the rest of the countdown and opens the same MainActivity8 that the timer's
        // onFinish would, but without the whistle and with finish() instead of finishAffinity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                {
                    if (sharedPref.getBoolean("voz", true)) {

                        String speakString = ejercicioName;
                        ttsManager.initQueue(speakString);
                    }

                    Intent i = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();

                }

            }
        });


        // The interstitial is loaded up front so it can be shown at once from the exit dialog's
        // salir button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready in case the dialog is used again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    // It starts gif animation when app restored from background
    @Override
    protected void onStart() {
        super.onStart();
        // start the animation
        gifImageView.startAnimation();
        // The flag is cleared before the synthetic click so that a later onStart does not resume a
        // second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // It stops gif animation when app goes in background
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; if the user had already paused or left,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop the animation
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the exit dialog, whose salir button
     * is the only way out here.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina cdc=new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a fresh AdRequest with the test device and loads it into the same
     * InterstitialAd instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only for users without a subscription; the listener methods just call the superclass
     * versions.
     */
    private void setUpBottomBanner() {
        AdRequest topAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(topAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * onResume, onPause and onDestroy forward the lifecycle to the banner so that it stops and
     * restarts its work with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * An inner class, so its buttons can reach the activity's flags, preferences and interstitial;
     * the constructor builds and shows the dialog, and callers set isPaused themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside touch, and then, as
            // with close and continuar, the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The lesson screen is started before this activity finishes, and the
                // interstitial, if shown, shows while it opens.
                startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    // subscribers of any plan get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so that any tick still pending stops the
                    // timer while the activity finishes.
                    isCanceled = true;
                dialog.dismiss();
                finish();
                }
            });

            // Only dismisses; it does not restart the countdown, which the user resumes with the
            // screen's continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});


            dialog.show();
        }
    }




}
