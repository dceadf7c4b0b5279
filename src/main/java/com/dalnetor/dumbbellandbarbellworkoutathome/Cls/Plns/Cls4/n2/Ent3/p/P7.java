/*
 * Runs a ten-second get-ready countdown before an exercise: it shows the exercise's name and its
 * GIF from assets, counts down with a number and a progress bar, and when time runs out it plays a
 * whistle and speaks the name (each per user setting), then opens M7. The info, pause, share,
 * close and back actions only set isPaused, and the running timer cancels itself on its next tick.
 * The continue button and onStart build a fresh timer from timeRemaining, the last value a tick
 * stored. The arrow buttons jump to M6 or M7 and set isCanceled so the old timer stops. A banner
 * ad loads only when none of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Owns a single active countdown at a time, held in countDownTimer and replaced on every resume;
 * the shared flags below decide whether its ticks keep running.
 */
public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 10 in onCreate; it is also the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action; a tick that sees it cancels its timer instead of updating the
     * screen, so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick still pending cancels the timer and onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow moves to M6; ejercicioName is spoken for M7.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so these flags are read from the app's own MyPrfDB file,
     * separate from the default preferences used for voice and whistle.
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
     * Returns false when the product id was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to disk synchronously before returning, unlike apply.
        editor.putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer keeps its thread until its next tick sees the
                // flag and cancels.
                isPaused = true;
                DialogInfoClases4Nivel2Entreno3 informacion = new DialogInfoClases4Nivel2Entreno3(P7.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName =  getResources().getString(R.string.z102);
        ejercicioDesc =  getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        final TextView titulo;
        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory at once; on an IOException the view is left
            // without an animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        ImageView check8 = (ImageView) findViewById(R.id.ejer7);
        check8.setImageResource(R.drawable.ic_ejercicios);
        // The icon at ejer7 is tinted with colorRojo using SRC_IN, so only its opaque pixels take
        // the colour.
        check8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



        ImageView imageEntreno = (ImageView) findViewById(R.id.image);
        imageEntreno.setImageResource(R.drawable.clases_04);



        // Final copies let the anonymous click listener capture the current values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent preDetail = new Intent(P7.this, DetailActCls.class);
                preDetail.putExtra("titulo", title);
                preDetail.putExtra("desc", desc);
                preDetail.putExtra("gif", gif);
                preDetail.putExtra("video", video);

                startActivity(preDetail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }

            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        } else {


            // Reached only when all three subscription flags are false, so an ad is requested only
            // for users without one.
            setUpBottomBanner();
        }

        final TextView preparate;
        preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds; every tick computes its progress from this value.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10000 ms in total, ticking every 100 ms, about 100 updates.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millis) {
                if (!isPaused && !isCanceled) {
                // Whole seconds, rounded down: 9950 ms shows 9.
                textView.setText(String.valueOf(millis / 1000));
                // Scales remaining time to a value between 0 and 100: with duration 10 the divisor
                // is 100, so 10000 ms gives 100 and 4300 ms gives 43.
                int progress = (int) (millis / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millis;
                } else {
                    // Pausing works this way: the flag makes the timer stop itself, and
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(P7.this.getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                 }
                progressBar.setProgress(0);

                Intent preEjercicio = new Intent (P7.this, M7.class);
                startActivity(preEjercicio);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M7 does not return to this countdown.
                finishAffinity();
            }

        }.start();



        ImageView close1 = (ImageView)findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // behind it.
                DialogCerrarRutina informacion = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume aloud before restarting the animation and the timer.
                    String fortfahren = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fortfahren);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last saved tick, so a pause at 6400 ms restarts a 6400 ms
                // countdown with the same progress scale.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and both
                    // reaching onFinish, which would open M7 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer in onCreate, so a resumed countdown ends
                    // exactly like an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(P7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }
                        progressBar.setProgress(0);

                        Intent preEjercicio = new Intent (P7.this, M7.class);
                        startActivity(preEjercicio);
                        overridePendingTransition(0,0);
                        finishAffinity();                    }

                }.start();

            }

        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here; its next tick does that.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }

        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the timer on its next tick and keep onStop from scheduling a
                // resume after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicio0Name;
                    ttsManager.initQueue(titulo);
                }

                Intent preEjercicio = new Intent(P7.this, M6.class);
                startActivity(preEjercicio);
                overridePendingTransition(0, 0);
                // Plain finish, unlike onFinish, so only this screen is removed from the task.
                finish();
            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }

                Intent preEjercicio = new Intent(P7.this, M7.class);


                startActivity(preEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the timer is rebuilt from timeRemaining;
            // this also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one that is already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to the next tick, since ticks would otherwise go
            // on while the screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the same exit dialog as the
        // close button and pauses the countdown.
        DialogCerrarRutina informacion = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance is enough: the constructor builds, wires and shows the dialog without
     * keeping a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context pActivity) {

            final Dialog dialog = new Dialog(pActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape in the dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button close = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused; it restarts only from the continue
                    // button.
                    dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so any pending tick cancels the timer; the user is then
                    // sent to C4N2E3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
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


    private void setUpBottomBanner() {
        // The device id is registered as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad have no effect on this screen.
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
    public void onResume( ) {
        super.onResume();
        // The banner is looked up in onCreate before any of these lifecycle calls; the null checks
        // guard the case where that lookup found no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause( ) {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity goes away, including when
            // finishAffinity or finish ends it.
            mBottomBanner.destroy();
        }
    }
}
