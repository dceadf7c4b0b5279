/*
 * Runs the rest break between two exercises in a workout flow: it shows the coming exercise's
 * title, its animated GIF from assets and a link to its details, then counts down 60 seconds
 * before opening MainActivity2. The countdown is a CountDownTimer ticking every 100 ms; the
 * isPaused and isCanceled flags, shared by every button and lifecycle callback, make a running
 * timer cancel itself on its next tick, and the play button builds a new timer from timeRemaining.
 * Either timer's finish may whistle and speak according to the "pito" and "voz" default
 * preferences, then moves on. Ads are a bottom banner and an interstitial shown when leaving
 * through the close dialog, both skipped when the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every voice prompt on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that halts or leaves the screen; a timer sees it only on its next tick,
     * so up to 100 ms of countdown can pass after the press.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count seen by a running tick; play uses it as the length of the replacement
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, and read once by onStart.
     */
    private boolean resumeOnStart = false;

    private  ProgressBar progressBar;
    private  TextView textView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Private file holding the subscription booleans, separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * A missing key reads as false, so a device with no stored flag counts as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken only by the left button.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the IOException is swallowed and the GIF view stays empty,
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio2 = (ImageView)findViewById(R.id.ejer2);
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies for the info listener, which sends them as the "titulo", "desc", "gif" and
        // "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final  String v = ejercicioVideo;


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details halts the countdown; coming back does not restart it,
                // because resumeOnStart stays false, so the user presses play.
                isPaused = true;

                Intent j = new Intent(Pause_2.this, DetailActCls.class);
                j.putExtra("titulo", titu);
                j.putExtra("desc", des);
                j.putExtra("gif", g);
                j.putExtra("video", v);
                startActivity(j);
            }

        });

        /** ADS **/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // sit inside that branch, so with the monthly flag false the banner loads whatever the
        // other flags hold.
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

        /** Tiempo **/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it sets the first timer's length and is the divisor base for
        // progress in both timers.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms, computed in int and then widened to long.
        long durationtime = duration * 1000;


        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno2(Pause_2.this);
            }

        });


        // Ticks every 100 ms. To pause, this timer is cancelled from inside its own onTick, so a
        // resume always creates a new timer.
        countDownTimer = new CountDownTimer(durationtime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, giving 0 to 100: 60,000 ms gives 100 and
                    // 45,300 ms gives 75 while the text shows 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops later ticks and onFinish never runs, so
                    // a paused or left screen never navigates on its own.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejertxt = ejercicioName;

                    ttsManager.initQueue(ejertxt);
                }

                progressBar.setProgress(0);
                Intent j = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from MainActivity2 cannot return here.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and halts the countdown; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Lets the user pick the app that receives the plain-text share; the countdown
                // stays paused meanwhile.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });


        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejertxt1 = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(ejertxt1);
                }

                // Restarts the GIF stopped by pause, info, share or close.
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be false or the new timer would cancel itself on its first tick.
                isCanceled = false;

                // Resuming from a pause at 45,300 ms starts a 45,300 ms timer, and its progress
                // starts at 75 because the divisor still uses the full duration.
                long duracion = timeRemaining;
                // Each press cancels any earlier timer and starts another, so two timers never
                // update the same views.
                if (countDownTimer != null) {
                    // Cancelling here also covers a timer still running when play is pressed,
                    // which would otherwise keep ticking alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0 to 100 scale as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // preferences.
                        String ejertxt = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejertxt);
                        }

                        progressBar.setProgress(0);
                        Intent j = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(j);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value for play.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejertxt1 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ejertxt1);
                }
            }

        });


        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself instead of later opening
                // MainActivity2 over the screen just opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejertxt1 = ejercicio0Name;

                    ttsManager.initQueue(ejertxt1);
                }

                Intent k = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(k);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike a timer finish, which uses
                // finishAffinity.
                finish();
            }

        });


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining wait and goes straight to MainActivity2, with the same voice
                // prompt a timer finish would give.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejertxt1 = ejercicioName;

                    ttsManager.initQueue(ejertxt1);
                }

                Intent j = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        /** ADS **/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, another is requested so the next exit has an ad
        // loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the user leaves through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused after returning.
        gifImageView.startAnimation();
        // Also runs on the first start after onCreate, when the flag is still false.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the play handler, so an automatic resume also speaks the resume prompt
            // when "voz" is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a user pause or a leave leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always asks through the exit dialog and halts the countdown
        // instead of leaving.
        new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /** Ad interstitial **/
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in every AdRequest built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a fresh request each call; used at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /** ADS **/
    private AdView mBottomBanner;


    /**
     * Called only when the monthly flag is false; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed with the activity, and destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Constructing it builds and shows the dialog; no reference is kept, and the dialog's buttons
     * act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close button, leaving the countdown
            // paused until play.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen's activity is started before the ad and the finish.
                    Intent userIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno2.class);
                    // Opens the class screen; the dialog is then dismissed and this activity
                    // finished. isCanceled stops the countdown so it cannot navigate on its own
                    // afterwards.
                    startActivity(userIntent);

                    // Users with the monthly flag skip the interstitial; everyone else gets show
                    // called on it after the class screen was started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the user presses play.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
