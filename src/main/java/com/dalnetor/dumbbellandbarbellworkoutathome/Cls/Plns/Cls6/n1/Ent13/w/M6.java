/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and animated
 * GIF, counts down 20 seconds with a text timer and progress bar, and then moves on to the next
 * screen. Pausing is cooperative: buttons and lifecycle callbacks only set the shared
 * isPaused/isCanceled flags, and the running timer cancels itself on its next tick. The Continue
 * button rebuilds a timer from timeRemaining, the last value a tick recorded. Voice cues and the
 * finish whistle are controlled by the default preferences "voz" and "pito". The bottom ad banner
 * is shown only when none of the three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The countdown ends in onCountdownFinish, which opens P7 and finishes this activity. The arrow
 * buttons also leave, opening P6 or P7 after setting both flags so the current timer stops.
 */
public class M6 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are attached. The listeners only
     * reach it when clicked, so this ordering is fine.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by Pause, the info views, share, close and back, and cleared only by Continue. A running
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through an arrow button or the exit dialog. onStop
     * checks it so that it does not schedule an automatic resume.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * The last millisUntilFinished that was written while the timer ran. Continue restarts from
     * this value, so a pause loses at most the part of the tick interval that had not yet been
     * recorded.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown. onStart reads it and clears it, and
     * only then resumes the countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioGif names a file in the assets folder. ejercicioNext is the text that is spoken
     * when the screen moves on to P7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * The subscription flags are stored in this named preferences file. Voice and whistle settings
     * are stored in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only after the write
     * finishes.
     */
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    //ANUNCIO
    //Activar pruebas
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView boton = findViewById(R.id.buttonInfoClases);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses both the GIF and the countdown before the info dialog opens. Nothing here
                // resumes them; the user has to press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // This must match a file name in the assets folder. If it does not, opening it throws
        // IOException, the catch below swallows it, and the GIF view stays empty.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // Inicializa el GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el GIF desde la carpeta assets
        AssetManager assetManager = getAssets();
        byte[] gifBytes;
        try {

            // The whole asset is read into memory and handed to the view as raw bytes.
            gifBytes = IOUtils.toByteArray(assetManager.open(ejercicioGif)); //AVISO NOMBRE GIF
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final local copies are captured by the click listener below, which passes them to
        // DetailActCls under the keys "titulo", "desc", "gif" and "video".
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView iconEjercicio = findViewById(R.id.ejer6);
        iconEjercicio.setImageResource(R.drawable.ic_tool_8);
        LinearLayout cardView = findViewById(R.id.info);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M6.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is 20 seconds. The progress math below depends on this value.
        duration = Integer.parseInt("20");

        // Each subscription key is checked in turn, and the first one that is true hides the
        // banner. An ad is requested only when all three are false.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If the user is subscribed then no banner ad will be displayed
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

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so the new timer's ticks are not cancelled immediately. Any
                // old timer is cancelled first, so two timers never write to the views at the same
                // time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda la cuenta regresiva desde el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining and is built with a 100 ms interval. If
                // the first timer never ticked, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself here and does not change
                        // timeRemaining, so the value saved for Continue stays as it was.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza el TextTimer con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // progress = millis / (duration * 10) maps the remaining time onto
                            // 0..100. For example, 20000 ms gives 100 and 10000 ms gives 50.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    // This uses ttsManager, which onCreate has already created by the time any
                    // click can happen.
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                // Only the flag is set here. The timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before this screen leaves. The timer then stops on its next
                // tick, and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(voice + next);
                }
                Intent intent = new Intent(M6.this, P6.class);
                M6.this.startActivity(intent);
                M6.this.overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });

        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The spoken cue is the pause string with the next exercise text appended to
                    // it, with nothing in between.
                    ttsManager.initQueue(voice + next);
                }
                // overridePendingTransition(0, 0) below removes the animation, so the move between
                // exercise screens looks instant.
                Intent intent = new Intent(M6.this, P7.class);
                M6.this.startActivity(intent);
                M6.this.overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });

        ImageView dialogCerrar = findViewById(R.id.buttonClose);
        dialogCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the close button and back show the same exit dialog and pause the timer.
                // Choosing to continue only dismisses the dialog; it does not restart the timer.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE BUTTON WITH PLAYSTORE LINK OF THE APP

        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses the workout and opens the system chooser to share a plain-text link to the app.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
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

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it visibly drains from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 20 seconds times 1000 gives 20000 ms. The int product is widened to long.
        long durationInMilliseconds = duration * 1000;
        // This is the first countdown, and it starts as soon as onCreate runs. Its onTick body is
        // the same as the one Continue builds.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza el TextTimer con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    //CUENTA REGRESIVA FINAL
    private void onCountdownFinish() {
        // The bar is set to empty explicitly, because the last tick can leave a small nonzero
        // value.
        progressBar.setProgress(0);

        // Reproducir pitido de finalización si está habilitado en las preferencias
        if (sharedPref.getBoolean("pito", true)) {
            // Both the whistle and the voice cue are on by default. They play only if the stored
            // preference is not false.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Leer en voz alta el siguiente ejercicio si está habilitado en las preferencias
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String next2 = ejercicioNext;
            ttsManager.initQueue(next + next2);
        }

        // Iniciar la siguiente actividad al finalizar el conteo regresivo
        Intent intent = new Intent(this, P7.class);
        // Finishing right after starting P7 keeps only one exercise screen on the back stack.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //FUNCION START Y STOP ANIMACION GIF
    protected void onStart() {
        // onStart also runs when the screen is first shown. At that point resumeOnStart is false,
        // so only the GIF starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The countdown resumes by simulating a click on Continue. This clears both flags,
            // restarts the timer from timeRemaining, and plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // A timer that the user had already paused is left paused. Only a countdown that was
        // actually running is marked to restart when the screen becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * A plain holder whose constructor builds and shows the exit dialog. Callers create it
         * only for that side effect.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // The transparent window background lets the rounded shape of the layout show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so the running timer stops instead of finishing and
                    // opening P7.
                    isCanceled = true;
                    // Clears this task's activity stack and then opens the workout's overview
                    // screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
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
     * Back does not leave the screen. It opens the same exit dialog as the close button and pauses
     * the workout.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //ANUNCIOS
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request also registers DEVICE_ID as a test device.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are intentionally empty, so loading or closing an ad does not affect the
        // workout.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not an ad was requested, so these
        // checks pass. pause(), resume() and destroy() follow the activity lifecycle.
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
