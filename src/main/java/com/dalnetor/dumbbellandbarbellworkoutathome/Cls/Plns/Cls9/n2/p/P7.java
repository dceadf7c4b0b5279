/*
 * Runs one timed step of a workout sequence. It shows the exercise title and an animated GIF from
 * assets, counts down 30 seconds on a label and a progress bar, and when time runs out it plays an
 * optional whistle and spoken cue and opens M7. Pausing works through the shared isPaused and
 * isCanceled flags, which each countdown tick checks before cancelling itself. Resuming builds a
 * new countdown from timeRemaining, the last value a running tick recorded. onStop and onStart
 * reuse this pause and resume path, and the buttons step back to M6, skip to M7, share, or open an
 * exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Spoken only when the left button moves back to M6. The other four strings describe this
     * exercise and are passed to DetailActCls by the info button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    // controller
    private boolean isPaused = false;
    /**
     * isPaused is set by every action that halts the countdown, including ones the user can resume
     * from. isCanceled is set only when leaving the step (left, right or exit). onStop arms
     * resumeOnStart only while neither flag is set.
     */
    private boolean isCanceled = false;

    //timer
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds. It also serves as the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused. A resumed countdown starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. onStart then clears it and resumes, so a
     * step the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    //tts
    private TTSManager ttsManager = null;

    //admob
    private AdView mBottomBanner;

    //subs
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the private (mode 0) preference file holding the subscription flags. This file is
     * separate from the default preferences kept in sharedPref.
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
     * A key that was never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit blocks until the write finishes. Its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is not cancelled here. It stops on its next tick, within about 100
                // ms, and stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(P7.this);
            }
        });

        //call values
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        //Set title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //set gif
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into memory before being handed to the view. If the
        // asset cannot be opened, the view stays blank and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent=new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad is requested; otherwise setUpBottomBanner loads one.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //timer

        //progressbar prgvalue
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 30 seconds, giving msTotal = 30 * 1000 = 30000 ms below.
        duration = Integer.parseInt("30");

        //progressbar draw
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so it drains from the opposite end.
        progressBar.setRotation(180);

        //timer count
        textView = findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long msTotal = duration * 1000;
        // Ticks every 100 ms. The label shows whole seconds by integer division, so 15999 ms reads
        // as 15.
        countDownTimer = new CountDownTimer(msTotal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing and leaving stop the timer through these flags, so each tick checks them
                // and cancels when either is set.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 300. At the start, 30000 / 300 = 100;
                    // halfway, 15000 / 300 = 50; at 299 ms left, it is 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }


            }

            @Override
            public void onFinish() {
                // Both the "pito" (whistle) and "voz" (voice) preferences default to true when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVozSn = ejercicioName;
                    ttsManager.initQueue(textoVozSn);
                }

                progressBar.setProgress(0);
                Intent next = new Intent(P7.this, M7.class);
                startActivity(next);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M7 does not return here.
                finishAffinity();
            }
        }.start();

        //buttons
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only dismisses itself on close or continue. isPaused stays set, so
                // the countdown stays stopped until continuar is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the chooser covers the screen, onStop does
                // not arm resumeOnStart. The timer therefore stays paused on return.
                isPaused = true;

                Intent shareIntent =   new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resume: the old timer is cancelled and a fresh countdown starts from timeRemaining.
        // isCanceled is cleared as well so the new timer's ticks are not dropped.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVozSn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVozSn);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last value a running tick stored. For example, pausing with
                // 12.3 s left restarts at about 12300 ms. If no tick has run yet, this is 0.
                long msTotal = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(msTotal, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textoVozSn = ejercicioName;
                            ttsManager.initQueue(textoVozSn);
                        }
                        progressBar.setProgress(0);
                        Intent next = new Intent(P7.this, M7.class);
                        startActivity(next);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Like the other pause points, this takes effect on the next tick rather than
                // cancelling the timer directly.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVozSn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVozSn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags before navigating cancels the running timer on its next tick.
                // It also keeps onStop, which runs as this screen is covered, from arming a
                // resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVozRtn = ejercicio0Name;
                    ttsManager.initQueue(textoVozRtn);
                }

                Intent next = new Intent(P7.this, M6.class);
                startActivity(next);
                overridePendingTransition(0,0);
                // Unlike onFinish, only this activity is finished, so the activities below it stay
                // in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVozSn = ejercicioName;
                    ttsManager.initQueue(textoVozSn);
                }

                Intent next = new Intent(P7.this, M7.class);
                startActivity(next);
                overridePendingTransition(0,0);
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
            // Resumes through the continuar handler, which also plays its spoken cue when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick. timeRemaining keeps the value
            // from the last tick, so the onStart resume continues from there.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //controller
    @Override
    public void onBackPressed() {
        // Same effect as the close button: the exit dialog opens and the countdown stops on its
        // next tick.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed. Its listeners act on the
     * enclosing activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside also dismisses the dialog, which leaves the
            // step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finish so any remaining tick cancels the timer and onStop does
                    // not arm a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(P7.this.getApplicationContext(), C9ActN2.class));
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

    private void setUpBottomBanner(){

        AdRequest build = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(build);
        // Both callbacks are empty, so loading success or closing of the ad changes nothing on
        // this screen.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
}
