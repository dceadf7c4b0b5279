/*
 * Runs a 60-second rest countdown before the next exercise. It shows the upcoming exercise's
 * title, animated GIF and a reversed progress bar, then opens MainActivity2 when time runs out.
 * The on-screen controls steer the running timer through two shared flags, isPaused and
 * isCanceled: once either is set, the timer stops itself on its next tick. Continuing builds a
 * fresh timer from the saved timeRemaining. onStop pauses a running countdown and onStart resumes
 * it by clicking the continue button in code, while subscription flags from the "MyPrfDB"
 * preferences decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity{
    /**
     * Spoken by the previous-exercise button; here it is set from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds, used both to build the first timer and to scale every
     * progress value in onTick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Neither flag stops a timer directly: each onTick checks them, so a timer keeps running until
     * its next tick, up to 100 ms after a flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. Continue starts its new timer
     * from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags stored here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String param) {
        return getPreferenceObject().getBoolean(param, false);
    }

    public void saveSubscribeItemValueToPref(String param, boolean value) {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(param, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
//      ejercicio Actual
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif =  "barra_m1_4.gif";
        ejercicioVideo =  "8MSIKTs9b24";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view. On an
        // IOException nothing is shown and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageviewejer2 = findViewById(R.id.ejer2);
        imageviewejer2.setImageResource(R.drawable.ic_ejercicios);
        imageviewejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_09);
        // The info listener captures these local copies, which hold the values as they were when
        // onCreate ran.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Opening details sets only isPaused, so onStop does not mark the timer for resuming. On
        // return the countdown stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden (the inner
        // checks set the same visibility); otherwise an ad is requested.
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
/*-----------------------------------------------------------------------------------------------*/
        TextView nombre = findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);
        /**
         * Obteniendo las configuraciones
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        /**
         * Iniciamos los sonidos
         */
        ttsManager =new TTSManager();
        ttsManager.init(this);
        /**
         * Le decimos que tarde 60 segundos en movernos a la otra actividad
         */
        long timer = duration * 1000;/*devuelve milisegundos*/
/*-----------------------------------------------------------------------------------------------*/
        ImageView imageViewButtonInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_2.this);
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        /**
         * Le damos seguimiento con un objeto
         */
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Once either flag is set, the tick calls cancel() instead of updating the
                    // screen, leaving timeRemaining at the last shown value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                /**
                 * Comprobamos si esta opción está activa
                 */
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                /**
                 * Comprobamos si esta opción está activa
                 */
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the exercise that is about to start before moving to it.
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                // Removiendo animación de la activity
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities below this one in the task with
                // the same affinity, so backing out of the next exercise does not return to this
                // rest screen or earlier ones.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView imageViewbuttonClose = findViewById(R.id.buttonClose);
        imageViewbuttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close opens the confirmation dialog and pauses the countdown; the dialog's own
                // buttons decide whether the routine ends.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        ImageView imageViewbuttonShare = findViewById(R.id.buttonShare);
        imageViewbuttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and offers the app's store page as plain text
                // through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered from onStart through performClick, so this
                // announcement plays on an automatic resume as well.
                if (sharedPref.getBoolean("voz",true)) {
                    /* Habla el texto con TTS */
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick: paused at 34,200 ms, the new timer runs 34.2 s and
                // the bar continues from 57 (34,200 / 600).
                long timer = timeRemaining;

                // Continue has just cleared both flags, so an old timer still running would no
                // longer stop itself. Cancelling it keeps two timers from ticking and both calling
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's body. A change to onTick or onFinish has to be made in
                // both places or paused and unpaused runs will behave differently.
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioActual = ejercicioName;
                            ttsManager.initQueue(ejercicioActual);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                        startActivity(intent);
                        // Removiendo animación de la activity
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        final ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets isPaused, so the running timer stops at its next tick and the time left
        // stays in timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    /* Habla el texto con TTS */
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        ImageView left = findViewById(R.id.left);
        // Setting both flags stops the timer before leaving. finish() is used instead of
        // finishAffinity(), so earlier screens stay on the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }
                Intent intent = new Intent(Pause_2.this,MainActivity1.class);
                startActivity(intent);
                // Removiendo animación de la activity
                overridePendingTransition(0, 0);
                finish();
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity2 at once, announcing the same name
        // onFinish would.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                // Removiendo animación de la activity
                overridePendingTransition(0, 0);
                finish();
            }
        });
/*-----------------------------------------------------------------------------------------------*/
        /* Create Interstitial */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
/*-----------------------------------------------------------------------------------------------*/
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate too, so the GIF animation is started again every time the screen
        // becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags, speaks the continue phrase if
            // voice is on and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets marked for resuming. One the user had paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because setting isPaused alone would leave the timer running
            // until its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses the timer instead of leaving the screen.
        new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // addTestDevice makes the device with this ID receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed banner changes nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner view is looked up in onCreate even when it is hidden, so it is normally set
        // here. Pausing it stops its ad activity while the screen is away.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

/*--------------------------- Dialog Cerrar Rutina -----------------------------*/

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so creating the object is enough. The
         * instance itself is not kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog can be cancelled, back or a tap outside dismisses it. The
            // countdown stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine's class screen. An interstitial is shown only when
                    // the monthly flag is false. Setting isCanceled and calling finish() then end
                    // this rest screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here does not restart the timer: the caller already set isPaused,
                    // so the user must press the continue icon.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
