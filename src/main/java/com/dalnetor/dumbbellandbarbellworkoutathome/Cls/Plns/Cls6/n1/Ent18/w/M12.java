/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown with a progress bar, then moves on. Pausing works
 * through shared flags: isPaused or isCanceled make the running timer cancel itself on its next
 * tick, timeRemaining keeps the last ticked value, and the continuar button builds a fresh timer
 * from it. The left arrow opens P12, while the right arrow and the end of the countdown open P13;
 * each may speak a cue and then finishes this activity. A bottom banner ad loads unless a stored
 * subscription flag is true, and onStop/onStart pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the first timer's length and scales the progress value
     * on every tick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Read by both timers' onTick; setting it true stops a running timer at its next tick, not at
     * once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs, and continuar
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioGif, ejercicioVideo, ejercicioDesc;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a flag never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String iItemName){
        return getPreferenceObject().getBoolean(iItemName, false);
    }

    public void saveSubscribeItemValueToPref(String iItemName, boolean iItemValue){
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(iItemName,iItemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids a rotation recreating the activity and starting a new
        // countdown from scratch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; the flag makes it cancel itself at the next
                // 100 ms tick.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(M12.this);
            }
        });

        // The current exercise comes from resources, and ejercicioNext is the name announced when
        // moving on to P13.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif  = "z74.gif";
        ejercicioVideo  = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z45);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Obtener la GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Leer el archivo GIF desde la carpeta assets
        try {
            // The whole GIF is read into memory because the view is fed raw bytes; on an
            // IOException the view stays empty and the timer still runs.
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info listener below can capture the values it passes to the detail
        // screen.
        final String title  = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, giving 35000 ms for the first timer below.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Sin anuncios para cualquier suscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags being true hides the banner and skips the ad
            // request.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags so the new timer's ticks are not cancelled straight
                // away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any previous timer keeps two timers from ticking and updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the milliseconds saved by the last tick, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // duration * 10 is 350, so 35000 ms left gives 100 and 17500 ms gives
                            // 50; the bar falls toward 0 as time runs out.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation and isPaused change here; the saved timeRemaining is left for
                // continuar to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer's next tick from updating views or saving
                // time before the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioName);
                }
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() together with overridePendingTransition(0, 0) swaps screens without
                // animation and keeps this one off the back stack.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(texto + ejercicioNext);
                }
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object builds and shows itself in its constructor, so the reference
                // is not kept.
                new M12.DialogCerrarRutina(M12.this);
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
                // The shared text is the app's store listing, offered through a chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it draw its filled part from the opposite end.
        progressBar.setRotation(180);
        textView    = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any cue is queued by the listeners or by
        // onCountdownFinish.
        ttsManager.init(this);

        long millisecondsInSecond = 1000;
        long durationInMillis = (long)duration * millisecondsInSecond;
        long countDownInterval = 100;

        // First run uses the full duration; its tick logic matches the one in the continuar
        // listener, so both timers update views the same way.
        countDownTimer = new CountDownTimer(durationInMillis, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows "34".
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    // Iniciar la animación del GIF cuando la actividad se vuelve visible
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF, and a countdown that onStop paused resumes through the continuar
        // button.
        gifImageView.startAnimation();
        // Clearing the flag first means a later onStart does not resume again unless onStop set it
        // anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continuar button reuses its resume logic, including the spoken cue
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Detener la animación del GIF cuando la actividad deja de ser visible
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the close dialog and pauses the countdown and
        // animation.
        new M12.DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish, it resets the bar, optionally whistles and speaks the
     * next exercise's name, then opens P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            ttsManager.initQueue(texto + ejercicioNext);
        }
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each lifecycle call is passed on to the banner, whose reference stays set even when it
        // is hidden.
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
     * Inner class so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and continuar
            // do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar      = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir          = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar      = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the timer canceled before leaving stops any later tick from touching
                    // the views.
                    isCanceled = true;
                    // finishAffinity() closes this task's activities in the affinity, then the
                    // routine's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // continuar button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
