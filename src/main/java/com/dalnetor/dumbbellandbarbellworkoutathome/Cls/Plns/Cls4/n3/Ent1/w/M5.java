/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 45-second countdown on a text view and a progress bar, then opens the
 * next exercise screen when time runs out. Pausing works through the shared isPaused and
 * isCanceled flags, which each timer tick checks before cancelling itself. timeRemaining keeps the
 * last ticked value, so the continue button and onStart can build a new timer from it. Spoken cues
 * and a whistle depend on default preferences, and banner and interstitial ads appear only when
 * the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the spoken-cue and
     * whistle switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private AdView mBottomBanner;
    /**
     * Registered as a test device on both the banner and interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Requested at creation and requested again after each close; it is shown only from the close
     * dialog's exit button, and only for users without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set once in onCreate; the name is spoken when going back, and ejercicioNext is the name
     * announced before the following screen opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Mode 0 is private access; both helpers open the same file, so values saved here are the ones
     * read back by getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the value is stored before this call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();

    }

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer stop on its next tick while keeping timeRemaining;
     * isCanceled is set when the screen is being left, and the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the progress scale, where duration * 10
     * milliseconds equals one percent.
     */
    private int duration;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo30 = findViewById(R.id.buttonInfoClases);
        buttonInfo30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog opens over a paused screen; the timer stops at its next tick and
                // restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(M5.this);
            }
        });

        // ejercicio datos
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE"; // id video
        ejercicioNext = getResources().getString(R.string.z73);

        // ejercicio imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        // ejercicio titulo
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        // ejercicio gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the view stays
        // without an animation while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // info
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        // ejercicio
        ImageView imgEjercicio = findViewById(R.id.ejer5);
        imgEjercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stays paused after returning from the detail screen; only the continue
                // button restarts it.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the voz and pito switches, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String string = "45";
        // Parses to 45, which gives a 45-second exercise.
        duration = Integer.parseInt(string);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }else {
            setUpBottomBanner();
        }


        // continuar
        ImageView buttonTemporizador = findViewById(R.id.continuar);
        buttonTemporizador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This cancels the old timer and builds a new one from the time left at the last
                // tick.
                long millisInFuture = timeRemaining;
                // Cancelling first stops the old timer from ticking alongside the new one and
                // overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel take effect here, at the next 100 ms tick, rather than
                        // in the buttons themselves; timeRemaining keeps the last value it was
                        // given before the stop.
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 45 the divisor is 450, so 45000 ms gives 100,
                            // 22500 ms gives 50 and 449 ms gives 0; the text shows whole seconds,
                            // so 44999 ms reads 44.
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

                // The resume cue is spoken only when voz is on; ttsManager is created later in
                // onCreate, but before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }
        });

        // pausa
        ImageView buttonChronometer = findViewById(R.id.pausa);
        buttonChronometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining holds the point to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

                isPaused = true;
            }
        });


        // previo ejercicio
        ImageView buttonPreviousImage = findViewById(R.id.left);
        buttonPreviousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself on its next tick instead of
                // finishing and opening another screen while this one closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = getResources().getString(R.string.pausa);
                    String string2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name, with no separator added.
                    String string3 = string1 + string2;
                    ttsManager.initQueue(string3);
                }

                // With both transition animations set to 0 the switch is instant, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // siguiente ejercicio
        ImageView buttonSkipImage = findViewById(R.id.right);
        buttonSkipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Announces the name of the exercise that follows, the same text onCountdownFinish
                // speaks.
                if (sharedPref.getBoolean("voz", true)) {
                    String string1 = getResources().getString(R.string.pausa);
                    String string2 = ejercicioNext;
                    String string3 = string1 + string2;
                    ttsManager.initQueue(string3);
                }

                // Skipping leads to the same P6 screen that onCountdownFinish opens when time runs
                // out.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        // close rutina
        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once, and the timer is paused so it doesn't
                // run out behind the dialog.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        // compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so the cue calls from the buttons and from
        // onCountdownFinish have an engine to speak through.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds becomes 45000 ms, with a tick every 100 ms.
        long millisInFuture = (long) duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the timer built by the continue button; the two must stay in
                // step.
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


        Context context= this;
        mInterstitialAd = new InterstitialAd(context.getApplicationContext());
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps one loading for the next exit.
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
        // Restarts the GIF whenever the screen becomes visible, even while the timer stays paused.
        gifImageView.startAnimation();

        // True only after onStop interrupted a running timer; clicking continue rebuilds the timer
        // from timeRemaining and plays the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that was already paused or canceled is not marked for resumption, so it stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it opens the close dialog and pauses the timer.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish once the countdown hits zero without having been
     * cancelled on a tick.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // pito defaults to on, so the whistle plays unless it has been switched off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string1 = getResources().getString(R.string.pausa);
            String string2 = ejercicioNext;
            String string3 = string1 + string2;
            ttsManager.initQueue(string3);
        }

        // Uses the same instant transition as the next button: it opens P6 and finishes this
        // screen.
        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the exit dialog. Close and continue only dismiss it and leave the
     * timer paused, so the user resumes with the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // finishAffinity finishes this activity and those below it in the task before
                    // C4N3E1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                    // Only the monthly flag matters here: when it is false the interstitial is
                    // shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled so its remaining ticks cancel it instead of
                    // reaching onCountdownFinish.
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Called only for users without the monthly flag; both listener callbacks are empty, so
     * loading the ad is all this does.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the screen's lifecycle to the banner so it resumes, pauses and is released
        // together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds a fresh request on each call; it runs at creation and after every close of the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
