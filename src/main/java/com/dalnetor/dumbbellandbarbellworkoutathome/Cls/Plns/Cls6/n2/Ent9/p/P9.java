/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills the layout with the z32
 * exercise's title, the GIF read from assets and a highlighted strip position, then starts a
 * 50-second countdown with a 100 ms tick that updates a text and a reversed progress bar. The
 * pause, info, share and close handlers only set the shared isPaused and isCanceled flags, which
 * each tick reads to cancel the timer; the continuar handler builds a fresh timer from
 * timeRemaining. When a countdown ends, or the right arrow is tapped, the screen may whistle and
 * speak, then opens M9; the left arrow opens M8. onStop and onStart pause and resume a running
 * countdown while the screen is hidden, and a bottom ad banner is loaded unless a stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Content of the current exercise, set once in onCreate and passed to the detail screen and to
     * speech.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name spoken when the left arrow moves back to M8.
     */
    String ejercicio0Name;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting; like isPaused it makes the next tick cancel
     * the timer, and only the continuar handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last shown tick; the continuar handler restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that case and
     * not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


    //Business Logic

    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the private PREF_FILE store, apart from the default
        // preferences that hold the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never stored reads as false, so a device with no saved purchase flag gets the
        // banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to storage before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed portrait means rotating the device doesn't recreate the activity, which would run
        // onCreate again and start a new 50-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clasesInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        clasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses here; the countdown goes on when the continuar button is tapped.
                new DialogInfoClases6Nivel2Entreno9(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // Hides five of the strip's image views; ejer9 below is marked as the current one.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //nombre del gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because the view takes a byte array; if the asset
        // can't be opened, the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Resaltar ejercicio actual
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer9);

        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours only the icon's opaque pixels, so the shape stays and turns red.
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //nombre de la imagen de fondo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Copied into locals that the anonymous listener captures, holding the values as they are
        // at this point.
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent nextActivity = new Intent(P9.this, DetailActCls.class);
                nextActivity.putExtra("titulo",title);
                nextActivity.putExtra("desc",description);
                nextActivity.putExtra("gif",gif);
                nextActivity.putExtra("video",video);
                startActivity(nextActivity);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when it is true the banner is hidden whatever the
        // inner checks find, and when it is false the ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //Time.
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration1 = "50";
        // Parsed from a fixed string, so duration is 50 and timing below is 50,000 ms.
        duration = Integer.parseInt(duration1);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int before widening to long; 50 s gives 50,000, far
        // inside int range.
        long timing = duration * 1000;
        countDownTimer = new CountDownTimer(timing, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through the flags: the next tick sees one set and the timer
                // cancels itself. timeRemaining keeps the last tick's value, so a resume can be off
                // by up to 100 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500, so 50,000 ms gives 100, 25,000 ms gives
                    // 50 and 999 ms gives 1.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ges = ejercicioName;
                    ttsManager.initQueue(ges);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(P9.this, M9.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M9 opens without them on the back stack.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses; choosing continue in the dialog only dismisses
                // it, so the timer stays paused.
                new DialogCerrarRutina(P9.this);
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

                // Sends a plain-text store link through the system chooser; the exercise is still
                // paused when the user comes back.
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent1.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent1, "Share with"));
            }
        });

        ImageView restart = (ImageView) findViewById(R.id.continuar);
        restart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ges = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ges);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                long timing = timeRemaining;
                // The old timer is cancelled so that only one timer updates the views and can
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded tick, e.g. paused at 32,400 ms gives a 32,400 ms
                // countdown whose progress still divides by duration * 10, so the bar starts at 64
                // on the full 50-second scale.
                countDownTimer = new CountDownTimer(timing, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent11 = new Intent(P9.this, M9.class);
                        startActivity(intent11);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ges = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ges);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, so it does
                // not go on to open M9 after this screen has moved to M8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ges = ejercicio0Name;
                    ttsManager.initQueue(ges);
                }
                Intent intent1 = new Intent(P9.this, M8.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so earlier activities in the task stay.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same stop as the left arrow, then moves to M9 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ges = ejercicioName;
                    ttsManager.initQueue(ges);
                }
                Intent intent1 = new Intent(P9.this, M9.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a resume after onStop goes through the same flag
            // reset, voice prompt and fresh timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //botón retroceso
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is
     * enough; its handlers work on the outer activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Cerrar cruz
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Exit button
            final Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            //Continuar button
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //button Aus
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick, then this activity finishes and
                    // Clase6Nivel2Entreno9 starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });
            //Button continue
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until continuar is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Name of the private preference file holding the subscription flags read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // Called from onCreate only when the monthlyId flag is false; the request is built with
        // addTestDevice(DEVICE_ID).
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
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
        // The banner is resumed, paused and destroyed along with the activity, so the AdView
        // follows the screen's lifecycle.
        super.onResume();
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
}
