/*
 * Rest screen shown before the exercise man_m3_8. It counts down 60 seconds with a number and a
 * progress bar, then plays a whistle and speaks the exercise name (each only if enabled in
 * settings) and opens MainActivity10, closing the task's activities below it. The timer callbacks,
 * the buttons and the lifecycle methods share the fields isPaused, isCanceled, timeRemaining and
 * resumeOnStart. Pausing only sets a flag, and the next tick cancels the timer; continuing builds
 * a new timer from timeRemaining. The left and right arrows jump to MainActivity9 or
 * MainActivity10. Ads are shown or hidden depending on subscription flags stored in the MyPrfDB
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in every ad request this activity makes.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    /**
     * ejercicio0Name is spoken only when going back with the left arrow; ejercicioName is the
     * title and is spoken on finish and on the right arrow.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Subscription flags live in this file, apart from the default preferences that hold the
     * "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so an unknown plan counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(final String subscribeItemId, boolean isSubscribe) {
        // commit writes to disk right away on the calling thread.
        getPreferenceEditObject().putBoolean(subscribeItemId, isSubscribe).commit();
    }

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    //----------------------- Pause -----------------------
    private boolean isPaused = false;
    /**
     * Set only when leaving through the arrows or the exit dialog; unlike isPaused, nothing in
     * this class sets it back to false except the continue handler.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds of the last tick that ran while not paused; continue uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so onStart can resume it once.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // The names, description, GIF and video id are fixed here, so this screen always leads
        // from barra_m3_6 to man_m3_8.
        ejercicio0Name = getResources().getString(R.string.barra_m3_6);

          ejercicioName = getResources().getString(R.string.man_m3_8);


          ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);

            ejercicioGif = "man_m3_8.gif";


          ejercicioVideo = "P3wb6cCzHBI";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset is missing, the IOException is swallowed and the GIF view stays empty
            // while the countdown runs as normal.
            byte[] bytes01 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes01);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

         ImageView ejer2 = findViewById(R.id.image);
        ejer2.setImageResource(R.drawable.clases_b_09);



        // These locals are captured by the info listener and sent to DetailActCls under the keys
        // titulo, desc, gif and video.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String url = ejercicioVideo;

        LinearLayout buttonGoDetail = (LinearLayout) findViewById(R.id.info);
        buttonGoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here: the next tick sees isPaused and cancels it.
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the countdown stays paused on return until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", url);

                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden and never loaded; otherwise
        // setUpBottomBanner requests an ad. The nested checks only set the same GONE again.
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

        TextView textPause = (TextView) findViewById(R.id.textPausa); // Cambiar el texto del reloj
        textPause.setText(R.string.preparate);

        // Default preferences, read with true as the default, so whistle and voice are on until a
        // setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; both timer formulas and the progress scale come from it.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar); // Barra de progreso
        // The rotation flips the bar, so as progress falls it drains from the opposite side.
        progressBar.setRotation(180); // Invertir la barra de progreso
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed as an int and widened: 60 × 1000 = 60 000 ms.
        long temasaLonga = (duration * 1000);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the reference is not needed.
                DialogInfoClase9Entreno13 cuadroDialogo = new DialogInfoClase9Entreno13(Pause_10.this);
            }
        });


        // Ticks every 100 ms. A pause can therefore take up to one tick to stop the timer.
        countDownTimer = new CountDownTimer(temasaLonga, 100) {
            public void onTick(final long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Whole seconds rounded down: 59 950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (duration × 10) = millis / 600, giving 100 at 60 000 ms, 50 at 30
                    // 000 ms and 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // pausado o cancelado: cancelar el timer
                    cancel();
                }
            }

            // After the optional whistle and voice, the bar is emptied and MainActivity10 opens
            // with no transition.
            public void onFinish() {
                //reproducir el sonido del pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //reproducir la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicioName;
                    ttsManager.initQueue(contenido);
                }

                progressBar.setProgress(0);

                // ir a la siguiente actividad
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back from the next exercise does not come back to this
                // rest screen.
                Pause_10.this.finishAffinity();

            }
        }.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose); // cerrar program
        //configuramos el Listener para cuando se pulse el boton
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the timer stops at its next tick.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*resultados redes sociales*/
        ImageView shared = findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the countdown does not run out while the
                // user is in another app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar); // continuar
        //configuramos el Listener para cuando se pulse el boton
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Says the resume word, then restarts the GIF and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contenido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never write to the same
                    // views. This matters if continue is pressed while the count is still running.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the old one cannot pick up where it stopped. The
                // progress formula still divides by the full duration, so the bar resumes at the
                // same place: paused at 42 300 ms, the first progress is 42 300 / 600 = 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // pausado o cancelado: cancelar el timer
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        //reproducir la voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String contenido = ejercicioName;
                            ttsManager.initQueue(contenido);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer, so the next exercise opens whether or not
                        // the rest was ever paused.
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag: the running timer cancels itself on its next tick, and the
                // GIF freezes right away.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contenido);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so a tick still pending cancels the timer and onStop does not
                // arrange a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicio0Name;
                    ttsManager.initQueue(contenido);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the exercise.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = ejercicioName;
                    ttsManager.initQueue(contenido);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Full Screen Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Created with the application context and loaded from the first request below.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial closes, another is requested so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown is paused. A countdown onStop
        // paused resumes here.
        gifImageView.startAnimation();
        // performClick runs the continuar listener, so a resume after onStop also speaks the
        // resume word and starts a new timer from timeRemaining. The first onStart after onCreate
        // finds the flag false.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused when the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Dialog Cerrar Programa
    private class DialogCerrarRutina {
        /**
         * As an inner class it reaches the activity's startActivity, preference helpers,
         * mInterstitialAd and isCanceled. The dialog is shown from the constructor, as in the info
         * dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            dialog.setCancelable(true); // Si tocas afuera se cierra el popup
            ColorDrawable c = new ColorDrawable(Color.TRANSPARENT); // Color de fondo que tendra el dialog
            dialog.getWindow().setBackgroundDrawable(c);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //buttonCerrar - Cerrar dialog
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinu = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit goes back to Clase9ActivityEntreno13; the interstitial is shown only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));

                    boolean subscribedForMonthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subscribedForMonthlyPlan) {

                        boolean subscribedForBiYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subscribedForBiYearlyPlan) {

                            boolean subscribedForYearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (subscribedForYearlyPlan) {

                            }
                        }
                    } else {

                        /* FullScreen AD */
                            mInterstitialAd.show();
                    }

                    // With isCanceled set, onStop after finish does not set resumeOnStart.
                    isCanceled = true;

                    // The dialog is dismissed before finish so its window is not left attached to
                    // a finishing activity.
                    dialog.dismiss();
                    finish();
                }
            });
                buttonContinu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only closes the dialog; the countdown stays paused until continuar is
                        // pressed.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

    @Override
    public void onBackPressed() {
            // super.onBackPressed is not called, so back opens the exit dialog and pauses instead
            // of leaving the screen.
            DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

        /*----------------------------------RELACIONADO CON LA PUB DE ADMOB----------------------------------*/

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused, resumed and destroyed along with the activity. The null checks
        // cover a layout without the banner view.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

        /*----------------------------------Full Screen Ad PopUp----------------------------------*/

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a new load; the listener set in onCreate calls this again after every
        // close.
        mInterstitialAd.loadAd(adRequest);
    }



/*----------------------------------BOTTOM ADS----------------------------------*/

    /**
     * Loading the bottom banner ad.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
