/*
 * Runs a 60-second rest countdown between two exercises, showing the next exercise's name and
 * animated GIF, then opening MainActivity12 when time runs out. onCreate wires every control and
 * starts the first timer; pause, info, share, close and back only set isPaused, and the running
 * timer's next tick sees that flag and cancels itself, leaving timeRemaining at the last ticked
 * value. The continue button, also fired from onStart after onStop interrupted a running
 * countdown, builds a fresh timer from timeRemaining. Subscription flags in a private preference
 * file decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Rest length in seconds; it sets the timer length and is the divisor base for the progress
     * bar value.
     */
    private int duration;
    private ProgressBar progressBar;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;


    private TTSManager ttsManager = null;
    /**
     * Shared stop signals read by every timer tick; isCanceled also marks that the screen is being
     * left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a live countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private TextView textView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds only the subscription booleans, separate from the
     * default preferences that hold the sound toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {

        // Missing keys read as false, so a device with no stored purchase counts as not subscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit() writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string resource, so the previous and next buttons announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read whole from assets into memory; if opening fails, the exception is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageButton120 = (ImageView) findViewById(R.id.ejer12);
        imageButton120.setImageResource((R.drawable.ic_ejercicios));
        imageButton120.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagez = (ImageView) findViewById(R.id.image);
        imagez.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it does not resume by itself, so the
        // user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pausa el Gif.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });


        // **************      aqui el anuncio pequeno en la parte baja    ***************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and otherwise
        // an ad is requested; the nested checks only hide it again.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        final TextView textview2 = (TextView) findViewById(R.id.textPausa);
        textview2.setText(R.string.preparate);

        // para tiempo y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "60";
        duration = Integer.parseInt(durationStr);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60,000 ms for the first timer.
        long durationMillis = duration * 1000;

        ImageView imageButton17 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButton17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the dialog object is all the handler does besides pausing; the
                // countdown stays paused afterwards.
                DialogInfoClase9Entreno5 dialogInfoClase9Entreno5 = new DialogInfoClase9Entreno5(Pause_12.this);

            }
        });

        // *********************    Comienza Timer    *************************
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works through this check: a tick that finds either flag set cancels its
                // own timer instead of updating, so timeRemaining keeps the value from the
                // previous tick.
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

                    // Divides by duration × 10 = 600, so 60,000 ms maps to 100, 30,000 ms to 50
                    // and values under 600 ms to 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;

                    // si esta en pausa o cancelado, detiene el timer
                } else {
                    cancel();
                }
            }


            // On time-out, plays the whistle and speaks the next exercise's name if enabled, then
            // opens it without an animation.
            public void onFinish() {

                // Aqui reproduce el pito de pausa.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Aqui reproduce la voz Tts
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        //************************    Finaliza Timer    ***********************


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the reference is not needed;
                // the timer is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausa el Gif y el timer
                gifImageView.stopAnimation();
                isPaused = true;

                final String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown, which stays paused until continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //  Aqui el buton para continuar el Timmer
        final ImageView imageButton5 = (ImageView) findViewById(R.id.continuar);
        imageButton5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Aqui Reproduce la voz para continuar
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the resume phrase before restarting, so a resume triggered from
                    // onStart also announces itself.
                    String text = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }

                // Detener el modo pausa del Gif.
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags before building the new timer matters: otherwise its first
                // tick would cancel it at once.
                isCanceled = false;

                // Aqui continua el Timer
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two countdowns never tick at once and fight
                    // over timeRemaining; pressing continue repeatedly just restarts from the last
                    // remaining value.
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, e.g. a pause at 42,300 ms resumes with a 42,300
                // ms timer whose progress starts near 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;

                            // si esta en pausa o cancelado, detiene el timer
                        } else {
                            cancel();
                        }
                    }


                    // Same end-of-rest steps as the first timer: optional whistle and voice, then
                    // the next exercise screen, clearing this task.
                    public void onFinish() {

                        // Aqui reproduce la voz Tts
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });



        //  Aqui el buton para pausar el Timmer
        final ImageView imageButton6 = (ImageView) findViewById(R.id.pausa);
        imageButton6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausa el Gif y el timer
                gifImageView.stopAnimation();
                // Only sets the flag; the live timer stops on its next tick, within about 100 ms.
                isPaused = true;

                // Aqui Reproduce la voz para pausar
                if (sharedPref.getBoolean("voz", true)) {

                    String text = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }
            }
        });



//  Boton para comenzar el ejercicio anterior
        final ImageView imageButton7 = (ImageView) findViewById(R.id.left);
        imageButton7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs as this screen leaves, from
                // arming resumeOnStart.
                isCanceled = true;

                // Aqui Reproduce la voz Tts
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise; finish() only closes this screen, unlike the
                // time-out path.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });


//  Boton para comenzar el Siguiente Ejercicio
        final ImageView imageButton9 = (ImageView) findViewById(R.id.right);
        imageButton9.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Aqui Reproduce la voz Tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // Skips the remaining rest and opens the next exercise right away.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // Lanzando anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                // Reloads after each close so a later exit has an ad ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // inicia el GifImg
        gifImageView.startAnimation();
        // Resumes by simulating a press on continue, which rebuilds the timer from timeRemaining
        // and restarts the GIF.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen was hidden is remembered; a user pause
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, so nothing finishes and opens the
            // next screen while the app is not visible.
            countDownTimer.cancel();
        }

        // Detine el Gif si se cierra/oculta la aplicaion
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new Pause_12.DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Lanzamos anuncio interestitial
    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)        // dispositivo de prueba
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Anuncio pequeno implementado en la parte baja
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both callbacks are empty.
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
        // The banner is forwarded the activity's resume, pause and destroy so its ad loading
        // follows the screen's lifecycle.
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


    //  Cuadro  de dialogo cerrar una rutina andando
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit-confirmation dialog in the constructor; the caller sets
         * isPaused beforehand or afterwards, so the countdown is stopped either way.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only closes the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            mButtonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // Closing the dialog does not resume the timer; the user must press continue.
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener (new View.OnClickListener() {

                public void onClick(View view) {

                    // Exiting opens Clase13ActivityEntreno12 and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }

                    // Set before finish so the onStop that follows does not arm resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // Like the close icon, this only dismisses the dialog; the countdown remains
                    // paused.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

}
