/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF from the assets and
 * a 45-second countdown with a progress bar, and it can speak cues through TTSManager. The
 * continue, pause, previous and next buttons and the lifecycle callbacks share the isPaused,
 * isCanceled, timeRemaining and resumeOnStart fields. The countdown uses them to stop itself on a
 * tick and to restart from where it left off. When the countdown finishes, or the next button is
 * pressed, the screen moves on to P11; the previous button moves back to P10. A bottom banner ad
 * loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    // Device id for Get 100% Test Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Pref file holding the subscription flags
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise strings filled once in onCreate; ejercicioNext is the name spoken when moving to
     * P11.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that stops the exercise; the running countdown reads it on its next tick
     * and cancels itself, so a pause takes effect within one tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left or closed, not just paused; the tick handler treats it
     * the same as isPaused, and onStop then skips arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick, which the continue button restarts from; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the subscription preference file in mode 0 (private to the app) through the
     * application context.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never stored reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name){
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value){
        // commit() writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise, and only the continue button starts
                // it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final snapshots that the info listener below puts into the detail screen's intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = (ImageView) this.findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown, which does not restart when the
                // user comes back.
                Intent StartAct = new Intent(M10.this, DetailActCls.class);
                StartAct.putExtra("titulo",title);
                StartAct.putExtra("desc",desc);
                StartAct.putExtra("gif",gif);
                StartAct.putExtra("video",video);
                startActivity(StartAct);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the progress maths below assumes it, since 45 * 10 = 450
        // turns 45000 ms into progress 100.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the ad is requested even if the biyearly
        // or yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView pasar = (ImageView) this.findViewById(R.id.continuar);
        pasar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, so pausing at 30 seconds left restarts a
                // new timer with 30000 ms; a press before any tick passes 0.
                long remainingPausedTime = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never update the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingPausedTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: at 22500 ms left, 22500 / 450 =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtMsg);
                }
            }
        });

        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the countdown's next tick sees it and cancels, while
                // timeRemaining keeps the last active value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txtMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtMsg);
                }

                isPaused = true;
            }
        });


        // REPETIR EJERCICIO ANTERIOR
        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the tick handler stops the timer and onStop does not
                // arm a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Going back announces this screen's own exercise name, whereas the next
                    // button announces ejercicioNext.
                    ttsManager.initQueue(sonido + nombre);
                }

                Intent activity10 = new Intent(M10.this, P10.class);
                startActivity(activity10);
                // A transition of 0, 0 switches screens with no animation, and finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // SIGUIENTE EJERCICIO
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(sonido + nombre);
                }

                Intent activity10 = new Intent(M10.this, P11.class);
                startActivity(activity10);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CERRAR RUTINA
        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //COMPARTIR
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar draws from the opposite end as progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is created after the listeners are set; it is used only inside click and
        // timer callbacks, which run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 seconds becomes 45000 ms for the first timer.
        long durationInMillis = duration * 1000;

        // Started last, after textView and progressBar are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the user had paused the exercise.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer resumes from timeRemaining and the
            // continue voice cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only if the countdown was still active, so a screen the user paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer here instead of waiting for the next tick, so it does not keep
            // running while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity stays open and the close dialog is shown
        // instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown completes: it clears the bar, plays the whistle if the "pito"
     * preference (default true) allows, announces the next exercise, then replaces this screen
     * with P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sonido = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(sonido + nombre);
        }

        Intent activity11 = new Intent(M10.this, P11.class);
        startActivity(activity11);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers the fixed test device id so that this device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the lifecycle running before onCreate has assigned the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Builds and shows the close dialog as soon as it is constructed; it reads and writes the
     * outer activity's state directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it like the
            // close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the exercise paused, and the user must press continue to resume
            // the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick and keeps onStop from arming a
                    // resume while the task closes.
                    isCanceled = true;
                    // finishAffinity() finishes this activity and those below it in the task that
                    // share its affinity, then a fresh routine overview screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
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
}
