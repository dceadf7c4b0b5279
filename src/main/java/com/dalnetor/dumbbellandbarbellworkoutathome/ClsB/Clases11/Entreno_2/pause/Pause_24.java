/*
 * Runs a 60-second "get ready" countdown before one exercise of the routine. It shows that
 * exercise's title, animated GIF and images, and hides the bottom ad banner when a subscription
 * flag is stored. A shared set of flags (isPaused, isCanceled, resumeOnStart, timeRemaining) links
 * the timer callbacks, the button handlers and the lifecycle methods. Any control that pauses only
 * sets isPaused, and the running timer stops itself on its next tick. The "continue" button starts
 * a fresh timer from timeRemaining, and onStart reuses it to resume after onStop. When a timer
 * reaches zero, or the previous/next buttons are pressed, the matching workout activity replaces
 * this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Animation is started in onStart and onCreate, and stopped by onStop, pause, info, share and
     * close, so the GIF follows the timer's running state.
     */
    private GifImageView gifImageView;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by pause, info, share, close, back and onStop; the next timer tick sees it and cancels
     * the timer, so these handlers never cancel the timer themselves.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (previous, next, exit dialog); onStop checks it
     * so a cancelled screen is not resumed later.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views; the continue button restarts
     * the countdown from this value, so up to one 100 ms interval can be lost on each pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so that onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /*(AdMob)*/
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //TestDeviceID

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /*Billing*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the billing flags live in their own preference file,
        // separate from the default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false for any product id that was never saved.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /*onCreate*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked so the activity is not recreated on rotation, which would build a
        // second timer and a second TTSManager.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /* Variable Ejercicio0Name*/
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        /* Variable Ejercicio*/
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        /* Variable desc*/
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        /* Variable gif*/
        ejercicioGif = "barra_m9_1.gif";
        /* Variable video*/
        ejercicioVideo = "BcYNMC6P5To";

        /* Título */
        TextView tituloView = (TextView) findViewById(R.id.titulo);
        // The title text is the same string that is spoken when the timer finishes or next is
        // pressed.
        tituloView.setText(ejercicioName);

        /* GIF */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets in full and handed to the view as bytes; if the asset cannot
        // be opened, the exception is swallowed and the view stays empty while the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*Image*/
        ImageView imageView = findViewById(R.id.ejer24);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /* Detalle del Ejercicio */
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        // The values are copied into final locals so the anonymous listener can pass them as
        // extras to the detail screen. Opening it pauses the countdown until continue is pressed.
        LinearLayout detail_act = (LinearLayout) findViewById(R.id.info);
        detail_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*1.AdMob*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //2.Billing
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is stored true the banner is hidden and no ad
            // is requested, otherwise an ad is loaded.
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

        /* Textos */
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 60 seconds; both timers and the progress formula depend on this
        // field.
        String sDuration = "60";
        duration = Integer.parseInt(sDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180° rotation makes the bar drain in the opposite visual direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTSManager must be initialised here, before any handler or timer callback calls
        // initQueue.
        ttsManager.init(this);
        // Timer length in ms: 60 * 1000 = 60000, with a tick every 100 ms.
        final long millisecondsInFuture = duration * 1000;
        /*Teemporizador*/
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {
            @Override
            public void onTick(long millisecondsInFuture) {
                // When a pause or cancel flag is set, the tick cancels the timer instead of
                // updating the views, so the last saved timeRemaining is kept for resuming.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisecondsInFuture / 1000));
                    // Maps remaining ms to a 0–100 progress value: ms / (60 * 10). For example,
                    // 60000 gives 100, 30000 gives 50 and 599 gives 0.
                    int x = (int) (millisecondsInFuture / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisecondsInFuture;
                }
            }

            @Override
            public void onFinish() {
                // At zero the whistle and the spoken exercise name fire according to the user's
                // sound switches, then the workout screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity. As a result, back from the workout screen does not return
                // here.
                finishAffinity();//Destruye Pause

            }
        }.start();
        /*Fin*/

        //*Botones*//*
        //Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown while the countdown is paused; it resumes only through
                // the continue button.
                new DialogInfoClase9Entreno2(Pause_24.this);
            }
        });
        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Dismissing it leaves the countdown
                // paused.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The share chooser leaves this screen, and the countdown stays paused when the
                // user comes back.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //Continuar
        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered by onStart after onStop, so the resume phrase is
                // spoken then too when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);

                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled so that two timers never drive the same
                    // views; a timer that was already stopped by a tick is unaffected.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder. Progress is still scaled by the full
                // duration, so resuming at 30000 ms shows 50 and not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisecondsInFuture) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisecondsInFuture / 1000));
                            int x = (int) (millisecondsInFuture / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisecondsInFuture;
                        }
                    }

                    // Same completion path as the first timer: optional whistle and spoken name,
                    // then the workout screen replaces this one.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();//Destruye Pause

                    }
                }.start();

            }
        });
        //Pausa
        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it on its next tick, within about
                // 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);

                }
            }
        });
        //Previus
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is spoken when going back; here it holds the same string as
                    // ejercicioName.
                    String Leftt = ejercicio0Name;
                    ttsManager.initQueue(Leftt);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, only this activity is finished, so other activities
                // in the task remain.
                finish(); //Destruye Pause
            }
        });
        //Next
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead stops the countdown the same way as going back, then opens the
                // same workout screen the timer would open.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Rightt = ejercicioName;
                    ttsManager.initQueue(Rightt);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();//Destruye Pause
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener so that the timer is rebuilt from
            // timeRemaining in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a paused one stays paused after the
        // user returns. The timer is cancelled here directly because no tick may arrive while the
        // screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * (AdMob)
     */
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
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
        if (mBottomBanner != null) {
            // The banner's pause, resume and destroy follow the activity lifecycle; the null
            // checks cover a banner that was never found.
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

    /*
     * Cerrar Rutina
     * */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog on creation; callers keep the instance only to trigger this
         * side effect.
         */
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // isCanceled stops the timer on its next tick and stops onStop from scheduling
                    // a resume before this screen finishes.
                    isCanceled = true; // Detiene el timer
                    finish(); //Destruye Pause
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
