/*
 * Runs a 90-second rest countdown before an exercise, showing that exercise's title, animated gif
 * and muscle-group image, then opening the exercise screen when time runs out. A CountDownTimer
 * ticking every 100 ms updates a seconds label and a progress bar, while timeRemaining records
 * where to restart. Every pause path only sets the shared isPaused or isCanceled flag, and the
 * next tick reads it and cancels the timer. The resume button builds a fresh timer from
 * timeRemaining, and onStop and onStart reuse that path to pause and resume while the screen is
 * hidden. Left and right buttons open two other screens, the right one being the same screen the
 * finished countdown opens; close and back open an exit dialog, and a bottom ad banner loads only
 * when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags that decide, in onCreate, whether
     * the banner is shown.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Builds a request with DEVICE_ID registered as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing. It is called only when none of the three
     * subscription flags is set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences, separate from PREF_FILE, holding the "pito" whistle and "voz" speech
     * switches; both read as true when absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that covers or leaves the screen; a running timer cancels itself on the
     * next tick once it is true.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving for another screen, which also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; the resumed timer starts from here.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it paused a countdown that was running, and cleared by onStart once
     * it resumes it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken only by the left button; ejercicioName is the title and is
        // spoken when the countdown ends or the right button is used.
        ejercicio0Name = getResources().getString(R.string.barra_m6_4);//Iniciar TTS-es
        ejercicioName = getResources().getString(R.string.man_m6_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_6);
        ejercicioGif = "man_m6_6.gif";//Iniciar Gif-es
        ejercicioVideo = "ydrrNlJvLlM";

        TextView titulo = (TextView) findViewById(R.id.titulo);//Iniciar titulo-es
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        /** Loads Gif from the Assets folder*/
        try {
            // If the asset cannot be read, the exception is ignored and the gif view stays empty
            // while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));//Iniciar Gif-es
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView barra0 = (ImageView) findViewById(R.id.ejer19);//Ejercicio
        barra0.setImageResource(R.drawable.ic_ejercicios);
        barra0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView plantillaImagen = (ImageView) findViewById(R.id.image);//Iniciar Imagen Grupo Muscular
        plantillaImagen.setImageResource(R.drawable.clases_b_07);

        // Final local copies handed to the info listener below as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoLin = (LinearLayout)findViewById(R.id.info);
        infoLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner; an ad is requested only when all three are
        // false.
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

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 90 seconds of rest, so the timer below starts at 90 * 1000 = 90000 ms.
        duration = Integer.parseInt("90");//-es.Segundos Descanso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();//ControlVoz
        // Initialised with this activity before any initQueue call made by the listeners and
        // timers below.
        ttsManager.init(this);

        long timeeeeeeee = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_19.this);
            }
        });

        //Cuenta Regresiva
        countDownTimer = new CountDownTimer(timeeeeeeee, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the next tick (within 100 ms) sees it and
                // cancels the timer. timeRemaining therefore keeps the value from the last tick
                // before the pause.
                if (!(isPaused || isCanceled)) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millisUntilFinished / 900 for a 90 s rest: 90000 ms gives 100,
                    // 45000 ms gives 50 and 899 ms gives 0, so the bar runs from 100 down to 0.
                    // The label uses integer division, so 45999 ms shows 45.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Runs when the countdown expires without being cancelled. The whistle and the spoken
            // exercise name each depend on their own preference, both on by default.
            public void onFinish() {
                //*pito.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                //*VozText-to-Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = ejercicioName;
                    ttsManager.initQueue(Speech);
                }
                // Cleared because the last tick can leave a small non-zero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                // Zero animation ids switch screens with no transition.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so back from the next screen does not land here.
                finishAffinity();

            }
        }.start();


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so after this the
                // countdown stays paused until the resume button is pressed.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The chooser covers the screen; since isPaused is already true, onStop will not
                // schedule an automatic resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView resumir = (ImageView) findViewById(R.id.continuar);
        resumir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming speaks a prompt when "voz" is on, restarts the gif and clears both
                // flags before starting a new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Cuenta Regresiva
                long timeeeee = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking together, for
                // example when resume is tapped twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeeeee, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!(isPaused || isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same finishing steps as the first timer: whistle, speech, cleared bar and
                    // the switch to MainActivity19.
                    public void onFinish() {
                        //*VozText-to-Speech
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String Speech = ejercicioName;
                            ttsManager.initQueue(Speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });//FIN RESUMIR

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only stops the gif and sets the flag; the timer cancels itself on its
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Speech);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled is set as well, so the onStop that follows as this screen is replaced
                // does not plan a resume. finish closes only this activity, unlike finishAffinity
                // on expiry.
                isPaused = true;
                isCanceled = true;
                //*VozText-to-Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = ejercicio0Name;
                    ttsManager.initQueue(Speech);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //*VozText-to-Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // The right button speaks the same name and opens the same screen as an
                    // expired countdown, skipping the rest time.
                    String Speech = ejercicioName;
                    ttsManager.initQueue(Speech);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


        /**
         * Also runs right after onCreate, when resumeOnStart is still false and only the gif
         * starts.
         */
        protected void onStart() {
            super.onStart();
            // The gif restarts whenever the screen becomes visible. A countdown paused by onStop
            // resumes; one the user paused stays paused.
            gifImageView.startAnimation();//For start animation
            if (resumeOnStart) {
                resumeOnStart = false;
                // Resuming goes through the resume button's listener, so the spoken resume prompt
                // is played too when "voz" is on.
                findViewById(R.id.continuar).performClick();
            }
        }
        @Override
        protected void onStop() {
            super.onStop();
            // Only a countdown that is running is paused and marked for resume; one already paused
            // or cancelled is left alone. The timer is cancelled at once rather than on its next
            // tick.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                countDownTimer.cancel();
            }
            // Stops the gif while the screen is hidden. A running countdown is paused above.
            gifImageView.stopAnimation();

        }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; leaving goes through the
        // dialog's exit button.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it just like the close button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so any later onStop does not schedule a
                    // resume; the workout screen is started after finish, which takes effect only
                    // once this listener returns.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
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
}
