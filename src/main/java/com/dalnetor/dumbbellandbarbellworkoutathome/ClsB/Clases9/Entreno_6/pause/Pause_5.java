/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise title, an animated GIF
 * from assets, a cover image and a bottom ad banner, then counts down with a progress bar. The
 * countdown is a CountDownTimer whose ticks check the shared isPaused and isCanceled flags and
 * save the last remaining time in timeRemaining. The pause buttons and dialogs only set those
 * flags, and the continue button starts a fresh timer from timeRemaining. When the time runs out,
 * or the right arrow is tapped, the screen opens MainActivity5. The left arrow opens
 * MainActivity4, and the exit dialog returns to Clase9ActivityEntreno6. onStop and onStart freeze
 * a running countdown and resume it when the screen comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    //..................................................................variable para tiempo
    private TextView textView;
    /**
     * Rest length in seconds; it is also the divisor base for the progress bar in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; the next tick sees it and cancels the timer, so the
     * countdown stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good (arrows, exit); once it is true, ticks cancel the timer
     * and onStop no longer arranges an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a running tick; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it. A countdown
     * the user paused by hand stays paused on return.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    //..................................................................// Preferences
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    //....................................................................Anuncios
    private AdView mBottomBanner;

    //....................................................................Variables Ejercicio
    String ejercicio0Name;
    /**
     * Display name, description, asset file and video id handed to the detail screen and spoken by
     * text-to-speech.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";

        //Exercise title
        //...............................................................................id
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //...............................................................................Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view. If the asset can't be read, the
            // view gets no bytes and the countdown still starts normally.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //...............................................................................Ejercicios
        ImageView clase = findViewById(R.id.ejer5);
        clase.setImageResource(R.drawable.ic_ejercicios);
        clase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //...............................................................................imagenPortada
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        //...............................................................................info
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video1 = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Because isPaused is already
                // true, onStop leaves resumeOnStart false, and the user must tap continue on
                // return.
                isPaused = true;

                final Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        //...............................................................................Banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthlyId flag is stored as true, and the nested checks
        // keep that same hidden state. Otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //...............................................................................Textos y otros
        TextView title = findViewById(R.id.textPausa);
        title.setText(R.string.preparate);

        //....................................................................Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //...............................................................................view IDs
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar appears to drain as progress falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //...............................................................................texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //...............................................................................Tiempo
        duration = Integer.parseInt("60");
        // 60 * 1000 = 60000 ms; int arithmetic is enough at this size.
        long totalTimeInMillis = duration * 1000;


        //...............................................................................Dialog
        ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only pauses the countdown and builds the info dialog; resuming is left to the continue
        // button.
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 dialogInfoClase9_1 = new DialogInfoClase9Entreno6(Pause_5.this);
            }
        });

        //...............................................................................Tiempo
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 30500 ms shows "30".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progress in percent of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name play unless the "pito" or "voz" settings are
                // turned off; both default to true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // main intent
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                // The next screen starts first. finishAffinity() then closes this activity and the
                // ones below it in the task, so back does not return to the pause screen.
                startActivity(i);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        //...............................................................................buttonClose
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog builds and shows itself in its constructor; the countdown stays paused
        // whether the user leaves or dismisses it.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //...............................................................................buttonShare
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first so time does not run out while the chooser is open.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //...............................................................................continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one. The old instance is
        // cancelled first, so at most one timer writes the display and timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // only a stopped countdown is resumed, so no second timer runs
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared here as well, so a resume after onStop works even if an earlier action
                // had set it.
                isCanceled = false;
                // Starts from the saved remaining time, for example 42300 ms. The progress formula
                // still divides by the full duration, so the bar continues from 70 instead of
                // jumping back to 100.
                long totalTimeInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // progress in percent of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // main intent
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //...............................................................................pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Stops the countdown on its next tick. The timer object is kept, and continue later
        // replaces it.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        //...............................................................................left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Steps back to MainActivity4. Both flags are set so any tick still queued cancels the
        // timer. It announces ejercicio0Name, which here holds the same string resource as
        // ejercicioName.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // main intent
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        //...............................................................................right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity5 directly. Unlike onFinish it
        // calls finish(), so only this activity closes and no whistle sounds.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // main intent
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    //..................................................................onStart
    @Override
    protected void onStart() {
        // The GIF is restarted on every start, including the first one right after onCreate.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which accepts the click because onStop left
            // isPaused true.
            findViewById(R.id.continuar).performClick();
        }
    }

    //..................................................................onStop
    @Override
    protected void onStop() {
        // Freezes only a countdown that is actually running and marks it for resume. A paused or
        // cancelled countdown is left as it is.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the next tick, because ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //..................................................................onBackPressed
    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the screen directly; it pauses and asks
        // through the exit dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //...............................................................................salir Dialog
    private class DialogCerrarRutina {
        /**
         * Built and shown entirely in the constructor; callers keep no reference, and the dialog
         * closes itself through its own buttons or by being cancelled.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina;
            dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving, so later ticks stop the timer
                    // and onStop does not schedule a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    //...............................................................................bottom banner
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the given device id as test requests in the Mobile Ads
        // SDK.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks take no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    //...............................................................................Bottom banner resume, stop and destroy
    //Important to resume the Ad if it was stopped earlier
    @Override
    public void onResume() {
        // Resumes ad refresh that onPause suspended; the null check covers a layout without the
        // banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses ad activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the AdView's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
