/*
 * Runs one timed exercise step. It shows a looping GIF from assets, a 30-second countdown with a
 * progress bar, and optional whistle and spoken cues, then moves on to M3. Pause, info, share,
 * close and back set isPaused, so the running CountDownTimer cancels itself on its next tick and
 * timeRemaining keeps the last ticked value. The continue button builds a fresh timer from that
 * value. onStop and onStart use resumeOnStart to halt a timer that was running when the screen
 * left view and resume it later; left and right buttons cancel it and jump to M2 or M3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise texts, asset name and video id, all filled in onCreate and passed on to the detail
     * screen or spoken by the TTS cues.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioName0;
    String ejercicioDesc;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Eight layout slots this screen does not use; onCreate hides each one.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left for good, so onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also used to scale tick times to progress values.
     */
    private int duration;
    /**
     * Mode 0 is private mode; reading through the application context gives every caller the same
     * named file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sharedPrefKey) {
        return getPreferenceObject().getBoolean(sharedPrefKey, false);
    }
    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String sharedPrefKey, boolean value) {
        getPreferenceEditObject().putBoolean(sharedPrefKey, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioName is spoken when this step ends or the right button is used; ejercicioName0
        // is spoken only for the left button.
        ejercicioName0 = getResources().getString(R.string.est_05);
        ejercicioName = getResources().getString(R.string.est_37);
        ejercicioDesc = getResources().getString(R.string.Desc_est_37);
        ejercicioGif = "est_37.gif";
        ejercicioVideo = "LtVAGRJB0F8";

        ejer8 =  findViewById (R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 =  findViewById (R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 =  findViewById (R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 =  findViewById (R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById (R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById (R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById (R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById (R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView TextTitulo = (TextView) findViewById(R.id.titulo);
        TextTitulo.setText(ejercicioName);


        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets; if opening fails, the view stays empty
        // and no animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red colour resource.
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer3.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_10);


        // Final copies let the anonymous click listener below read the values.
        final String titu  = ejercicioName;
        final String des  = ejercicioDesc;
        final String g  = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info =  findViewById (R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the step; the timer then cancels on its next
                // tick and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent( P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is requested only when the monthly flag is false; otherwise it stays hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView tp = (TextView) findViewById(R.id.textPausa);
        tp.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "30";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it runs from the opposite end as time drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 seconds gives 30000 ms, computed in int arithmetic before widening.
        final long durationMillis = duration * 1000;

        //Contador
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining ms onto 0..100: with 30 s,
                    // 30000/300 = 100 at start and 15000/300 = 50 halfway.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // After cancel no further ticks or onFinish arrive; timeRemaining still holds
                    // the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice cues are each skipped only when their preference is
                // explicitly false.
                if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)){
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from M3 does not return to this step.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the step; choosing to stay leaves the timer stopped until
                // continue is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the step
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar
        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume, then clears both flags before the new timer is built so
                // its first tick is accepted.
                if (sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the old timer is canceled, and the new
                // timer counts down only what was left.
                long startMillis = timeRemaining;
                // Canceling first prevents two timers from ticking and both reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick logic matches the first timer's, so progress still scales against the
                // full duration rather than startMillis.
                countDownTimer = new CountDownTimer((startMillis), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //Pausar
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; the next onTick sees isPaused and
                // cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });


        //Left
        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well stops onStop from arming a resume while this screen
                // is being replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String txt = ejercicioName0;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //Right
        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to M3 without the whistle, speaking the current exercise name if
                // voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its handler: the voice cue, a flag reset
            // and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is halted and marked for resume; a paused or
        // canceled step stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same confirm dialog as the close button and
     * pauses the step.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; the object itself is not kept, and the dialog's
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss, leaving the step paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking canceled first means the onStop that follows finish will not arm a
                    // resume; the user goes back to C10Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C10Act.class));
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner .loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events have no effect here.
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
     * The banner's resume, pause and destroy follow the activity's lifecycle; the null checks
     * guard against a lifecycle call before onCreate has set the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner .resume();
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
            mBottomBanner .destroy();
        }
    }
}
