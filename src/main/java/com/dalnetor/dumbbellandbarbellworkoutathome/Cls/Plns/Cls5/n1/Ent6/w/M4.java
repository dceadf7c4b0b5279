/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF loaded
 * from assets, then counts down 35 seconds with a progress bar. When the count ends it whistles,
 * may speak the next exercise's name, and replaces itself with P5. The flags isPaused and
 * isCanceled, plus timeRemaining, are shared by the button handlers, the lifecycle methods and the
 * timer callbacks: handlers set the flags, the running timer sees them on its next tick and
 * cancels itself, and Continue builds a new timer from timeRemaining. A bottom banner ad is loaded
 * unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, rewritten on every active tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions; a running timer checks it on each tick and
     * calls cancel() instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting; like isPaused it stops the timer, and onStop
     * skips its auto-resume when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; Continue starts its new timer from this value,
     * so the count picks up where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart resumes it once by clicking
     * Continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Step length in seconds; the timers convert it to milliseconds and use it to scale the
     * progress.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Exercise texts and asset names are filled in onCreate; ejercicioNext is the name announced
     * before moving to the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private AdView mBottomBanner;

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Builds the screen, wires every button to the shared flags, and starts the first countdown
     * last, after textView, progressBar and ttsManager have been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzar solo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //* Mostrar vista
        setContentView(R.layout.activity_clase_ejercicio);

        //Abrir informacion ejercicio
        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick;
                // nothing restarts it here, so the user resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(M4.this);
            }
        });

        // The GIF name must match a file in the app's assets, and ejercicioNext is the next
        // exercise's name.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);


        //Colocar en las vistas la informacion del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);
        AssetManager assets = getAssets();
        InputStream is;
        // If the asset can't be opened or read, the IOException is caught and the screen continues
        // without an animation.
        try {
            is = assets.open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(is);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Botón informacion , se envía todos los datos (titulo, des, gif y video)
        final String titu = ejercicioName;
        // Final copies, so the click listener below can capture them and pass them as extras to
        // DetailActCls.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Mostrar Obeto del ejercicio
        ImageView ejer4;
        ejer4 =  findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info;
        info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //* Obtener preferencia de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the fixed step length of 35 seconds in the duration field that both timers read.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true; the biyearly and yearly
        // checks sit inside that branch, so with monthly false the banner is set up whatever they
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //* Botón Continuar
        ImageView continuar;
        continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Lee el tiempo restante o inicia
                long duration = timeRemaining;

                // Cancels the previous timer, if any, before its reference is overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The local duration here is timeRemaining in milliseconds and shadows the field,
                // which is why the progress line uses M4.this.duration; ticks come every 100 ms.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Progress as a percentage of the whole step: the field is in seconds,
                            // so duration * 10 ms is one percent, e.g. 17500 / (35 * 10) = 50 and
                            // 35000 / 350 = 100.
                            int progress = (int) (millisUntilFinished / (M4.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting counts as on when never saved; ttsManager is assigned later in
                // onCreate, but clicks are handled only after onCreate returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String continueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueString);
                }
            }
        });

        //* Botón Pausar
        ImageView pausar;
        pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other pausing actions, isPaused is set after the spoken message is
                // queued; the timer stops on its next tick.
                gifImageView.stopAnimation();

                //Condicion de sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseString);
                }
                isPaused = true;
            }
        });


        //* Boton anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make the running timer cancel itself on its next tick and keep onStop
                // from arranging a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces R.string.pausa joined directly to this exercise's own name.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes back to P4 with no transition animation, then finishes so this step is not
                // left on the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //* Boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // P5 is the same destination onCountdownFinish uses, so skipping ahead and letting
                // the countdown end lead to the same screen.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //* Salir
        ImageView buttonC;
        buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; setting isPaused stops the
                // countdown on its next tick.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store address; the timer stays paused
                // until Continue.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //* AQUI a inicia la carga de la Barra
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //* Sonido voz
        ttsManager = new TTSManager();
        // Given this activity as context before the first timer starts.
        ttsManager.init(this);


        //Lee el tiempo restante o inicia
        long duration = M4.this.duration * 1000;

        // First countdown, for the full step: 35 * 1000 = 35000 ms, ticking every 100 ms, with the
        // same tick body that Continue builds.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (M4.this.duration * 10));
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

    /**
     * On a first start only the GIF restarts; after an onStop that interrupted a running
     * countdown, the Continue handler is reused to rebuild the timer from timeRemaining and to
     * announce the resume.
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
     * Only a countdown that was actively running is interrupted and marked for resume; a user
     * pause or a step change is left as is, so returning does not restart it.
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
     * Back does not leave the screen; it opens the close dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish: empties the bar, whistles if "pito" is on (on by
     * default), announces the next exercise if voice is on, then replaces this step with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Condicion de sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close dialog in its constructor; both callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it; dismissing leaves the countdown paused
            // until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Boton SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled so onStop arranges no resume, clears this task's
                    // activities with finishAffinity, then opens C5N1E6.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C5N1E6.class));
                }
            });
            //Boton CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



           dialog.show();
        }
    }

    /**
     * Setup bottom banner ad.
     */
    private void setUpBottomBanner()  {
        // Builds the request with DEVICE_ID as a test device and loads it into the banner; the
        // listener callbacks below do nothing.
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
     * Resume, pause and destroy are forwarded to the banner so the ads library follows this
     * screen's lifecycle; the null checks guard the field before use.
     */
    @Override
    public void onResume() {
        super.onResume();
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
