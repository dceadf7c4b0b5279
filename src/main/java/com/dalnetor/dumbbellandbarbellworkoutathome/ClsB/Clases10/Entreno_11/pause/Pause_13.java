/*
 * Runs a 60-second countdown before an exercise, showing the exercise title and an animated GIF
 * read from assets. When the countdown ends, it moves on to MainActivity13 with an optional
 * whistle and spoken exercise name. The click handlers and the timers share the isPaused and
 * isCanceled flags. A handler only sets these flags, and the running timer's onTick notices them
 * and cancels itself. The continue button then builds a new timer from timeRemaining, and
 * onStop/onStart reuse that button to suspend and resume across visibility changes. Subscription
 * flags in a private preferences file decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen activity that owns the countdown, the GIF view, text-to-speech and the banner ad for its
 * whole lifetime; all wiring happens in onCreate.
 */
public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;

    String ejercicioVideo;

    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress bar, since onTick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; the timer only reacts at its next tick,
     * so stopping can lag by up to the 100 ms tick interval.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves through the navigation arrows or the exit dialog, so that no later
     * tick updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by onTick; continue restarts from this value, so
     * time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically
     * only in that case and not after a user-initiated pause.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    //Preferensias - Preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags and is separate from the
     * default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Leer el valor del elemento de suscripción
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    //AnuncioPrueba Dispositivo
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so the activity is not recreated on rotation, which would restart the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //INFORMACION DEL EJERCICIO INICIO

        ejercicio0Name = getResources().getString(R.string.barra_m3_4);

        // The name shown as title is also what gets spoken when the countdown finishes or the
        // right arrow is pressed.
        ejercicioName = getResources().getString(R.string.barra_m3_20);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);

        // Asset file name for the GIF; the same string is also passed to the detail screen.
        ejercicioGif = "barra_m3_20.gif";

        ejercicioVideo = "1FDYUAsPMV8";
        //INFORMACION DEL EJERCICIO FIN

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF INICIO
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before it is handed to the GIF view; if the
        // open or read fails, the view simply stays without animation and the rest of the screen
        // works normally.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        //GIF FIN

        //Ejercicio Actual - Color rojo (ic_ejercicios)
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo imagen de rutina
        ImageView imageViewRutinas = (ImageView)findViewById(R.id.image);
        imageViewRutinas.setImageResource(R.drawable.clases_b_09);

        //LAYOUT INFORMACION

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; because isPaused is already true
        // when onStop runs, resumeOnStart stays false and the user must tap continue after
        // returning.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_13.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        //Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Subs
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner and skips loading an ad;
            // the nested checks repeat the same GONE state.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Only non-subscribers trigger an ad request.
            setUpBottomBanner();
        }

        //PAUSA INICIO
        TextView pausa_t = (TextView)findViewById(R.id.textPausa);
        pausa_t.setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so totalDuration below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the mirrored direction as the progress
        // value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed with int arithmetic before widening to long; 60 * 1000 = 60000 fits
        // comfortably.
        long totalDuration = duration * 1000;

        ImageView detalle = (ImageView)findViewById(R.id.buttonInfoClases);
        // The info dialog is shown from its constructor, so the unused local is enough; the
        // countdown is paused while it is open.
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 cdd=new DialogInfoClase9Entreno7(Pause_13.this);
            }
        });


        // Ticks every 100 ms; this first instance is replaced by a fresh one each time continue is
        // pressed.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 45300 ms left gives the text 45 (integer division) and a progress value
                // of 45300 / 600 = 75.5, truncated to 75. At the start, 60000 / 600 gives 100.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    double percentage = ((double)millisUntilFinished )/ ((double)( duration * 10 ) );
                    int progress = (int) (percentage);

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is implemented here: the flag set by a handler makes the timer stop
                    // itself on its next tick, while timeRemaining keeps the last value for
                    // resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and speech are independent settings; either, both or neither may play
                // before the screen changes.
                boolean playSound = sharedPref.getBoolean("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean Voz = sharedPref.getBoolean("voz", true);
                if (Voz) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity together with the activities below it in the
                // same task affinity, so going back does not return to the countdown.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        // The countdown starts as soon as onCreate finishes wiring, without waiting for the ad or
        // the GIF.
        countDownTimer.start();

        //CERRAR MODO INICIO
        ImageView cerrarRutina = (ImageView)findViewById(R.id.buttonClose);
        // The dialog is built and shown inside its constructor; the countdown is paused, and
        // dismissing the dialog does not resume it.
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //CERRAR MODO FIN

        //Compartir INICIO
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Compartir FIN

        //Continuar INICIO
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes from a pause by replacing the stopped timer with a new one that starts at
        // timeRemaining. If it is pressed while already running, it restarts from the last ticked
        // value, which loses at most one tick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean Voz = sharedPref.getBoolean("voz", true);
                if (Voz) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                long millisInFuture = timeRemaining;

                // The old timer is cancelled before the flags could let it tick again, so two
                // timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the remaining
                // time; the progress still uses the original 60 s scale, so 30000 ms left shows
                // 50.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            double percentage = ((double)millisUntilFinished )/ ((double)( duration * 10 ) );
                            int progress = (int) (percentage);

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean playSound = sharedPref.getBoolean("pito", true);
                        if (playSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //Continuar FIN

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pauses the countdown and the GIF and optionally announces the pause; the timer stops
        // itself at its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean Voz = sharedPref.getBoolean("voz", true);
                if (Voz) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }

        });

        ImageView left = (ImageView)findViewById(R.id.left);
        // Both flags are set so that the current timer stops for good before this activity
        // finishes and MainActivity12 opens; the spoken text is the barra_m3_4 name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean Voz = sharedPref.getBoolean("voz", true);
                if (Voz) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity13, like the timer
        // finishing; unlike onFinish it uses finish(), so activities below this one stay open.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean Voz = sharedPref.getBoolean("voz", true);
                if (Voz) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first after onCreate.
        gifImageView.startAnimation();
        // The flag is reset before the click so that a later onStart does not resume twice; the
        // simulated click also plays the continue announcement when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for automatic resume; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, as the close button
        // does.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //SALIR DE RUTINA INICIO
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog immediately. The close icon and the continue button
         * only dismiss it, and exit ends the routine.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled so any tick still pending does nothing
                    // before the activity finishes and Clase10ActivityEntreno11 opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11  .class));
                }
            });

            // Dismissing leaves isPaused true, so the countdown stays stopped until the continue
            // control on the screen is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //SALIR DE RUTINA FIN


    //Anuncios BannerSinVentanas INICIO

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener callbacks do nothing.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity lifecycle even when it is hidden for subscribers,
        // since the field is assigned in onCreate either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources; the countdown timer and text-to-speech are not shut
        // down here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Anuncios  BannerSinVentanas FIN

}
