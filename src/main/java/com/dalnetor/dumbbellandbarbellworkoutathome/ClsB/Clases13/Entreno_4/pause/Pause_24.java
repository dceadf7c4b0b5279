/*
 * Shows a ten-second "get ready" countdown before the next exercise of a giant-set routine, with
 * the exercise's looping animation from assets, a progress bar and spoken cues, then opens
 * MainActivity24 when time runs out. The countdown is controlled through shared fields: isPaused
 * and isCanceled stop the running timer at its next tick, timeRemaining records the last ticked
 * value, and the continue button rebuilds a fresh timer from that value. onStop pauses a running
 * countdown and sets resumeOnStart so that onStart can resume it through the continue button. Ads
 * are shown only when none of the three stored subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Sits between MainActivity23 and MainActivity24: the left arrow returns to MainActivity23, while
 * the right arrow and the countdown's end both go forward to MainActivity24.
 */
public class Pause_24 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It sets the timer length in milliseconds and also scales
     * the progress value on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate. Every spoken cue on this screen goes through initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken when moving forward. ejercicio0Name is spoken only when the left
     * arrow goes back to the previous exercise.
     */
    String  ejercicioName;
    String  ejercicioDesc;
    String  ejercicioVideo;
    String  ejercicio0Name;
    String  ejercicioGif;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds the subscription flags. The "pito" and "voz" sound settings are read from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId){
        // A subscription id that was never saved reads as false, which leaves the banner visible.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit() writes synchronously and returns only after the write completes.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back. The timer is not stopped here; its next onTick
     * sees the flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (arrows or the exit dialog). This keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick. The continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop paused a countdown that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m7_21);

        ejercicioName = getResources().getString(R.string.man_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_5);
        // File name in the app's assets folder, read below and also passed to the detail screen.
        ejercicioGif = "man_m7_5.gif";
        ejercicioVideo = "KkApch9gRe4";

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
            // If the asset cannot be read, the exception is swallowed and the screen runs with an
            // empty animation view.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        ImageView ejercicios = findViewById(R.id.ejer24);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its pixels with the red color.
        ejercicios.setColorFilter(color, PorterDuff.Mode.SRC_IN );

        ImageView imageView13 = findViewById(R.id.image);
        imageView13.setImageResource(R.drawable.clases_b_04);


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set, so the countdown stops at its next tick. When the user
                // returns, onStop has already seen isPaused, so resumeOnStart is false and the
                // timer stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////////////////////////////////////////////////////
        ///// AdS Initialization //////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true. It is
        // loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // if found none of subscription active then show ads
                    setUpBottomBanner();
                }
            }
        }
        /////////////////////////////////////////////////////////////////////////////////////////////
        //////////////

        TextView textView5_a = (TextView) findViewById(R.id.textPausa);
        textView5_a.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timer_duration = "10";
        // Fixed at 10 seconds, so timerDurationMs below is 10 * 1000 = 10000.
        duration = Integer.parseInt(timer_duration);

        // Inicializa el progressBar y el textView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Inicializa el TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerDurationMs = duration * 1000;

        /////////////// Dialog inside app //////////////////////////
        ImageView imageView16 = findViewById(R.id.buttonInfoClases);
        imageView16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // As with the other interrupting buttons, the countdown is paused here and resumes
                // only through the continue button.
                DialogInfoGiantSet customDialog = new DialogInfoGiantSet(Pause_24.this);
            }
        });
        ////////////////////////////////////////////////////////////////

        // Inicia el contador regresivo
        countDownTimer = new CountDownTimer(timerDurationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check. The first tick after a flag is set cancels the
                // timer without updating timeRemaining, so the value shown last is the one kept.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so 10000 ms gives 100 and 7300 ms gives 73, while the
                    // text shows 7300 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if isPaused or isCanceled becomes true
                }
            }

            @Override
            public void onFinish() {
                // "pito" defaults to true, so the whistle plays unless the user has turned it off.
                if (!sharedPref.getBoolean("pito", true)) {
                    // No se hace nada si la preferencia está desactivada
                } else {
                    // Reproducir el sonido del silbato
                    SoundPool.playWhistle(getApplicationContext());
                }

                ///// Texto a voz ///////////////
                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity24 is about to show.
                    ttsManager.initQueue(text);
                }
                ///////////////////////////////////////

                progressBar.setProgress(0);

                // Cerramos la actividad actual y abrimos la siguiente
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back navigation does not return to this pause screen.
                finishAffinity();
            }
        };

        // Start the timer
        countDownTimer.start();

        ////////////////////// Cerrar la actividad //////////////
        ImageView imageView14 = findViewById(R.id.buttonClose);
        imageView14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it. The countdown stays
                // paused until the continue button on this screen is pressed.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ////////////////////////////////////////////////////////////

        ///// Compartir en redes sociales //////////////
        ImageView imageView15 = findViewById(R.id.buttonShare);
        imageView15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain-text ACTION_SEND.
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        /////////////////////////////////////////////////

        ImageView imageView5 = findViewById(R.id.continuar);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Texto a voz
                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    // The spoken cue is queued before the timer restarts, so it is heard as the
                    // countdown resumes.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //////////////////////////////////////////////////////
                // Resume the activity
                gifImageView.startAnimation();
                // Pressing this while the countdown is already running cancels that timer and
                // starts a new one.
                isPaused = false;
                isCanceled = false;
                // Resume the timer
                // Use the previous timeRemaining value to set the timer's remaining time
                if (countDownTimer != null) {
                    // Without this, an earlier timer that has not yet hit a paused tick would keep
                    // running next to the new one. Both would write the text, the bar and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer's full length is the remaining time. For example, after a pause at
                // 6400 ms it runs 6400 ms, and the shared formula keeps the bar at 64 and falling
                // as before.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time so the timer can be resumed
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if isPaused or isCanceled becomes true
                        }
                    }
                    // Same end-of-countdown steps as the first timer: optional whistle, optional
                    // speech, bar cleared, MainActivity24 opened and the task affinity finished.
                    @Override
                    public void onFinish() {
                        ///// Texto a voz ///////////////
                        if (!sharedPref.getBoolean("pito", true)) {
                            // No se hace nada si la preferencia está desactivada
                        } else {
                            // Reproducir el sonido del silbato
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same "voz" check as elsewhere, written in positive form: speech is on
                        // unless the stored value is false.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        ///////////////////////////////////////
                        progressBar.setProgress(0);
                        // Cerramos la actividad actual y abrimos la siguiente
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Cerramos todas las actividades
                        finishAffinity();
                    }
                };
                // Start the timer
                countDownTimer.start();
            }
        });

        ImageView imageView6 = findViewById(R.id.pausa);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No new timer is created and nothing is cancelled directly. The running timer
                // ends at its next tick, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                // Deja de actuar la actividad
                isPaused = true; // Stop the timer

                ///// Texto a voz ///////////////
                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    // Spoken confirmation of the pause, again only when "voz" is not switched off.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                ///////////////////////////////////////
            }
        });

        ImageView imageView22 = findViewById(R.id.left);
        imageView22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deja de actuar la actividad
                isPaused = true; // Stop the timer
                // Setting isCanceled also stops onStop from marking the countdown for resume as
                // this screen goes away.
                isCanceled = true; // Set isCanceled to true to stop the timer

                ///// Texto a voz ///////////////
                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    // Names the previous exercise, since that is the screen being opened.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                ///////////////////////////////////////

                // Cerramos la actividad actual y abrimos la anterior
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);overridePendingTransition(0, 0);
                // Unlike the countdown's end, only this activity is finished here, not the rest of
                // its affinity.
                finish();
            }
        });

        ImageView imageView32 = findViewById(R.id.right);
        imageView32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deja de actuar la actividad
                isPaused = true; // Stop the timer
                // Moving forward early skips the rest of the countdown. Both flags stop the timer
                // so its onFinish cannot open MainActivity24 a second time.
                isCanceled = true; // Set isCanceled to true to stop the timer
                ///// Texto a voz ///////////////
                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                ///////////////////////////////////////
                // Cerramos la actividad actual y abrimos la siguiente
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the animation plays again after returning even when the
        // countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The automatic resume reuses the continue button's whole path, including its spoken
            // cue and the rebuild from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. One that the user had
        // paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, not by waiting for a tick, so the countdown cannot finish and
            // change screens while this activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of closing the screen, and it pauses
        // the countdown the same way the close button does.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of its work happens in the constructor. Callers do not keep the instance; the Dialog it
     * shows holds the listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // Create a new Dialog instance
            final Dialog dialog = new Dialog(context);

            // Dialog without title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so the back key dismisses the dialog; like the other dismissals, this
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the inflated layout's own shape and margins
            // show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflate and set the layout for the dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not touch isPaused, so the countdown continues only when the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from setting resumeOnStart. The activity is finished
                    // and the routine's overview screen is opened.
                    isCanceled = true; // Set isCanceled to true to stop the timer
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno4.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown at once from the constructor, which is why callers just create an instance.
            dialog.show();
        }

    }

    ///////////////// AdS Initialization ////////////
    private void setUpBottomBanner() {
        final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
        // The request marks the given id as a test device and is built fresh each time the banner
        // is set up.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a closed or loaded ad does not change the countdown or
        // layout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads and AdMob services
        if (mBottomBanner != null) {
            // mBottomBanner is assigned in onCreate before any resume, but it stays in place even
            // when hidden for subscribers, so this call runs in both cases.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads and AdMob services
        if (mBottomBanner != null) {
            // Pausing the banner here matches the resume above, so the ad view follows the
            // activity's foreground state.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ads and AdMob services
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity ends, whether by finish,
            // finishAffinity or the system.
            mBottomBanner.destroy();
        }
    }

}
