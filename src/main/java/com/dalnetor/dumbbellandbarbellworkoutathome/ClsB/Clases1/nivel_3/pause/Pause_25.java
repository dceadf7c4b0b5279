/*
 * Runs a 70-second rest countdown between two exercises of a workout sequence. It shows the
 * upcoming exercise's title and an animated GIF loaded from assets, and each 100 ms tick redraws
 * the seconds and a progress bar. When the countdown ends it can whistle and speak the exercise
 * name, then opens MainActivity25 and closes the task's activities. The controls share the
 * isPaused and isCanceled flags: setting either stops the running timer, and the resume control
 * builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to halt the
 * countdown while the screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25  extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume control restarts from this value, so
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes just that case
     * and not a countdown the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String perfFileName)
    {
        // An unknown key reads as false, so a user with no stored purchase flag is treated as
        // unsubscribed and sees the banner.
        return getPreferenceObject().getBoolean(perfFileName,false);
    }
    public void saveSubscribeItemValueToPref(String perfFileName, boolean value)
    {
        // commit writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(perfFileName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so a rotation never recreates the activity and restarts the
        // countdown from 70.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m1_13);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
//---------------------------------------------------------------------------------------Componentes de la actividad
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // A missing or unreadable asset leaves the view without an animation, because the
            // IOException is ignored.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {}

        ImageView previo = findViewById(R.id.ejer25);
        previo.setImageResource(R.drawable.ic_ejercicios);
        previo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //---------------------------------------------------------------------------_Control a tráves de una imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        //---------------------------------------------------------------------------------Información ejercicio

        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen, because
                // onStop sees isPaused already set and leaves resumeOnStart false; the user must
                // press resume.
                isPaused = true;
                Intent intent = new Intent(Pause_25.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });
        //---------------------------------------------------------------------------------------Banner NO remover
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag chooses between the two branches: when it is true the banner is
        // hidden and the nested checks set the same GONE state again, and when it is false an ad
        // is loaded whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }
//-------------------------------------------------------------------------------------Inicializar Componentes Timer 1
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is 70 seconds, kept in duration for the progress formula and turned into
        // 70000 ms for the timer.
        int d = Integer.parseInt("70");
        duration = d;
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees flips it, so it appears to drain in the opposite
        // direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long mil = ((long) d) * 1000;

//-----------------------------------------------------------------------------------------------------Información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });
//-----------------------------------------------------------------------------------------------------Temporizadora
        countDownTimer = new CountDownTimer(mil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and exit controls set these flags, and the timer cancels itself on its
                // next tick, within 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives a percentage of the full rest: with duration
                    // 70, 70000 ms gives 100, 35000 gives 50 and 700 gives 1.
                    int progress= (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so after a pause the value is the time shown
                    // when the countdown stopped.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {

                // Both sound settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // going back from MainActivity25 does not return to this rest.
                finishAffinity();
            }
        }.start();
//-------------------------------------------------------------------------------------------------Cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's continue and close buttons only dismiss it, so the countdown stays
                // stopped until the resume control is pressed.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//---------------------------------------------------------------------------------------------Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown; it does not restart by itself when the chooser
                // closes.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
//-----------------------------------------------------------------------------------------------------Resumir
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captures the time before the old timer is cancelled and a new one is built, so
                // the countdown continues from the last shown second rather than from 70.
                long remaining = timeRemaining;
                // Cancelling first prevents two timers from ticking at once if resume is pressed
                // while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic and uses the same
                // flags, so pausing works the same on it.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress= (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//-----------------------------------------------------------------------------------------------------Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels itself, while timeRemaining keeps the last value shown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
//------------------------------------------------------------------------------------------------------Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer, and makes onStop skip
                // its auto-resume bookkeeping while this screen goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Going back announces the previous exercise and opens MainActivity24.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//-----------------------------------------------------------------------------------------------------Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping the rest opens MainActivity25 at once; unlike the timer's finish,
                // finish() here closes only this screen and plays no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the resume click restarts the timer from timeRemaining and, when voice is
            // on, also speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped here and flagged for resume; one the
        // user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving the screen.
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog at once, so callers only create it;
         * setCancelable(true) lets a tap outside or back dismiss it with the countdown still
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled before finishing means the running timer cancels on its
                    // next tick, and onStop leaves resumeOnStart unset.
                    isCanceled = true;
                    finish();
                    // Exiting returns to the Clase1ActivityNivel_3 screen.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //--------------------------------------------------------------------------------------METODOS DE LA CLASE
    private void setUpBottomBanner() {

        // Runs only when the monthly subscription flag is false; the request registers DEVICE_ID
        // with addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad has no effect on the countdown.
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
        // The AdView gets the activity's resume, pause and destroy events; the null check covers a
        // lifecycle call that arrives before onCreate has assigned mBottomBanner.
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
