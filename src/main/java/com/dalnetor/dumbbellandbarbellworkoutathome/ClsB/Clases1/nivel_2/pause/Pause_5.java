/*
 * Runs a portrait rest countdown between exercises of a superset workout. It shows the next
 * exercise's title, an animated GIF read from assets and a rotated progress bar, then after 70
 * seconds it whistles, speaks the exercise name, opens MainActivity5 and finishes every activity
 * below it in the task. The isPaused and isCanceled flags are shared with each timer's onTick:
 * buttons set them, the running timer cancels itself on its next tick, and the continue button
 * builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause and resume
 * a timer that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also scales the progress, because millisUntilFinished /
     * (duration * 10) turns 70000 ms into 100 and 0 ms into 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that halts or leaves the screen; both timers read it on each tick.
     */
    private boolean isPaused =false;
    /**
     * Set only when leaving the screen (left, right, exit dialog); it stays true so that onStop
     * never schedules a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running as the screen was hidden, so that onStart can
     * replay the continue button once.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Holds the subscription flags, kept apart from the default preferences that store the sound
     * switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //NO GIRE pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //NOMBRE EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.barra_m1_1);

        //NOMBRE EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.man_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_2);
        // Asset file name; it is loaded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "man_m1_2.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "C91TAswn1yw";
        //Nombre del ejercicio
        TextView textEjercicio = findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; on IOException the view stays without animation and
            // the countdown still runs.
            byte[] gifData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //MUSCULO
        ImageView mImageView = findViewById(R.id.ejer5);
        mImageView.setImageResource(R.drawable.ic_ejercicios);
        mImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView imView = findViewById(R.id.image);
        imView.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonEjercicio = findViewById(R.id.info);
        buttonEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here also means onStop sees isPaused already true and sets no resume, so
                // after returning from the detail screen the timer stays stopped until continue is
                // pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //get bottom ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //dont show banner ad if item already purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView mTextPausa = (TextView) findViewById(R.id.textPausa);
        mTextPausa.setText(R.string.preparate);
        // Default preferences hold "pito" (whistle) and "voz" (voice), both treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 70 seconds, the figure that both the timer length and the progress scale use.
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicia sonido Voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // 70 * 1000 = 70000 ms for the first timer.
        long milliSeconds = duration * 1000;

        //Dialog Info en vivo
        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The timer stays paused after this dialog; only the continue button restarts it.
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_5.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself on the next tick, and the continue
                // button starts a new one from timeRemaining.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows "69".
                    textView.setText("" + millisUntilFinished / 1000);

                    // With duration 70 the divisor is 700: 35000 ms left gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // Stops this timer; timeRemaining keeps the last running value for a later
                    // resume.
                    cancel();
                }
            }

            // Only reached when the timer runs out without a pause or cancel cutting it short.
            public void onFinish() {
                boolean isSoundOn = sharedPref.getBoolean("pito", true);
                if (isSoundOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);}
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the transition.
                overridePendingTransition(0, 0);
                // Clears this activity and those below it in the task, so back does not return to
                // the rest screen.
                finishAffinity();
            }
        }.start();

        //Boton de cerrar
        ImageView imageButtonCerrar = findViewById(R.id.buttonClose);
        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina shows itself from its constructor; the timer stays paused
                // whether the user exits or dismisses.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton para compartir
        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageButtoncontinuar = findViewById(R.id.continuar);
        imageButtoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks before the timer restarts, and only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String speakContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakContinuar);}

                // Reanudar la actividad
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Reanudar el timer
                long timeRemain = timeRemaining;

                // Cancels and replaces the paused timer, counting only the time left and keeping
                // the 100 ms tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // duration is still 70, so progress keeps the same scale: resuming at 35000 ms
                // gives 50, not a full bar.
                countDownTimer = new CountDownTimer(timeRemain, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    // Same end steps as the first timer: whistle, voice, empty bar, next exercise,
                    // clear task.
                    public void onFinish() {
                        boolean isSoundOn = sharedPref.getBoolean("pito", true);
                        if (isSoundOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }}.start();
            }
        });

        ImageView imageButtonpausa = findViewById(R.id.pausa);
        imageButtonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only stops the GIF and flags the pause; the timer cancels itself on its next
                // tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);}
            }
        });

        // Boton anterior (Ej. Anterior)
        ImageView buttonlefi = (ImageView) findViewById(R.id.left);
        buttonlefi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume; finish()
                // rather than finishAffinity() leaves earlier activities in place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);}

                // Goes back to the previous exercise screen, announcing its name first.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton siguiente (Ej. siguiente)
        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same screen that
                // onFinish opens, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speakString =ejercicioName;
                    ttsManager.initQueue(speakString);}

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }//End protected void onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the timer itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which speaks, clears both flags and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; one already paused by a button stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {
        // Replaces the default back action with the exit dialog and pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar Entreno/Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog; in every dismiss path the timer
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish() so the timer cannot complete and open MainActivity5
                    // after the user has chosen to exit.
                    isCanceled = true;
                    finish();
                    // Returns to the class screen for this level rather than to the previous
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading has no effect on the countdown.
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
        // Forwards the resume to the banner so it can restart ad refresh.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the banner so it stops work while the screen is not in the
        // foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}//End de la clase
