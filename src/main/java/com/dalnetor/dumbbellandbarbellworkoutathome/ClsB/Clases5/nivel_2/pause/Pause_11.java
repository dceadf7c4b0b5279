/*
 * Runs a 70-second rest countdown between two workout screens, showing the coming exercise's title
 * and animated GIF, and either hiding or loading a banner ad depending on stored subscription
 * flags. The app's CountDownTimer helper drives the on-screen seconds and a progress bar. Pausing
 * is cooperative: controls set isPaused, and the next tick cancels the timer, leaving
 * timeRemaining as the resume point. The continue button builds a fresh timer from timeRemaining,
 * and onStop/onStart reuse that path by simulating a tap. When the timer finishes, or the user
 * skips forward or back, optional whistle and speech cues fire and another workout activity is
 * started.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All timer state (isPaused, isCanceled, timeRemaining, resumeOnStart) lives in fields shared by
 * the click listeners, the timer callbacks and the lifecycle methods; nothing is written to the
 * Bundle, so a recreated instance starts a new 70-second countdown.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * ejercicioName is shown as the title and announced when moving forward; ejercicio0Name is
     * only spoken when the user steps back to the previous screen.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Pause length in seconds, also used as the base of the progress calculation in both onTick
     * handlers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so ticks stop and onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; stays 0 until the first tick
     * stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Private preferences file for subscription flags, separate from the default preferences read
     * for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Test device for ads

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        //PAUSA
        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);

        // The asset name is read below and also passed to the detail screen; ejercicioVideo is
        // only forwarded as an extra.
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array; if the asset
        // cannot be opened, the exception is caught and no animation is set.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifByteArray = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setImageResource(R.drawable.ic_ejercicios);
        int colorRes = R.color.colorRojo; // ID del color
        int color = ContextCompat.getColor(getApplicationContext(), colorRes);
        imageView11.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView imageViewClase1 = findViewById(R.id.image);

        imageViewClase1.setImageResource(R.drawable.clases_b_05);


        // Final copies so the anonymous listener below can capture them.
        final String nombre = ejercicioName;
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;

        LinearLayout textViewInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and nothing restarts it on return;
        // because isPaused is already true, onStop does not arm a resume, so the user must press
        // continue.
        textViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

/////////////////////////////////////////////////////////////////////////////
        //Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, since the inner biyearly and
        // yearly checks only hide it again; with the monthly flag false, the ad is loaded whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }
///////////////////////////////////////////////////////////////////////////////////
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences supply the "pito" key, which gates the whistle, and the "voz" key,
        // which gates speech; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, flipping the direction in which the shrinking progress is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 × 1000 = 70000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_11.this);

            }
        });


        // First run of the countdown; the continue handler builds an identical timer, so any
        // change to tick or finish behaviour has to be made in both places.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                // The pause flag is only checked here, so up to one interval passes before
                // cancel(); this tick's value is not stored, so timeRemaining keeps the previous
                // tick.
                if (isPaused || isCanceled) {
                    // si el cronómetro está pausado, cancelarlo para evitar que siga avanzando la barra de progreso y el reloj
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));

                    // Integer division by 700 maps the remaining time onto 100 down to 0, e.g.
                    // 70000 → 100, 35000 → 50, 699 → 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    // The continue button resumes only from this value.
                    timeRemaining = l; // guardar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                // Sound cue that the rest is over.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the exercise that the next screen starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, so pressing back from MainActivity11 does not return here.
                Intent clase = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finishAffinity(); // Cerrar todas las actividades en la pila
            }
        };
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused however
                // the dialog is closed, until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses like the other interruptions and relies on continue to restart;
                // the chooser lets the user pick the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        ////////////////////////////
        // Continuar después de una pausa
        ImageView continuarButton = findViewById(R.id.continuar);
        // Rebuilds the timer from timeRemaining instead of restarting the old one, and also runs
        // from onStart through performClick; a voice cue plays first when "voz" is on.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuartxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuartxt);
                }
                gifImageView.startAnimation();
                isPaused = false; // reanudar el contador

                isCanceled = false; // reiniciar el flag de cancelación

                // crea un nuevo CountDownTimer con el tiempo restante que guardaste
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling any existing timer first keeps two timers from ticking at once, even
                // if continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {

                            // si el cronómetro está pausado, cancelarlo para evitar que siga avanzando la barra de progreso y el reloj
                            cancel();
                        } else {
                            // actualiza el texto del TextView y la barra de progreso aquí
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress stays relative to the full 70 s, not to the resumed span,
                            // so resuming at 30000 ms starts the bar at 42.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // guardar el tiempo restante
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);
                        Intent clase = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(clase);
                        overridePendingTransition(0, 0);

                        finishAffinity(); // Cerrar todas las actividades en la pila
                    }
                };
                countDownTimer.start();
            }
        });
        // Pausa durante un ejercicio
        ImageView pausaButton = findViewById(R.id.pausa);
        // Only sets the flag and speaks the pause cue; the running timer cancels itself on its
        // next tick.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true; // pausar el contador
                if (sharedPref.getBoolean("voz", true)) {
                    String pausatxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausatxt);
                }
            }
        });

        // Both flags are set so the old timer stops and onStop does not schedule a resume;
        // finish() leaves earlier activities in the stack, unlike the finishAffinity() used at the
        // end of the countdown.
        final ImageView imageViewleft = findViewById(R.id.left);
        imageViewleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }
                Intent clase = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest early, taking the same route as onFinish but without the whistle and
        // using finish().
        final ImageView imageViewright = findViewById(R.id.right);
        imageViewright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                Intent clase = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Also runs on the first start, when resumeOnStart is still false, so only the animation
     * restarts then.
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
     * Only a running countdown is stopped and marked for resume; one the user already paused stays
     * paused on return.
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
     * Back opens the exit confirmation and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation. Only Salir leaves, opening Clase5ActivityNivel_2;
     * the close icon and Continuar just dismiss and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, again without resuming the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // add click listener to close the dialog when the "Cerrar" button is clicked
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // isCanceled is set before leaving so the onStop that follows does not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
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

    ///////////////////////////////////////////////////////////////////////////////////////////
    //Banner Ad
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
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
     * Forwards the activity lifecycle to the AdView; the banner exists only after onCreate, hence
     * the null check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses ad activity while this screen is not in the foreground.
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
