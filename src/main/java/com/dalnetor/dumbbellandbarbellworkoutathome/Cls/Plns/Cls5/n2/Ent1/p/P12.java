/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown with a progress bar, and when the countdown ends
 * it may whistle and speak the exercise name before moving to M12. Every button handler, the
 * lifecycle callbacks and both countdown instances share the flags isPaused and isCanceled. Each
 * timer checks them on every tick and cancels itself once either is set, while timeRemaining
 * carries the last ticked value so continue can start a fresh timer from there. Subscription flags
 * from a private preference file decide whether the bottom banner loads and whether an
 * interstitial is shown on exit.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; all wiring happens in onCreate, and the lifecycle overrides
 * pause and resume the countdown and the banner.
 */
public class P12 extends AppCompatActivity {

    /**
     * Plays the exercise GIF; it is stopped on every pause-like action and restarted by onStart
     * and the continue button.
     */
    private GifImageView gifImageView;

    /**
     * Name spoken when stepping back with the left button, taken from a different string resource
     * than ejercicioName.
     */
    String ejercicio0Name;
    /**
     * Title shown on screen, spoken when the countdown ends or the right button is used, and
     * passed to the detail screen together with the three fields below.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both treated as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the divisor used for the progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back; a running timer cancels itself at its next tick
     * when this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when navigating away with left, right or the exit button, and cleared by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, starting at 0; the continue button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer, so continue and onStop cancel the live instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it without
     * resuming one the user had paused.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown, which stays paused until continue
                // is pressed.
                new DialogInfoClases5Nivel2Entreno1(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        final TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView infografico = (ImageView) findViewById(R.id.image);
        infografico.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new LinearLayout.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The detail screen gets title, description, GIF asset name and video id
                        // as extras, and the countdown is paused before it opens.
                        Intent i = new Intent(P12.this, DetailActCls.class);
                        i.putExtra("titulo", titu);
                        i.putExtra("desc", des);
                        i.putExtra("gif", g);
                        i.putExtra("video", v);
                        startActivity(i);
                    }
                });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden in every
        // branch, otherwise an ad is loaded into it.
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

        TextView texe = findViewById(R.id.textPausa);
        texe.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs 40 × 1000 = 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds by integer division, so 39999 ms shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time to 0–100: with duration 40 the divisor is 400, so 40000
                    // ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; it stops itself here on the first
                    // tick after a flag is set, leaving timeRemaining at the last shown value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Moves on to M12 with no transition animation; finishAffinity closes this
                // activity and those below it in the task.
                Intent i = new Intent(P12.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                P12.this.finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(P12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(share, "Share with"));
                    }
                });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The voice prompt uses the sn_weiter string; onStart also goes through
                        // this handler when resuming after onStop, so it is spoken then too.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Cancels any live timer first so two timers never update the views at
                        // once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Uses the same tick and finish logic as the first timer but starts from
                        // timeRemaining; progress still divides by the full duration, so resuming
                        // at 12000 ms shows 30.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText("" + millisUntilFinished / 1000);
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    this.cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String ejercicioName = P12.this.ejercicioName;
                                    ttsManager.initQueue(ejercicioName);
                                }
                                progressBar.setProgress(0);
                                Intent i = new Intent(P12.this, M12.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                P12.this.finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer notices it at its next tick, within about
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting both flags makes the running timer cancel itself at its next
                        // tick, so it cannot reach onFinish after this screen is left.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            // Speaks ejercicio0Name rather than this step's own name.
                            String ejercicioName = ejercicio0Name;
                            ttsManager.initQueue(ejercicioName);
                        }
                        // finish() closes only this activity, unlike the finishAffinity used on
                        // completion.
                        Intent i = new Intent(P12.this, M11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Same destination as normal completion, but reached at once and without
                        // the whistle.
                        Intent i = new Intent(P12.this, M12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // The interstitial is loaded up front so the exit button in the close dialog can show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next show.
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
        // The animation follows visibility, and a countdown running when the screen stops is paused
        // by onStop and resumed here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to restart the countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: it opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // region interstitial ad
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }

    // region adMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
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
        // The null check guards the banner field, which is assigned in onCreate.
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


    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a subscription that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribe_key, false);
    }

    public void saveSubscribeItemValueToPref(String subscribe_key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning.
        editor.putBoolean(subscribe_key, value).commit();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so callers only create it;
     * the countdown stays paused whichever dialog button is used.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the user must press continue.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task, opens C5N2E1, then shows the interstitial unless the
                    // monthly flag is set.
                    finishAffinity();
                    Intent i = new
                            Intent(getApplicationContext(), C5N2E1.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled so it stops at its next tick.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
