/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, description
 * and an animated GIF from assets, then counts down 40 seconds, updating a seconds label and a
 * progress bar, and finally whistles or speaks and moves on to M9. The handlers share isPaused,
 * isCanceled and timeRemaining. Any pausing action sets isPaused, the running timer cancels itself
 * on its next tick, and continuar builds a fresh timer from the last saved remainder. onStop and
 * onStart use the same route to suspend and resume, and a banner ad is shown unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity keeps one countdown at a time in countDownTimer; every restart cancels the previous
 * instance before replacing it.
 */
public class P9 extends AppCompatActivity {

    /**
     * Opens the private PREF_FILE store that holds the subscription flags, separate from the
     * default preferences kept in sharedPref.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }


    /**
     * Returns false for any key never written, so a fresh install counts as unsubscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }


    /**
     * Uses commit(), so the flag is written synchronously before the method returns, not in the
     * background as apply() would do.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        edit.commit();
    }
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; also the scale for progress: millisUntilFinished divided by
     * duration*10 maps the full run onto 100 down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every handler that leaves or interrupts the exercise; the timer checks it on each
     * tick and stops itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the exercise for good (left, right, the exit dialog); together with
     * isPaused it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remainder in milliseconds seen by a running tick; it stays 0 until the first tick runs
     * and is the length of the next timer built by continuar.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart resumes only what the
     * lifecycle paused and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Wires every control and starts the first countdown at once; all listeners read the fields
     * above, so their order of setup matters only in that countDownTimer must exist before onStop
     * can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DATA POSTURA
        ejercicio0Name = getResources().getString(R.string.z31);
        ejercicioName = getResources().getString(R.string.z35);
        ejercicioDesc = getResources().getString(R.string.Desc_z35);
        ejercicioGif = "z35.gif";
        ejercicioVideo = "BOc-AiqYbpA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is dropped; the screen then shows no
        // animation but the countdown still starts.
        try {
            InputStream inputStreamEji = getAssets().open(ejercicioGif);
            byte[] bytesEji = IOUtils.toByteArray(inputStreamEji);
            gifImageView.setBytes(bytesEji);
            gifImageView.startAnimation();
        } catch (IOException ex){}

        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        //DETALLE
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Pauses the routine without cancelling it; on return the timer stays stopped until
            // continuar is pressed, because onStop saw isPaused already true and set no resume.
            public void onClick(View view) {
                //STOP GIF
                gifImageView.stopAnimation();
                //PAUSAR RUTINA
                isPaused = true;
                //DETALLE
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored true the banner is hidden; in every other case
        // setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Text Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown below runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its falling progress value shrink from the
        // opposite side.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duracion = duration;
        // Converts seconds to milliseconds in a long.
        duracion = duracion * 1000 ;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //STOP GIF
                gifImageView.stopAnimation();
                //DETALLE
                isPaused = true;
                // An instance is created with this activity as context and not stored; the routine
                // is paused first so the timer halts while it is open.
                DC1ActM4 buttonInfoClases = new DC1ActM4(P9.this);
            }
        });
        //Iniciar Contador
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer has no other stop path: pausing only flips the flag, and this branch
                // cancels the timer from inside its own callback.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Actualiza la UI.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: with 20000 ms left, 20000 / (40 × 10) = 50, so the bar shows half;
                    // at 40000 ms it shows 100.
                    int exerciseCompletion = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(exerciseCompletion);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Whistle and voice default to on when the "pito" and "voz" keys were never set; the
            // current exercise name is spoken as the next screen opens.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                //NEXT EJERCICIO
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M9 does not return into the finished routine.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses; closing the dialog without leaving keeps the
                // routine paused until continuar.
                new DialogCerrarRutina(P9.this);
                //STOP GIF
                gifImageView.stopAnimation();
                //PAUSAR RUTINA
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //STOP GIF
                gifImageView.stopAnimation();
                //PAUSAR RUTINA
                isPaused = true;
                //COMPARTIR
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text through the system chooser; the routine is paused first
                // because the chooser covers this screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes from timeRemaining, not from the full duration, so progress continues where
            // it stopped: 12000 ms left still gives 12000 / 400 = 30.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String halt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(halt);
                }

                //START GIF
                gifImageView.startAnimation();
                //INICIAR RUTINA
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel at once.
                isCanceled = false;
                // A new timer is built from the saved remainder once the old one is cancelled.
                long duracion = timeRemaining;
                // Cancels any old timer so two instances never update the label and bar together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Actualiza la UI.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the original duration, not by the shorter resumed
                            // length, so the bar keeps one scale across pauses.
                            int exerciseCompletion = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(exerciseCompletion);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        //NEXT EJERCICIO
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops only the flag and animation; the saved remainder stays as the last tick left it
        // for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //STOP GIF
                gifImageView.stopAnimation();
                //PAUSAR RUTINA
                isPaused = true;
                //PAUSE AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String getPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getPause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling a resume for this closing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen is replaced by M8.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips ahead to M9 without waiting for the countdown, speaking the current
                // exercise name as onFinish does.
                finish();
            }
        });



    }

    //Gif START & STOP when onStart & onStop
    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView was set in onCreate, which always runs before the first onStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so a lifecycle resume follows the same rebuild path as
            // a user resume, including its spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is suspended here; if the user had paused or left, the state is
        // left as is and nothing resumes later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the routine.
        new P9.DialogCerrarRutina(this);
        //STOP GIF
        gifImageView.stopAnimation();
        //PAUSAR RUTINA
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; the returned object is not kept, only its
     * listeners refer to the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the routine cancelled before finishing so onStop does not set
                    // resumeOnStart, then opens C1ActM4.
                    isCanceled = true;
                    finish();
                    Intent Home = new Intent(getApplicationContext(), C1ActM4.class);
                    startActivity(Home);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading it into the banner.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner may be null if the layout lacks it; each lifecycle callback forwards pause,
        // resume or destroy only when it exists.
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
