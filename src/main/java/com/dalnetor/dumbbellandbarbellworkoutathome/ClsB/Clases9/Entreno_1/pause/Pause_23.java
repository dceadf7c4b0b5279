/*
 * Runs a 60-second rest countdown before an exercise in portrait mode, showing the exercise title
 * and an animated GIF read from the app's assets, then opens MainActivity23. The countdown is a
 * CountDownTimer that checks the isPaused and isCanceled flags on each tick and cancels itself
 * when either is set, so every pause, info, share and close action works by setting a flag. Ticks
 * that run record timeRemaining, and the continue button builds a fresh timer from that value.
 * onStop and onStart pause and resume a running countdown through resumeOnStart by clicking the
 * continue button in code. A banner ad is loaded unless the monthly subscription flag is stored as
 * true in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Opens PREF_FILE in private mode (0) through the application context, so the same file is
     * read whichever activity calls it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, and its changes are stored only when commit or apply is
     * called on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription flag that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns a success flag, which is
     * ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //ANUNCIBANNER
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the file that holds the subscription flags, separate from the default preferences
     * held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default app preferences, which hold the "pito" whistle switch and the "voz" voice switch;
     * both read as true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, used both for the total time and to scale the progress value.
     */
    private int duration;
    /**
     * Read on each timer tick, and a tick that finds either flag set cancels the running timer, so
     * setting a flag is how the screen pauses or stops counting.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran without being cancelled, used as the starting
     * length of the timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @SuppressLint("Range")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //BLOQUEAR LA ORIENTACION DE PANTALLA
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names hold the same string, so the previous and next buttons announce the same
        // exercise.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        TextView tituloEjercicio =  findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView =  findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view empty, because the IOException is
        // swallowed and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerciciosIcono = findViewById(R.id.ejer23);
        ejerciciosIcono.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies that the anonymous click listener can capture.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and because isPaused is already
                // true when onStop runs, the countdown stays paused on return until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent(Pause_23.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", descripcion);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        // ANUNCIBANNER
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        //ocultar o mostrar el anuncio
        if (Pause_23.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is true the banner is hidden and no ad is requested; the
            // nested checks only set GONE again.
            mBottomBanner.setVisibility(View.GONE);
            if (Pause_23.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (Pause_23.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached whenever the monthly flag is false or absent, whatever the other two flags
            // hold.
            setUpBottomBanner();
        }

        TextView textViewPausa =(TextView)findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_23.this);

        // The argument is a constant literal, so duration is always 60.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite end to its default direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        // 60 * 1000 gives 60000 ms in total.
        final long totCountTime=duration*1000;

        ImageView buttonInfoClase9Entreno1 =  findViewById(R.id.buttonInfoClases);
        buttonInfoClase9Entreno1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Closing this dialog does not restart the timer; only continue does.
                new DialogInfoClase9Entreno1(Pause_23.this);
            }
        });


        //aqui en el onCreate va el Timer segun la duracion estimada
        countDownTimer = new CountDownTimer(totCountTime, 100) {
            // Ticks every 100 ms, so a pause or cancel takes effect within about 100 ms of being
            // set, not at the click itself.
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused||isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (600) maps the time left to a value from 100 down
                    // to 0: 60000 ms gives 100, and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on ticks that were not cancelled, so continue resumes from the
                    // last time shown.
                    timeRemaining=millisUntilFinished;
                }
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_23.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String commandPref = ejercicioName;
                    // Announces the name of the exercise that comes next.
                    ttsManager.initQueue(commandPref);
                }

                //Aqui termina la pausa y pasa al ejercicio
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause flag is set in the same click, before the next tick can run.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown the same way, and it stays paused after the chooser
                // closes.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar =  findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                // The spoken cue is queued before the timer is rebuilt.
                if (sharedPref.getBoolean("voz", true)) {
                    String commandPref = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(commandPref);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // Snapshot of the resume point, taken before the new timer's ticks start
                // overwriting timeRemaining.
                final long timeRemainingFull=timeRemaining;
                // Cancelling first keeps two timers from running at once when continue is pressed
                // during a running countdown; without it both would update the text and
                // timeRemaining, and both would finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and progress rules as the first timer, so the bar carries on
                // where it stopped; for example, 42000 ms left resumes it at 70.
                countDownTimer = new CountDownTimer(timeRemainingFull, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused||isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onFinish() {

                        //Aqui se termina el ejercicio y se pasa a la siguiente parte
                        //Aqui se lee el nombre del ejercicio
                        String commandPref = ejercicioName;
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_23.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(commandPref);
                        }


                        //Aqui termina la pausa y pasa al ejercicio
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag, and the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String commandPref = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(commandPref);
                }
            }
        });

        ImageView buttonLeft =  findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cannot finish later and launch
                // MainActivity23 after this screen has gone.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String commandPref = ejercicio0Name;
                    ttsManager.initQueue(commandPref);
                }
                // Uses finish rather than finishAffinity, so activities lower in the task stay.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight =  findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String commandPref = ejercicioName;
                    ttsManager.initQueue(commandPref);
                }
                // Skips the rest of the countdown and opens the exercise at once.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after returning gets the same spoken cue
            // and timer rebuild as a manual one.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers the test device id and loads it; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner, so it pauses, resumes and is released
        // along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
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

    /**
     * Inner class so its listeners can set isCanceled and call finish on the activity; the
     * constructor builds and shows the dialog at once, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogInfo = new Dialog(context);
            dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back closes it and leaves the
            // countdown paused.
            dialogInfo.setCancelable(true);
            dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogInfo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =  dialogInfo.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialogInfo.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialogInfo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInfo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any later tick before this activity finishes, and then the
                    // class screen is started.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialogInfo.dismiss();
                }
            });
            dialogInfo.show();
        }
    }

}
