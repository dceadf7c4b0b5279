/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows that exercise's gif,
 * title and a draining progress bar, then opens MainActivity13 when time runs out. A
 * CountDownTimer ticks every 100 ms, showing whole seconds and progress and storing the remaining
 * milliseconds in timeRemaining. The pause, info, share, close, back and navigation handlers set
 * isPaused or isCanceled, which makes the next tick cancel the timer. The continue button starts a
 * fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to stop and later resume a
 * running countdown through that same button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; it sets both the timer's total milliseconds and the divisor that
     * turns remaining time into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    /**
     * Describe the exercise that follows the pause: shown as the title, passed to the detail
     * screen and spoken when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Name of the preceding exercise, spoken only when the user goes back with the left button.
     */
    String ejercicio0Name;

    /**
     * Pausing never cancels the timer directly; the timer's own onTick sees this flag and cancels
     * itself within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a still-running timer stops on its next tick instead
     * of navigating a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file holding the subscription booleans, separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subID) {
        // An id that was never saved reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(subID, false);
    }

    public void saveSubscribeItemValueToPref(String subID, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subID, value).commit();
    }

    /**
     * Fills the screen, decides on the ad banner, starts the first countdown and wires every
     * button to the shared pause flags and timer.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //El ejercicio que viene desde la clase anterior tambien se inicia abajo en los onclick
        ejercicio0Name = getResources().getString(R.string.man_m1_20);

        // The upcoming exercise; its name is both the title here and the phrase spoken when moving
        // on to MainActivity13.
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory; if opening fails the exception is swallowed
            // and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            // load the exercise gif from the assets and play it
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String finalTitle = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("IntentReset")
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown; it only restarts when the user presses
                // continue (or via onStart after a stop).
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitle);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);

            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);

        // Fixed pause of 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Inicializar TTS
        ttsManager.init(Pause_13.this);
        // 60 * 1000L = 60,000 ms; the long literal keeps the product in long arithmetic.
        long totalMilliseconds = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_13.this);

            }
        });


        countDownTimer = new CountDownTimer(totalMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59,950 ms left shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Para disminuir el progres deducimos el tiempo por duration*10
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Divisor is 60 * 10 = 600, so 60,000 ms gives 100 and 30,000 ms gives 50:
                    // progress runs from 100 down to 0.
                    progressBar.setProgress(progress);
                    // Kept so a later continue can restart from exactly where this timer stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stopping here leaves timeRemaining at the last value recorded while running.
                    this.cancel(); // Cancelar el timer
                }
            }

            public void onFinish() {

                // Both sound settings default to on when the preference was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that starts on the next screen.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the next screen does not return here.
                Pause_13.this.finishAffinity();
            }
        }.start();




        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the countdown stays paused
                // whatever the user picks there.
                DialogCerrarRutina dialogCerrarRutina = new Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("IntentReset")
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent carrying the store link; the chooser lets the user pick
                // the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spoken resume cue, gated by the same "voz" setting as the other announcements.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante del temporizador
                long timeRemaining = Pause_13.this.timeRemaining;

                // Crear un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking and finishing at
                    // once.
                    countDownTimer.cancel();
                }
                // The new total is the saved remaining time, but progress still divides by
                // duration*10, so resuming with 25,000 ms left restarts the bar at 41, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Para disminuir el progres deducimos el tiempo por duration*10
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_13.this.timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancelar el timer
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same hand-off as the first timer: to MainActivity13, no transition
                        // animation, task stack cleared.
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        Pause_13.this.overridePendingTransition(0, 0);
                        Pause_13.this.finishAffinity();

                    }
                }.start();


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only flags the pause; the running timer notices on its next tick and cancels
                // itself, keeping timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer so it cannot later fire onFinish and open
                // MainActivity13 over the previous screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise screen; finish() closes only this activity,
                // unlike the timer's finishAffinity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest: opens MainActivity13 immediately, announcing the exercise but
                // without the whistle, and closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                Pause_13.this.overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, including after the detail screen
        // or share chooser return.
        gifImageView.startAnimation(); // Iniciar la animación al regresar a la actividad
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining; this also
            // speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for a tick, since ticks may not arrive
            // reliably while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detener la animación cuando la actividad deja de verse
    }

    /**
     * Back shows the close-routine dialog instead of leaving, and pauses the countdown meanwhile.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new Pause_13.DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; it is created and shown entirely in its
     * constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it; like the close and continue
            // buttons, this leaves the countdown paused.
            dialogCerrarRutina.setCancelable(true);
            assert dialogCerrarRutina.getWindow() != null;
            // Transparent window background so only the shape drawn by the dialog layout is
            // visible.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            // Establecer el listener para cerrar el diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer canceled so no pending tick or finish can navigate after
                    // this activity closes.
                    isCanceled = true;
                    Pause_13.this.finish();
                    // Goes to the routine screen Clase9ActivityEntreno15 instead of the next
                    // exercise.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno15.class);
                    startActivity(intent);

                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogCerrarRutina.dismiss();
                }
            });
            // Mostrar el diálogo
            dialogCerrarRutina.show();
        }
    }

    /**
     * Requests an ad for the bottom banner with DEVICE_ID registered as a test device; the
     * listener only forwards to the default callbacks.
     */
    private void setUpBottomBanner() {
        // Load an ad into the bottom banner ad view
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate, so this check guards only against a missing view in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the ad view, which suspends its own activity while
            // the screen is hidden.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }






}
