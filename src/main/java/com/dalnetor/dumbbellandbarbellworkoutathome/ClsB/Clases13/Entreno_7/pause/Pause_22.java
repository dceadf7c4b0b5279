/*
 * Shows a 70-second rest countdown with the current exercise's title and looping GIF, then opens
 * MainActivity22. A CountDownTimer ticking every 100 ms updates a seconds label and a progress bar
 * and stores the time left in timeRemaining. Pausing only sets isPaused, so the next tick cancels
 * the timer; resuming builds a fresh timer from timeRemaining. The click handlers, both timers and
 * the onStart/onStop pair share the isPaused, isCanceled and resumeOnStart flags, and onStop
 * pauses a running countdown that onStart later resumes by clicking the play button. Arrow buttons
 * jump to MainActivity21 or MainActivity22, and the close dialog can leave for
 * Clase13ActivityEntreno7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags. It is separate from the
     * default preferences in sharedPref, which hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; the timers use it both for their start length and for scaling
     * the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick of whichever timer is running cancels that timer. It is set by
     * pause, info, share, close and back, and cleared only by the play button.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so onStop does not schedule a resume and any pending
     * tick cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the play button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a running countdown, so onStart resumes only countdowns
     * that the screen itself interrupted.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //------------------Sub-----------------

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the flag to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //---------------Datos Actuales---------------
        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        // ejercicioName is the exercise that follows this rest; it is the screen title, the text
        // spoken when the countdown ends or right is pressed, and the payload for the detail
        // screen. ejercicio0Name is spoken when going back.
        ejercicioName = getResources().getString(R.string.man_m6_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_6);
        ejercicioGif = ("man_m6_6.gif");
        ejercicioVideo = ("ydrrNlJvLlM");

        //---------------Boton ejercicio---------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Imagen Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the view is left without an image and the animation is not started.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer22 = findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);
        // Final copies that the info button's anonymous listener captures and forwards as intent
        // extras.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout getInfoButton = findViewById(R.id.info);
        getInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop finds the countdown
                // already paused and does not set resumeOnStart. The user must press play to
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //---------------Publicidad---------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Para SUBS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //---------------Cronometro---------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always yields 70, so the rest lasts 70 s and millisInFuture below becomes 70000.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side from which it drains as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Load Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        //----------------------------------------

        // Info Short
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_22.this);
            }
        });

        // Empezar Cuantdown
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            // The timer is never cancelled directly on pause; the flags are checked here, so
            // stopping can take up to one 100 ms interval.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69950 ms shows as 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining time becomes a 0–100 percentage: with duration 70 the divisor
                    // is 700, so 70000 ms gives 100 and 35000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice cues are on unless the user turned them off, since both
            // preferences default to true.
            public void onFinish() {
                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Habla
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_22.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                //-------------------------------------

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so MainActivity22 starts a fresh back stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Boton cruz
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here stops the countdown
                // while the user decides.
                Pause_22.DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Boton Play
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown. The same path also serves onStart after onStop paused a running
        // countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first onTick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                final long timeRemains = timeRemaining;
                // Cancels any timer still pending so two timers cannot tick at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts with the time left, not with duration, but the progress
                // formula still divides by duration * 10. With 35000 ms left, the bar resumes at
                // 50 rather than refilling.
                countDownTimer = new CountDownTimer(timeRemains, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Does the same as the first timer's onFinish, so a resumed rest ends the same
                    // way as an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_22.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //----------Boton Pausa----------
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sets only the flag and speaks; the running timer stops itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        //----------Boton Atras----------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // while this activity is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_22.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the countdown's end, which clears the
                // whole task.
                finish();
            }
        });

        //----------Boton Adelante----------
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity22, speaking the same
        // exercise name as a normal finish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_22.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible, even while the countdown is
        // paused. A countdown that onStop paused resumes through continue.
        gifImageView.startAnimation();
        // Resetting resumeOnStart first lets it be set again by a later onStop. The synthetic
        // click then runs the play handler, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume. One the user
        // already paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly; it shows the close dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        Pause_22.DialogCerrarRutina cdd = new Pause_22.DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog as soon as it is constructed; callers need not keep
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap. Like the
            // close and continue buttons, this leaves isPaused true, so the countdown waits for
            // play.
            dialog.setCancelable(true);
            //No background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The content view must be set before the buttons below can be found with
            // dialog.findViewById.
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Definir Botones
            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            //Salir-Continuar listeners
            Cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps onStop from marking the countdown for resume while this
                    // activity is closing.
                    isCanceled = true;
                    Pause_22.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cierra el cuadro de dialogo si el boton es precionado
                    dialog.dismiss();
                }
            });
            // Muestra el dialogo
            dialog.show(); }
    }

    /**
     * Called only when no subscription flag is set; the listener callbacks take no action.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards the lifecycle to the banner. The null check covers only an unassigned field, since
     * a hidden banner is still non-null.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses ad activity while the activity is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
