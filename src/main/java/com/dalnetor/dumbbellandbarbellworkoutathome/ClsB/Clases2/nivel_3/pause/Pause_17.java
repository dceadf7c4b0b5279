/*
 * A ten-second rest countdown shown before the next giant-set exercise: it loads the exercise
 * title, its GIF from assets and a bottom banner, then ticks a timer that updates a number and a
 * progress bar. The state shared by the handlers is the isPaused and isCanceled flags plus
 * timeRemaining. Pausing only sets a flag, and the next tick cancels the timer. Continuing builds
 * a fresh timer from timeRemaining. When the timer finishes it plays a whistle and speaks,
 * depending on preferences, and then starts MainActivity17 while clearing the earlier screens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back to MainActivity16, and ejercicioName when moving on
     * to MainActivity17; in this screen both read the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause-like action (pause button, info, share, close dialog) and read on each
     * tick; a tick that sees it true cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, Salir), so onStop does not arrange an
     * automatic resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart can restart it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; this file holds the subscription flags, separate from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String Item){
        return  getPreferenceObject().getBoolean(Item,false); }

    public void saveSubscribeItemValueToPref(String ItemValue,boolean newValue){
        // commit() writes synchronously, so a read right after this sees the new value.
        getPreferenceEditObject().putBoolean(ItemValue,newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name= getResources().getString(R.string.man_m2_4);
        ejercicioName= getResources().getString(R.string.man_m2_4);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif= "man_m2_4.gif";
        ejercicioVideo= "7dN7GGlBHP4";

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is swallowed here, leaving the GIF view empty while
            // the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imageEj = findViewById(R.id.ejer17);
        imageEj.setImageResource(R.drawable.ic_ejercicios);
        imageEj.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo     =    ejercicioName;
        final String desc       =    ejercicioDesc;
        final String gif        =    ejercicioGif;
        final String video      =    ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the detail screen makes the next tick cancel the
                // countdown; onStop then sees isPaused and does not auto-resume, so the user has
                // to press continuar.
                gifImageView.stopAnimation(); isPaused = true;
                Intent mainIntent = new Intent(Pause_17.this, DetailActCls.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                startActivity(mainIntent);
             }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        boolean subscribeMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribeBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribeYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // any active subscription hides the banner
        if(subscribeMonthly || subscribeBiyearly || subscribeYearly){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        ttsManager = new TTSManager();
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_17.this);
        // Rest length in seconds; the tick handlers divide by duration * 10 to turn milliseconds
        // into a percentage.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager.init(Pause_17.this);
        // 10 * 1000 gives a 10000 ms countdown with a tick every 100 ms.
        long millisInFuture = duration * 1000;

        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_17.this);
             }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused tick does no UI work and cancels the timer, so timeRemaining can lag
                // the true time by up to one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both flags default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = ejercicioName;
                    ttsManager.initQueue(text3);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, so Back from MainActivity17 does not come back here.
                finishAffinity();
            }
        }.start();

        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog constructor shows itself; the object is kept only for that side
                // effect.
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                // The share action pauses the countdown and sends only this fixed text through the
                // system chooser.
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));}
        });


        ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This handler is also reached from onStart through performClick, so an automatic
                // resume speaks the same cue as a manual one.
                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text3); }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last unpaused tick rather than from the full duration; each
                // resume makes a new timer object.
                long millisInFuture = timeRemaining;

                // Cancelling first keeps two timers from ticking the same views when continuar is
                // pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer: duration is still the full 10
                            // seconds, so the bar keeps its scale after a resume.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path plays the whistle and speaks the exercise name as "pito"
                        // and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text3 = ejercicioName;
                            ttsManager.initQueue(text3);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick and leaves
                // timeRemaining for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text3);
                }
            }
        });


        ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from scheduling a resume as this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = ejercicio0Name;
                    ttsManager.initQueue(text3);
                }

                // Plain finish() here, unlike the finish path, so earlier screens stay in the back
                // stack.
                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = ejercicioName;
                    ttsManager.initQueue(text3);
                }

                // Skips the rest of the pause and opens the next exercise at once; no whistle is
                // played on this path.
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after a detail screen,
        // share sheet or dialog returns.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so a countdown interrupted by onStop resumes from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume; onStop also sets isPaused,
        // so the first timer's next tick cannot race with the restart in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it pauses and asks first, and only Salir in the
        // dialog exits.
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    /**
     * Built and shown from its constructor; Cerrar and Continuar only dismiss, leaving the
     * countdown paused until continuar is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by Back or an outside touch, with the same
            // effect as Cerrar.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Marking the screen canceled before finish() stops the timer on its next tick
                    // and keeps onStop from scheduling a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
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
        // The request registers DEVICE_ID as a test device before loading the ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events do nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check matters only if onCreate failed before the banner lookup; when
        // subscribed, the view is found but hidden, and these calls still reach it.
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
