/*
 * Runs a 40-second get-ready countdown that shows an exercise GIF from the app assets, then opens
 * M2 when the time runs out. A CountDownTimer ticks every 100 ms, updates the seconds label and a
 * progress bar, and saves the milliseconds left in timeRemaining. Pause, info, share and close
 * only set isPaused, and the next tick then cancels the timer. The continue button builds a new
 * timer from timeRemaining, and onStop/onStart reuse that button through resumeOnStart. The left
 * and right arrows jump to M1 or M2, speaking an exercise name through TTS when the "voz"
 * preference allows it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen for one exercise; nearly all behaviour is wired up inside onCreate.
 */
public class P2 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the timer's total milliseconds and also scales the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that halts the countdown; a running timer checks it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left on purpose, so onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, not in the
     * default preferences used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttoninfo) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P2.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M1; ejercicioName is the title here and
        // is spoken when moving on to M2.
        ejercicio0Name = String.valueOf(getResources().getString(R.string.z11));
        ejercicioName = String.valueOf(getResources().getString(R.string.z15));
        ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_z15));
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView textEjercicio = findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView; if it can't be opened, the
        // screen runs without an animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException error) {
        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These locals hold the exercise data that the info click sends to DetailActCls as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout vc = findViewById(R.id.info);
        vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dg) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads the extras under the keys "titulo", "desc", "gif" and
                // "video".
                Intent nn = new Intent(P2.this, DetailActCls.class);
                nn.putExtra("titulo", titu);
                nn.putExtra("desc", des);
                nn.putExtra("gif", g);
                nn.putExtra("video", v);
                startActivity(nn);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: when it is set the banner is hidden, and the
        // inner checks set the same GONE; otherwise an ad is loaded into the banner.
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

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Preparation time is fixed at 40 seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P2.this);
        // Gives 40 seconds, so the timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        long cd = duration * 1000;

        countDownTimer = new CountDownTimer(cd, 100) {

            public void onTick(long millisUntilFinished) {
                // Check if the activity is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Update the timer's text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds onto 0..100: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining on the timer
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops this timer within one 100 ms tick of a
                    // pause; timeRemaining keeps its last value for the resume.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the speech play unless
                // the user switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = ejercicioName;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Once the time runs out, go on to the next exercise
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activities, so Back from M2 does not return to
                // this countdown.
                finishAffinity();
            }
        }.start();

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonClose) {
                // The dialog opens while the countdown is paused; its continue button only
                // dismisses it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompartir = findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View continuar) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(sn_continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved point: if the pause came at 23400 ms, the new timer runs
                // 23400 ms and the bar starts again at 58.
                long cd = timeRemaining;

                // An earlier timer may still be ticking, for example when continue is pressed
                // without a pause; cancelling it stops two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one need matching
                // changes in the other.
                countDownTimer = new CountDownTimer(cd, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Check if the activity is paused or canceled
                        if (!isPaused && !isCanceled) {
                            // Update the timer's text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining on the timer
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0Name = ejercicioName;
                            ttsManager.initQueue(ejercicio0Name);
                        }

                        // Once the time runs out, go on to the next exercise
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pausa) {
                // Pausing only sets the flag; the timer stops on its next tick, not here.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_paused = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(sn_paused);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View left) {
                // Both flags are set so that the ticks stop and onStop does not schedule a resume
                // for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so activities below this one in the task
                // stay open.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View right) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, made as the screen opens.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming through performClick runs the continue handler's logic, including the spoken
        // resume phrase and the rebuilt timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; a countdown the user had paused
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog; the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it and leaves the countdown
            // paused until continue is pressed.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonCerrar) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View newActVar) {
                    // Leaving clears this task's activities and opens the Clase6Nivel1Entreno16
                    // screen; the interstitial is shown only when the monthly flag is unset.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled so that the onStop caused by leaving does not
                    // set resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonContinuar) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P2.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // Passes the activity's resume, pause and destroy events on to the banner AdView, which is
        // assigned in onCreate.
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
     * Builds a request with the same test device as the banner and starts loading the
     * interstitial; called on create and after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P2.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
