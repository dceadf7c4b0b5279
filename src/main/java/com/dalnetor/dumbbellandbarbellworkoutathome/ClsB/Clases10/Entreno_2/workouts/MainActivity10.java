/*
 * A single timed exercise screen. It runs a 35-second countdown, shows it as whole seconds and a
 * progress bar, loops the exercise GIF from assets and speaks cues by text to speech. One flag
 * pair, isPaused and isCanceled, is shared by every button, lifecycle hook and timer. Pausing,
 * leaving or opening another screen only sets these flags, and the running timer stops itself on
 * its next tick. Resuming builds a new timer from the saved remaining time. When time runs out, or
 * the arrows are tapped, the screen opens the matching pause screen and finishes. A bottom ad
 * banner loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one exercise: its name, description, GIF asset, video id and next-exercise
 * text are fixed in onCreate.
 */
public class MainActivity10 extends AppCompatActivity {

    // Configuracion Publicidad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Hidden with GONE for subscribers; otherwise loaded in setUpBottomBanner and driven by the
     * lifecycle methods at the end of the class.
     */
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds; both the seconds-to-milliseconds conversion and the progress
     * formula depend on it.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Once set by a button or onStop, the current timer cancels itself on its next tick; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; it blocks the timer just like isPaused, and onStop then
     * leaves auto-resume off.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart restarts only a countdown that the
     * app itself interrupted.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preference file (mode 0) that holds one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Each call fetches the file from the application context, so these helpers don't depend on
     * this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so the ad banner shows by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        boolean result = pref.getBoolean(item, false);
        return result;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        //save the subscription state in the shared preferences
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name read into bytes below; the same name is passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView Background = (ImageView)findViewById(R.id.image);
        Background.setImageResource(R.drawable.clases_b_14);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A read failure is ignored, and the screen goes on with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title1 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer10);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. The timer stops on its next tick, and
        // when the user comes back it stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity10.this, DetailActCls.class);
                i.putExtra("titulo", title1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Default preferences hold the user settings read here: "voz" for spoken cues and "pito"
        // for the end whistle, both on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Dauer der Übung in Sekunden
        String dura = "35";
        // 35 seconds becomes 35000 ms further down, which gives 350 ticks of 100 ms.
        duration = Integer.parseInt(dura);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(MainActivity10.this);
            }
        });

        // Seteamos el contenedor del banner y le cargamos un anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checkear si ya ha comprado el Item
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three subscription flags hides the banner; an ad is requested only
            // when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue: clears both flags, replaces any timer still held with a new one
                // starting at timeRemaining, and, if voice is on, speaks the resume cue.
                gifImageView.startAnimation();
                isPaused = false;
                // boolean wird zurück gesetzt, falls es vorher auf true war
                isCanceled = false;
                // neuer CountDownTimer mit timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. For example, a pause at 20000 ms left
                // restarts here with 20000 ms, showing 20 and progress 57.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // Pausing and leaving do not stop the timer. It checks the flags
                        // on each 100 ms tick and cancels itself at the first tick after isPaused
                        // or isCanceled is set. timeRemaining therefore keeps the last value
                        // shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Integer division by duration*10 maps the time to 0–100; for example,
                            // 35000/350 = 100 at the start and 17500/350 = 50 halfway.
                            int progress = (int) ((l) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Restzeit merken, damit nach einer Pause fortgesetzt werden kann
                            timeRemaining = l;
                        } else {
                            //Wenn pausiert oder abgebrochen, Stoppe den Timer
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //  Aufruf des Timer Code, wenn dieser abgelaufen (finished) ist
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but listeners run only on click, after
                // onCreate has set it.
                if (sharedPref.getBoolean("voz", true)) {
                    String startee = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(startee);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause sets only the flag. The timer stays alive until its next tick, so at most
                // about 100 ms more may show before it stops.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before the new screen opens, so it cannot
                // call onCountdownFinish after this activity finishes.
                isPaused = true;
                // Stoppe den Timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }

                // The left arrow goes to Pause_10 and the right arrow to Pause_11. Both skip the
                // transition animation and finish this screen, so back does not return here.
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stoppe den Timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                // Same target as a normal finish in onCountdownFinish, so skipping ahead and
                // running out of time lead to the same pause screen.
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity10 mainActivity10 = MainActivity10.this;
                // Building the dialog shows it at once; the flag below then stops the timer while
                // the user decides.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Richtiger Progress Start, Stoppe oben
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners but before the first timer starts, so any tick or finish can
        // already use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown started- CountDownTimer
        // Setze den Wert in Millisekuden von duration
        long timeInMs = duration * 1000;
        // First run: starts at once with the full 35000 ms. If a timer is rebuilt by continue, it
        // replaces this reference, which is what the continue and onStop code cancel.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeInMs, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Berechnet die Progress Anzeige neu
                    int progress = (int) ((l) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                //  Aufruf des Timer Code, wenn dieser abgelaufen (finished) ist
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, and the click builds a new timer from
        // timeRemaining, so one stop–start pair resumes exactly once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume. A countdown the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // dialog's exit button.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, because ticks come 100 ms apart, so it is
        // cleared here.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String rest = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(rest + next);
        }

        // Finishing after starting Pause_11 removes this screen from the back stack.
        Intent i = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A helper whose constructor builds and shows the close dialog; it keeps no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon. Every path
            // except exit leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled so the stopped timer stays stopped. It then
                    // returns to Clase10ActivityEntreno2 and finishes.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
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

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device; the listener callbacks below do nothing.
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
        // The banner is forwarded resume, pause and destroy here and in the next two methods,
        // including when it was hidden and never loaded.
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
