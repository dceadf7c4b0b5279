/*
 * Shows a 70-second rest countdown before the next exercise of a giant-set workout, with an
 * animated GIF of that exercise read from assets, and opens MainActivity22 when the time runs out.
 * A single CountDownTimer field ticks every 100 ms, writing the seconds left, the progress bar and
 * timeRemaining. The isPaused and isCanceled flags are read on each tick, so the pause, info,
 * share, close and arrow buttons stop the timer by setting a flag that makes it cancel itself. The
 * continue button builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to pause when the screen is left and to resume on return. Whistle and spoken cues follow the
 * "pito" and "voz" settings, and banner ads load only when the monthly subscription flag in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; used both for the starting time limit and
     * as the divisor for progress.
     */
    private int duration;


    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Read on every tick; setting it makes a running timer cancel itself on its next tick, not at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another exercise or for exit, so onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    // Preference file constants
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a pack counts as bought only after its flag was saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the file is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left arrow goes back to MainActivity21.
        ejercicio0Name = getResources().getString(R.string.man_m9_5);

        ejercicioName = getResources().getString(R.string.man_m9_6);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);

        // Asset file name, used for the GIF here and passed on to the detail screen.
        ejercicioGif = "man_m9_6.gif";

        ejercicioVideo = "n9V9yrCnZoc";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; if the asset can't be opened or read, no animation
        // shows and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer = findViewById(R.id.ejer22);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView ej = findViewById(R.id.image);
        ej.setImageResource(R.drawable.clases_b_06);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String Gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown; onStop then sees isPaused and schedules no resume, so on
                // return the timer stays paused until continue is tapped.
                isPaused = true;
                Intent selectIntent = new Intent(Pause_22.this, DetailActCls.class);
                selectIntent.putExtra("titulo", title);
                selectIntent.putExtra("desc", description);
                selectIntent.putExtra("gif", Gif);
                selectIntent.putExtra("video", video);
                startActivity(selectIntent);
            }
        });

        // Attach Bottom Banner to Adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Ads are set up only when the monthly flag is false; the half-year and yearly flags are
        // read only inside that branch, so on their own they do not hide the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Monthly pack purchased
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Half Year pack purchased
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Yearly pack purchased
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // no pack purchased
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //Creamos objeto para acceder a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtenemos la duracion predeterminada
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 × 1000 = 70000 ms; the int product is widened to long after multiplying.
        final long DEFAULT_TIME_LIMIT = duration * 1000;
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before showing the giant-set info dialog.
                new DialogInfoGiantSet(Pause_22.this);

            }
        });
        //Inicializamos el objeto CountDownTimer
        countDownTimer = new CountDownTimer(DEFAULT_TIME_LIMIT, 100) {

            //onTick método se invoca en intervalos de tiempo especificados
            public void onTick(long millisUntilFinished/*este es el tiempo restante*/) {
                /*Configurar valor para textview*/
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//Cálculo para calcular segundos

                    //De forma predeterminada, configuraremos el progreso como
                    // (milisegundos hasta finalizado / milisegundos totales en mostest)*100*/
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so the continue button can restart from this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            //onFinish() método se invoca cuando el temporizador finalmente ha terminado
            public void onFinish() {
                //Obtenemos las preferencias del silbato
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Obtenemos las preferencias de voz
                boolean voiceAvailable = sharedPref.getBoolean("voz", true);
                if (voiceAvailable) {
                    String text = ejercicioName;
                    // Announces the exercise that starts next.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);/*de forma predeterminada, configuraremos el progreso para 0 mientras ya ha terminado*/


                Intent selectIntent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(selectIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity22 does not return here.
                finishAffinity();

            }
        }

                .start();


        ImageView bCerrar = findViewById(R.id.buttonClose);
        bCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the countdown paused; dismissing the dialog leaves
                // it paused until continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView h = findViewById(R.id.continuar);
        h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voiceAvailable = sharedPref.getBoolean("voz", true);
                if (voiceAvailable) {
                    // Spoken cue confirming the resume.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Inicializamos el objeto CountDownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last remaining time, so at 35000 ms the text shows 35 and the
                // bar continues from 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // On this path the whistle and the name follow the "pito" and "voz" settings,
                    // as in the first timer's finish.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);/*de forma predeterminada, configuraremos el progreso para 0 mientras ya ha terminado*/


                        Intent selectIntent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(selectIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }
                        .start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Keeps timeRemaining as the last tick left it, so continue picks up from there.
                isPaused = true;

                boolean voiceAvailable = sharedPref.getBoolean("voz", true);
                if (voiceAvailable) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set: the timer stops at its next tick and onStop will not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                boolean voiceAvailable = sharedPref.getBoolean("voz", true);
                if (voiceAvailable) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent selectIntent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(selectIntent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause and opens the next exercise at once, with the same
                // spoken name as the timer's finish but no whistle.
                isPaused = true;
                isCanceled = true;

                boolean voiceAvailable = sharedPref.getBoolean("voz", true);
                if (voiceAvailable) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent selectIntent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(selectIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which also speaks its resume cue when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so it stops without waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*      Cuadro de Dialogo despues de Exit    */
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; nothing else is kept from it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, leaving the countdown paused.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume before this screen closes
                    // and Clase13ActivityEntreno6 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the countdown stays paused until the screen's continue
                    // button is tapped.
                    dialogo.dismiss();
                }
            });


            dialogo.show();
        }
    }

    /*Aquí se configura Banner de en la parte inferior */
    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Bottom Banner
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner view is assigned in onCreate whether or not an ad was requested, so its
        // lifecycle calls run for subscribers too.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the banner pause its own activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
