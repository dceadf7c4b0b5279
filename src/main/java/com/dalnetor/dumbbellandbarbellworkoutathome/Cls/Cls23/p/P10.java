/*
 * Runs one timed exercise step: it shows the exercise name and GIF, then counts down 50 seconds on
 * a progress bar and a label. When the count ends it optionally whistles and speaks, then moves on
 * to M10. Two shared flags control the countdown: every tick checks isPaused and isCanceled and
 * cancels the timer if either is set. The continuar button starts a new timer from the stored
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running count while the screen is
 * hidden and restart it on return. Arrow buttons jump to the neighbouring steps, and an exit
 * dialog leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * This is the interstitial shown when the user leaves through the exit dialog; it is reloaded
     * after each close so that another ad can be ready.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Step length in seconds, set to 50 in onCreate; it is also the divisor that turns the
     * remaining milliseconds into a progress value from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that stops the count; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through the arrows or the exit dialog, so the timer stops and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, which is the start value for the timer that
     * continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to pause a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the preference file holding the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    // Demo device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the previous step, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z88);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // This asset name is loaded just below and is also passed to the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF cannot be read, the exception is ignored and the view stays still, but the
        // countdown runs anyway.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej10 = findViewById(R.id.ejer10);
        ej10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its shape, which marks the
        // ejer10 indicator.
        ej10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_23);

        // These are final copies so that the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // With isPaused set before leaving, onStop leaves resumeOnStart false, so after
                // returning from the detail screen the timer waits for continuar.
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

//**************************************************************************YA HE PAGAO O NO?*********************************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only a missing monthly flag loads the banner. When that flag is set, each nested branch
        // hides the banner, so the biyearly and yearly flags do not change the result.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //PORQUE NO ESTOY AHORA SUSCRITO, ME MUESTRAS BANNER
            setUpBottomBanner();
        } else {
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // ESTOY SUSCRITO, YA NO TENGO BANNER
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
//**************************************************************************YA HE PAGAO O NO?***********************************************************************************************

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the user settings read later: "pito" for the whistle and "voz"
        // for spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String dur = "50";
        // A value of 50 gives a durationMillis of 1000 * 50 = 50000.
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so it is drawn flipped as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        long durationMillis = 1000 * duration;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog constructor shows itself; after the dialog closes, the count stays
                // paused until continuar is pressed.
                new DialogInfoClases23NoEquip(P10.this);
            }
        });


        // The timer ticks every 100 ms, so a pause takes effect within one tick, and timeRemaining
        // keeps the value of the last tick that ran.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // The label shows whole seconds by truncation: at 49999 ms it shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Convert milliseconds to percentage
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cues are optional and default to on when the preference is unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicioName;
                    ttsManager.initQueue(ss);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back in M10 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also clicks this button from code, so the spoken cue plays on an
                // automatic resume as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String sw = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sw);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // duration is still the full 50 s, so progress resumes where it stopped. For
                // example, a pause at 30000 ms restarts the bar at 60, not at 100.
                long durationM = timeRemaining;
                // The old timer is cancelled first, so only one timer runs even if continuar is
                // pressed while the count is still going.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer uses the same tick and finish logic as the first one, so both end by
                // moving to M10.
                countDownTimer = new CountDownTimer(durationM, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ss = ejercicioName;
                            ttsManager.initQueue(ss);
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

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause cue depends on "voz"; the timer stops on its next tick whatever
                // that setting is.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops and onStop does not schedule
                // a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicio0Name;
                    ttsManager.initQueue(ss);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish, which removes only this step.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = ejercicioName;
                    ttsManager.initQueue(ss);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so a later exit can show one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here so that an ad may already be ready when the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on the first start and on every return. The timer is restarted only if onStop
        // paused it, by replaying the continuar click, which brings its cue and a new timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here; a count the user already paused or cancelled stays
        // that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving. The count is paused while the
        // dialog is up, and dismissing the dialog does not resume it.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * It is an inner class so its buttons can reach the activity's preferences, ad and flags;
     * constructing it shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Cl23Act is started before the ad is shown, and this step is finished
                    // afterwards.
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                    // The interstitial is shown only when the monthly flag is missing; every other
                    // branch skips it.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //si NO me he suscrito al plan ...
                        //MUESTRO INTER
                        mInterstitialAd.show();
                    } else {
                        if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // NO MUESTRO INTER
                        } else {
                            if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // NO MUESTRO INTER
                            } else {
                                // NO MUESTRO INTER
                            }
                        }
                    }

                    // isCanceled keeps the already paused count stopped and stops onStop from
                    // scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // This button only closes the dialog; the count stays paused until continuar is
            // pressed.
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * addTestDevice marks requests from the device whose ID matches DEVICE_ID as test requests.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner is loaded only when onCreate found no monthly flag; otherwise it stays hidden
        // and is never loaded.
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
        // The AdView follows the activity's lifecycle through resume, pause and destroy; each call
        // checks for null in case the view is not in the layout.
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
}
