/*
 * Runs a 60-second "get ready" countdown that plays between exercise screens, with the next
 * exercise's name, description and looping GIF on show. A CountDownTimer ticking every 100 ms
 * drives the number and the progress ring, and records the remaining time. The shared isPaused,
 * isCanceled and timeRemaining fields link the timer to the buttons and lifecycle methods: pausing
 * sets a flag that makes the next tick cancel the timer, and resuming builds a new timer from
 * timeRemaining. When the count ends, or the right arrow is pressed, the activity opens
 * MainActivity18; the left arrow opens MainActivity17. onStop and onStart together pause a running
 * countdown while the screen is hidden and resume it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen; every button handler and lifecycle method reads or writes the pause, cancel
 * and remaining-time fields below.
 */
public class Pause_18 extends AppCompatActivity {

    //SharedPref file name
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true by any action that should stop the countdown; the timer does not stop at once
     * but cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user has left this screen for good (arrow or exit), so ticks cancel and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the last tick that ran, updated about every 100 ms; the resume handler
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed by onStart to restart it
     * once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name and ejercicioName both hold the same string resource; the left arrow speaks
     * the first, while the finish and right-arrow paths speak the second.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //AdMob
    private AdView mBottomBanner;
    /**
     * Registered with AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //InApps
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, not in the
        // default preferences read later.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the preference file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation cannot recreate the activity and restart the countdown
        // from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name  = getResources().getString(R.string.barra_m2_10);
        ejercicioName   = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc   = getResources().getString(R.string.Desc_barra_m2_10);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif   = "barra_m2_10.gif";
        ejercicioVideo   = "E_YTRdNN9Z8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed: the screen works without the
        // animation and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer18 = findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String titulo_f = ejercicioName;
        final String desc_f = ejercicioDesc;
        final String gif_f = ejercicioGif;
        final String video_f = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown on its next tick while the detail screen is open; only the
                // resume button restarts it.
                isPaused = true;

                Intent cambio = new Intent(Pause_18.this, DetailActCls.class);

                cambio.putExtra("titulo",titulo_f);
                cambio.putExtra("desc",desc_f);
                cambio.putExtra("gif",gif_f);
                cambio.putExtra("video",video_f);

                startActivity(cambio);

            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored as true; when that
        // flag is false, an ad is requested instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // it is subscribed, disable banner ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // it is subscribed, disable banner ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // it is subscribed, disable banner ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 60 seconds; duration also scales the progress formula
        // in onTick.
        String time = "60";
        int parseInt = Integer.parseInt(time);
        duration = parseInt;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill shrink in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Int multiplication before widening to long: 60 * 1000 = 60000 ms.
        long secondsInMilli = parseInt * 1000;

        ImageView buttoninfoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        buttoninfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog pauses the countdown; only the resume button restarts
                // it.
                new DialogInfoClase9Entreno9(Pause_18.this);
            }
        });


        // Ticks every 100 ms so that timeRemaining stays within about a tenth of a second of the
        // real remaining time.
        countDownTimer = new CountDownTimer(secondsInMilli, 100) {
            @Override
            public void onTick(long millis) {
                // Pausing works through flags because the handlers do not cancel this timer
                // themselves; the first tick after a flag is set calls cancel().
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));

                    // Maps remaining ms to 0..100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millis;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                        String extraEventos = ejercicioName;
                        // Announces the exercise that is about to start.
                        ttsManager.initQueue(extraEventos);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity18 does not return here.
                finishAffinity();
            }
        };

        countDownTimer.start();

        ImageView buttonCerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing the dialog leaves it
                // paused until the resume button is pressed.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store page, offered through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                //Para compartir la url:
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuarCrono = (ImageView)findViewById(R.id.continuar);
        continuarCrono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler. It is also triggered from onStart through performClick when a
                // countdown was interrupted by onStop.
                if (sharedPref.getBoolean("voz", true)) {
                    String extraEventos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(extraEventos);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                // The new timer starts from the last recorded tick, e.g. 42300 ms left shows 42
                // and progress 70.
                long corregirTiempo = timeRemaining;

                // Cancels the previous timer so that two timers never tick together and the next
                // screen is not opened twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, built again because a cancelled
                // instance is replaced rather than restarted.
                countDownTimer = new CountDownTimer(corregirTiempo, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String extraEventos = ejercicioName;
                            ttsManager.initQueue(extraEventos);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // timeRemaining for the resume.
                isPaused = true;

                //TTS Pause Clase
                if (sharedPref.getBoolean("voz", true)) {
                    String extraEventos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(extraEventos);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer's ticks and keeps onStop from scheduling a
                // resume once this activity is gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String extraEventos = ejercicio0Name;
                    ttsManager.initQueue(extraEventos);
                }

                // Goes back to the previous exercise screen; unlike the finish path, only this
                // activity is finished.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String extraEventos = ejercicioName;
                    ttsManager.initQueue(extraEventos);
                }

                // Skips the rest of the countdown and goes straight to the next exercise, without
                // the whistle.
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Confirmation dialog for leaving the routine, shown from the close button and from the back
     * key.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close and continue buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as abandoned before finishing, so neither the timer nor
                    // onStop treats it as resumable.
                    isCanceled = true;

                    finish();
                    // Opens the routine overview screen after this activity is marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the resume handler: a new timer starts from timeRemaining, and the
            // resume phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a countdown the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly, so it does not keep ticking or finish while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks for
        // confirmation through the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a banner request with the device id above registered as a test device.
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
        // mBottomBanner is assigned in onCreate, so these lifecycle calls pass the pause, resume
        // and destroy events on to the AdView.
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
