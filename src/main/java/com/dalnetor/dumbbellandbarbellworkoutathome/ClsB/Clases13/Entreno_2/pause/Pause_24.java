/*
 * Runs a ten-second "get ready" countdown before the next exercise of a workout, showing that
 * exercise's name, an animated GIF read from assets, the remaining seconds and a draining progress
 * bar. When the countdown ends it may whistle and speak the exercise name, depending on
 * preferences, then opens MainActivity24. The timer and every button share the isPaused and
 * isCanceled flags. Buttons only set these flags, and the running timer cancels itself on its next
 * tick; the continue button clears them and builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to pause a running countdown while the screen is hidden and resume it
 * afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets the timer length (times 1000) and the progress
     * scale (times 10), so the bar stays in 0–100 for any value.
     */
    private int duration; //transcurso
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate before any listener is attached, so every speech call below finds it
     * initialised.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. Cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set by left/right navigation and by exiting the routine. Like isPaused, it makes the current
     * timer cancel itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while the countdown was running. The continue button restarts
     * from this value, so a pause loses at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when the countdown was still running at that moment.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    /**
     * Holds the same string resource as ejercicioName. It is the name spoken when the left button
     * moves back.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //Banner
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Uses the MyPrfDB file, separate from the default preferences that hold the "pito" and "voz"
     * sound switches.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}
    public boolean getSubscribeItemValueFromPref(String key){return getPreferenceObject().getBoolean(key, false);}
    /**
     * commit writes synchronously and waits for the disk write before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {getPreferenceEditObject().putBoolean(key, value).commit();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed data for the exercise that follows this pause. It is also passed to the detail
        // screen.
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. An IOException
        // is ignored, so a missing asset leaves the view without animation while the countdown
        // runs normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageAppBar = findViewById(R.id.ejer24);
        imageAppBar.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        imageAppBar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final locals are captured by the info listener below and fixed at this point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Opening the detail screen sets isPaused. onStop then sees the timer as paused and does
        // not set resumeOnStart, so on return the countdown waits for the continue button.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides here. When it is true the banner is hidden whatever the
        // other two keys hold, and the nested checks only hide it again. When it is false an ad is
        // requested.
        boolean monthlyPuchase = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyPuchase) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyPurchase = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyPurchase) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyPurchase = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyPurchase) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate); //preparate

        // Default preferences. Both "pito" and "voz" are read with a default of true, so sounds
        // play until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);
        duration = Integer.parseInt("10"); //transcurso

        progressBar = findViewById(R.id.progressBar);
        // The bar is flipped so that its falling progress empties from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Start TTS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        // 10 × 1000 = 10000 ms. The int product is widened to long.
        long p = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog opens from its constructor. The countdown stays paused after it
                // closes until the continue button is pressed.
                new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // The tick interval argument is 100 ms, so the text and the bar update ten times a second.
        countDownTimer = new CountDownTimer(p, 100) //transcurso
        /*
         * @counter (duration)=
         * (millisInFuture 10000) + podemos
         *  poner 2000, 3000, 4000m... segundos
         *
         * @interval (interval)= cada intervalos de
         *  segundos queremos que transcurran
         *
         * 1000=1s, 100=0.1s....
         */
        {
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly. This check cancels it on the first
                // tick after a flag is set, leaving timeRemaining at the last running value.
                if (!isPaused && !isCanceled)
                {

                    // Integer division drops the fraction: 9950 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration × 10 = 100. For example, 10000 ms gives 100 and 4300 ms
                    // gives 43, so the bar runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }

            }

            // Runs only when the countdown completes without a pause or cancel. The whistle and
            // speech come before the next screen opens.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true))
                {
                    String texto = ejercicioName; // ejercicio

                    // TTSManager
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_24.this,
                        MainActivity24.class);

                startActivity(intent);

                // Passing 0, 0 removes the enter and exit animations, so the swap looks seamless.
                overridePendingTransition(0, 0);

                // Closes this screen and the activities below it in the task, so Back from the
                // exercise screen cannot return to this pause.
                finishAffinity();
            }

        }.start();

        //Dialogo de Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already showing when isPaused is set. Dismissing it leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_24.this);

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

                // Shares a plain-text store page link for this package through the system chooser,
                // pausing the countdown first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                //Aqui va el link app play store
                String getPackageName = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, getPackageName);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonCon = findViewById(R.id.continuar);
        buttonCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase when voice is on, restarts the GIF and clears both
                // flags before the new timer starts.
                if (sharedPref.getBoolean("voz",true))
                {
                    String texto = getResources().getString(R.string.sn_weiter); // Reanudar

                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long p = timeRemaining;

                // The old timer is cancelled before being replaced. With the flags now cleared it
                // would otherwise keep ticking alongside the new one, and both could reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer, but its length is the remaining time. Progress is
                // still scaled by the full duration, so with 4300 ms left the bar resumes at 43,
                // not 100.
                countDownTimer = new CountDownTimer(p, 100) //transcurso
                /*
                 * @counter (duration)=
                 * (millisInFuture 10000) + podemos
                 *  poner 2000, 3000, 4000m... segundos
                 *
                 * @interval (interval)= cada intervalos de
                 *  segundos queremos que transcurran
                 *
                 * 1000=1s, 100=0.1s....
                 */
                {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled)
                        {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true))
                        {
                            String texto = ejercicioName; // ejercicio

                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_24.this,
                                MainActivity24.class);

                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();

            }
        });

        //Pausa
        ImageView buttonP =  findViewById(R.id.pausa);

        // Stops only the GIF and sets the flag. The countdown halts on its next tick, and the
        // spoken "pause" follows when voice is on.
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String texto = getResources().getString(R.string.sn_pause); //pausa

                    ttsManager.initQueue(texto);
                }
            }
        });

        //IZQUIERDA
        ImageView buttonLeft = findViewById(R.id.left);
        // Returns to the previous exercise screen, MainActivity23, and speaks ejercicio0Name.
        // finish closes only this screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String texto = ejercicio0Name; // ejercicio

                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_24.this,
                        MainActivity23.class);

                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });

        //DERECHA
        ImageView buttonRigth =  findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to MainActivity24 without the whistle.
        // Unlike onFinish, it closes only this screen.
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true))
                {
                    String texto = ejercicioName; // ejercicio

                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_24.this,
                        MainActivity24.class);

                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    /**
     * Runs after onCreate and each time the screen becomes visible again, so the GIF restarts even
     * when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Reiniciar la animación del GIF cuando la actividad se inicia
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one onStop gives at most one automatic resume.
        // performClick reuses the continue path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A countdown already paused by the user stays paused
        // after the screen returns, because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        // Detener la animación del GIF cuando la actividad se detiene
        gifImageView.stopAnimation();
    }

    //Dialogo de Cerrar Rutina y detener Gif
    @Override
    public void onBackPressed() {

        // super is not called, so Back never closes this screen directly. It shows the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(Pause_24.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo de Cerrar Rutina
    private class DialogCerrarRutina
    {
        @SuppressWarnings("all")

        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tapping outside the dialog or pressing Back dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable
                    (new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Marks the countdown as cancelled, closes this screen and opens
                    // Clase13ActivityEntreno2.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase13ActivityEntreno2.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Iniciar Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called only when the monthly key is false. The request registers DEVICE_ID as a test device,
     * and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });

    }

    //Funcionando Banner
    public void onResume() {
        super.onResume();
        // Guards in case the layout has no view with the banner id. Resumes the banner together
        // with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
