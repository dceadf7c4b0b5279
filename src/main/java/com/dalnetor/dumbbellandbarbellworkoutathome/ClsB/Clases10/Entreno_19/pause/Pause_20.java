/*
 * Runs a 60-second rest countdown before a workout exercise, showing the exercise's animated GIF
 * and title, and opens the next exercise screen when time runs out. A CountDownTimer ticks every
 * 100 ms. Any handler that pauses or leaves sets the shared flags isPaused or isCanceled, and the
 * timer cancels itself on its next tick. timeRemaining keeps the last ticked value, so the
 * continue button can start a fresh timer from it. onStop and onStart use resumeOnStart to halt a
 * running countdown while the screen is hidden and resume it on return. Whistle and voice cues
 * follow the "pito" and "voz" settings in the default preferences, while subscription flags in a
 * separate preference file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Name of the preference file holding subscription flags, opened in private mode (0) by the
     * helpers below. It is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Set by every handler that pauses the rest. onTick checks it and cancels the timer, so
     * setting it stops the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown halted by onStop is waiting for onStart to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress value computed in onTick.
     */
    private int duration;

    /**
     * Spoken by the left button; here it is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_9);


        ejercicioName = getResources().getString(R.string.barra_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9);
        ejercicioGif = "barra_m6_9.gif";
        ejercicioVideo = "GPAhm5A-am4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory so the view can decode it. If the asset cannot be
            // opened, the IOException is swallowed and the GIF view stays empty while the rest of
            // the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Icono
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer20);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen, because
                // onStop sees isPaused already set and does not schedule a resume.
                isPaused = true;

                // DetailActCls receives the exercise under the keys "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });


        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored true; otherwise it is loaded.
        // The biyearly and yearly checks run only inside the monthly branch, and they can only
        // hide it again.
        boolean adStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (adStatus) {
            mBottomBanner.setVisibility(View.GONE);
            boolean adStatus2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (adStatus2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean adStatus3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (adStatus3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }




        TextView texto_pausa = (TextView) findViewById(R.id.textPausa);
        texto_pausa.setText(R.string.preparate);


        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Setup Progress Bar
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill runs from the opposite end as the bar drains.
        progressBar.setRotation(180);


        // Setup Progress Timer
        textView = (TextView) findViewById(R.id.timer);

        // Setup TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives a 60000 ms countdown.
        final long time = duration * 1000;


        // Info ejercicios Weider
        ImageView weider = (ImageView) findViewById(R.id.buttonInfoClases);
        weider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it; the countdown stays paused until continue is
                // pressed.
                DialogInfoClase9Entreno8 cuadroDialogo = new DialogInfoClase9Entreno8(Pause_20.this);
            }
        });


        // Temporizador
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45999 ms shows as 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the rest still left: with 45000 ms remaining, 45000 / (60 *
                    // 10) = 75, and at 60000 ms it is 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how pause and leave take effect; the flags
                    // alone do not stop the timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String startEjer = ejercicioName;
                    ttsManager.initQueue(startEjer);
                }
                progressBar.setProgress(0);
                // The rest is over, so the next exercise screen opens.
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so the next exercise starts without this rest screen behind it.
                finishAffinity();
            }
        };
        countDownTimer.start();




        ImageView buttonBack = (ImageView) findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown; dismissing the dialog does
                // not resume it.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing text through a system chooser; the countdown is paused
                // first.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken "continue" cue plays only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the value recorded at the last unpaused tick, so the resumed countdown
                // picks up where it stopped.
                long timeRemaining = Pause_20.this.timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the current timer, so pressing continue while it runs never leaves
                    // two timers updating the same views.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining. Progress still divides by the full duration, so the bar continues
                // from the level where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            Pause_20.this.timeRemaining = millisUntilFinished;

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
                            String startEjer = ejercicioName;
                            ttsManager.initQueue(startEjer);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });




        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });



        // Botones laterales
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the timer at its next tick, and onStop will then not schedule a
                // resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String rutinasStart0 = ejercicio0Name;
                    ttsManager.initQueue(rutinasStart0);
                }

                // Returns to the previous exercise screen. finish, unlike the timer's
                // finishAffinity, leaves earlier activities in place.
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Announces the next exercise, then skips the rest of the countdown without the
                // whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String startEjer = ejercicioName;
                    ttsManager.initQueue(startEjer);
                }

                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is also stopped in onStop. This restarts the animation, and the countdown only if
        // onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click also speaks the continue cue when voice is on and rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted here, so one the user already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the exit confirmation; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back also dismisses it, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing leaves the countdown paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so any pending tick cancels the timer, then
                    // finishes and opens Clase10ActivityEntreno19.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    /**
     * Called from onCreate only when the monthly flag is not set; both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        super.onResume();
        // Passes the activity lifecycle on to the banner, so its ad resumes, pauses and is
        // released together with the screen.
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
