/*
 * Runs a ten-second "get ready" countdown before a workout screen, showing the coming exercise's
 * title and an animated GIF loaded from the app assets, with a progress bar, a whistle and spoken
 * cues. The flags isPaused and isCanceled are shared by the timer callbacks and every button
 * handler: a handler only sets a flag, and the running timer cancels itself on its next tick. The
 * continue button rebuilds the timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * pause and later resume it. When the countdown ends or is skipped, MainActivity24 opens; the back
 * arrow opens MainActivity23; the exit dialog returns to Clase4ActivityNivel_2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * A pause screen whose whole setup happens in onCreate; the other methods react to lifecycle
 * events and clicks.
 */
public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; the whistle and voice
     * settings are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set once in onCreate from resources and constants; ejercicio0Name is spoken only when going
     * back to the previous exercise.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Setting isPaused does not stop the timer by itself; onTick checks it and calls cancel(), so
     * the countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by onTick, used as the starting length when the continue button
     * builds a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while the activity is stopped after onStop interrupted a running countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity or restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio_0 names the previous exercise, ejercicio_1 the next one; the video string is
        // passed unchanged to the detail screen.
        String ejercicio_0 =  getResources().getString(R.string.man_m7_10);
        String ejercicio_1 =  getResources().getString(R.string.man_m7_20);
        String Desc_ejercicio_2 =  getResources().getString(R.string.Desc_man_m7_20);
        String Gif_ejercicio_2 =  "man_m7_20.gif";
        String Vid_ejercicio_2 =  "lFpFnrBpZWw";

        ejercicioName = ejercicio_1;
        ejercicioDesc = Desc_ejercicio_2;
        ejercicio0Name = ejercicio_0;
        ejercicioGif = Gif_ejercicio_2;
        ejercicioVideo = Vid_ejercicio_2;

        final TextView Titulo = (TextView)findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory because GifImageView takes its frames as a byte
        // array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the progress icon for this step red with SRC_IN, so only the icon's shape takes
        // the color.
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer24);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView myFab = (ImageView)findViewById(R.id.image);
        myFab.setImageResource(R.drawable.clases_b_04);


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opens the exercise details and pauses the countdown; it stays paused after returning
        // until continue is tapped.
        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is only loaded when the monthly subscription is not active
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);
        // The countdown lasts 10 seconds; duration2 converts this to 10000 ms for the timer.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it run in the opposite direction as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised before the timer starts, so the spoken cue in onFinish can
        // use it.
        ttsManager.init(this);
        long duration2 = duration * 1000;
        ImageView bInfoPause = (ImageView) findViewById(R.id.buttonInfoClases);
        bInfoPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_24.this);
            }
        });

        // Ticks every 100 ms, so the text, the progress and timeRemaining are refreshed ten times
        // a second.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows "9" and 999 ms shows "0".
                    textView.setText("" + l / 1000);
                    // progress in percent of the full duration
                    int progress = (int) (l / (duration * 10));
                    // With duration 10 the divisor is 100: l = 10000 gives 100, l = 7500 gives 75
                    // and l = 50 gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            // Both settings default to true when unset; finishAffinity closes this task's
            // activities, so back from MainActivity24 does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String set_ejercicio = ejercicioName;
                    ttsManager.initQueue(set_ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The close button shows the exit dialog and pauses; dismissing the dialog leaves the
        // countdown paused.
        ImageView bCloseClases = (ImageView) findViewById(R.id.buttonClose);
        bCloseClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView bShareClases = (ImageView) findViewById(R.id.buttonShare);
        bShareClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the app's store page as plain text through a system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Cancels any running timer first so two timers never tick together, then starts a new one
        // from timeRemaining. For example, a pause at 6420 ms resumes with a 6420 ms timer.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String set_ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(set_ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local duration hides the field, so the tick code below must use
                // Pause_24.this.duration for the 10-second total.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + l / 1000);
                            // Still divides by the full 10 seconds, not the resumed length, so the
                            // bar continues from where it stopped, e.g. 6420 ms gives 64.
                            int progress = (int) (l / (Pause_24.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String set_ejercicio = ejercicioName;
                            ttsManager.initQueue(set_ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pauses the animation and the timer and speaks the pause cue if voice is enabled; only
        // continue restarts them.
        ImageView myFab2 = (ImageView)findViewById(R.id.pausa);

        myFab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String set_ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(set_ejercicio);
                }
            }
        });


        // Setting isCanceled as well keeps onStop from scheduling a resume while this activity
        // closes; finish() removes only this screen.
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String set_ejercicio = ejercicio0Name;
                    ttsManager.initQueue(set_ejercicio);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        // Skips the rest of the countdown and opens the same next screen onFinish would, but
        // without the whistle.
        ImageView saltar = (ImageView) findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String set_ejercicio = ejercicioName;
                    ttsManager.initQueue(set_ejercicio);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF on every start; resuming is left to the continue button's handler, which
     * also speaks its cue if voice is enabled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resume, so a countdown the user paused
     * stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Does not call super, so back never closes the screen directly; it shows the exit dialog and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Removing the default window title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // make the background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflating our custom dialog layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel the dialog
                    dialog.dismiss();
                }
            });

            // isCanceled stops the tick loop and keeps onStop from setting resumeOnStart while the
            // activity finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // leave the routine and go back to the class overview
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                }
            });

            // Like the close icon, this only dismisses the dialog; the countdown stays paused
            // until continue is tapped.
            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel the dialog
                    dialog.dismiss();
                }
            });


            // Display the dialog on the screen
            dialog.show();
        }
    }

    /**
     * Assigned in onCreate; the lifecycle methods below check it for null before forwarding calls
     * to it.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks do nothing.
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

    /**
     * Resumes the banner with the activity; onPause and onDestroy forward the matching AdView
     * calls.
     */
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
