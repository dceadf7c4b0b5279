/*
 * Runs one timed exercise screen: it shows an animated GIF from assets, counts 45 seconds down on
 * a text label and a reversed progress bar, then moves on to P4. Button handlers pause the
 * countdown by setting the shared isPaused and isCanceled flags, which each shown timer checks on
 * every tick, and resuming builds a new timer from timeRemaining. Voice cues through TTSManager
 * and a whistle depend on the "voz" and "pito" default preferences. Subscription flags in a
 * separate preference file decide whether a banner is loaded and whether an interstitial is shown
 * on leaving. onStop and onStart pause a running countdown and resume it through the continue
 * button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity locked to portrait; all countdown state lives in fields so the anonymous listeners, the
 * timers and the lifecycle callbacks share it.
 */
public class M3 extends AppCompatActivity {

    //SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; this file holds the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a fresh editor on each call, so a write must be committed on the editor this returns.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription counts as not
     * subscribed and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    /**
     * commit writes synchronously on the calling thread; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String name, boolean bool) {
        getPreferenceEditObject().putBoolean(name, bool).commit();
    }


    // TEST DEVICE ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created near the end of onCreate; the listeners that use it only run once clicked, by which
     * time it is set.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by every handler that stops the countdown; the running timer reads it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left rather than paused; the continue handler clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen; the continue button restarts
     * from it. Stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    //DATOS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, 45 here; it also scales the progress value in onTick.
     */
    private int duration;

    //ADMOB
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting the pause flag halts the countdown while the info
                // dialog is open; resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(M3.this);
            }
        });

        // DATOS
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";

        ejercicioNext = getResources().getString(R.string.z07);

        //FOTO
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory; on IOException the view gets no bytes and the
            // screen runs without animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //DATOS
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // FOTOS
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        //MAS INFO
        LinearLayout mas = (LinearLayout) findViewById(R.id.info);
        mas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise data under the extras keys titulo, desc, gif
                // and video.
                Intent nextPack = new Intent(M3.this, DetailActCls.class);
                nextPack.putExtra("titulo", titu);
                nextPack.putExtra("desc", des);
                nextPack.putExtra("gif", g);
                nextPack.putExtra("video", v);
                startActivity(nextPack);
            }
        });

        // PREFERENCIAS
        sharedPref = android.preference.PreferenceManager
                .getDefaultSharedPreferences(this);

        //DURACION
        duration = Integer.parseInt("45");

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored as true; otherwise an ad is
        // requested for it. The biyearly and yearly checks run only inside the monthly branch.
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

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value rather than from duration; cancelling the old
                // timer first keeps two timers from ticking at once.
                long Millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(Millis, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing works through the flags. The timer cancels itself on the next
                        // tick, within 100 ms, and timeRemaining keeps the last value shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds: 44999 ms displays 44.
                            textView.setText("" + millisUntilFinished / 1000);
                            // progress = ms / (duration * 10): with 45 seconds, 45000 ms gives
                            // 100, 22500 gives 50 and anything under 450 gives 0, so the value
                            // falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so voice cues play unless the switch was stored as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiter);
                }

            }
        });

        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String sPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPause);
                }

                // Pausing only sets the flag; the running timer notices on its next tick and
                // leaves timeRemaining at the last shown value for continue.
                isPaused = true;

            }
        });

        // ANTERIOR
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the running timer and keep onStop from scheduling a resume after
                // finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pausa text followed by the current exercise name, then
                    // replaces this screen with P3 with no transition animation.
                    ttsManager.initQueue(start + next);
                }
                Intent nextPack = new Intent(M3.this, P3.class);
                startActivity(nextPack);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //SIGUIENTE
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Announces the pausa text followed by the next exercise name before switching
                    // to P4, the same path onCountdownFinish takes.
                    ttsManager.initQueue(start + next);
                }
                Intent nextPack = new Intent(M3.this, P4.class);
                startActivity(nextPack);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the close dialog and pauses the countdown; the dialog's own continue
                // button only dismisses it, so resuming still needs the screen's continue button.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //SHARE
        ImageView share= (ImageView) findViewById(R.id.buttonShare);
        share .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent wrapped in a chooser so the user picks the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //PROGRESO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180);

        //TIMER
        textView = (TextView) findViewById(R.id.timer);

        //VOICE
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CUENTA ATRAS
        long Millis = duration * 1000;

        // Starts as soon as onCreate runs, with the same tick logic as the timer the continue
        // button builds.
        countDownTimer = new CountDownTimer(Millis, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one requested for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    //CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once and callers keep no reference; being
         * cancelable, back or an outside tap dismisses it like the close and continue buttons.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to Clase6Nivel3Entreno6, shows the interstitial unless the monthly
                    // flag is true, marks the countdown canceled and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish makes the running timer cancel on its next
                    // tick and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler, which clears both flags and builds a timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resume; one the user paused stays paused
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
        // Back never leaves directly; it opens the close dialog and pauses like the close button.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when the timer ends: resets the bar, plays the whistle when pito is on, announces
     * the next exercise and moves to P4 like the next button.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(start + next);
        }

        Intent nextPack = new Intent(M3.this, P4.class);
        startActivity(nextPack);
        overridePendingTransition(0, 0);
        finish();


    }

    // BANNER ADMOD
    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device with the ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity's pause, resume and destroy calls even when it was
        // hidden; the null check covers a layout without it.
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

    //ADMOB ITERTICIAL
    private void requestNewInterstitial() {
        // Builds a fresh request each time; called once from onCreate and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
