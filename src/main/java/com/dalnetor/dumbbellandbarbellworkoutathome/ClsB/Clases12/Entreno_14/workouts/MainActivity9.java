/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets, and counts down 35 seconds with a number and a progress bar. At the end, or on the
 * right arrow, it can play a whistle and a spoken cue, then replaces itself with the next pause
 * screen; the left arrow opens the previous pause screen instead. The timer and every click
 * handler share the isPaused and isCanceled flags and timeRemaining: a tick that sees either flag
 * set cancels its own timer, and the continue button builds a new timer from the last stored
 * remaining time. onStop and onStart pause a running countdown and resume it automatically. The
 * banner ad is requested only when the stored monthly subscription flag is false; the interstitial
 * is always loaded but shown on exit only in that same case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /////////////////////////////////////// PRIVATE TO SUBSCRIBE /////////////////////////////////////////////////////

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; the store is looked up again on every call rather than kept in a
        // field.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never written reads as false, so an item with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /////////////////////////////////////// FIN PRIVATE TO SUBSCRIBE ///////////////////////////////////////////////

    String ejercicioName;
    /**
     * These fields and ejercicioName are filled once in onCreate, so the arrow handlers and
     * onCountdownFinish can read them later.
     */
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;


    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Also scales the progress bar: millis divided by duration * 10 maps the full time to 100,
     * e.g. 35 s gives 35000 / 350 = 100 and 17500 / 350 = 50.
     */
    private int duration; // In seconds

    /**
     * Pausing and cancelling only set these flags; the running timer reads them on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; starts at 0 and is the starting length of the
     * timer that continue builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private TextView textView; // Text view object
    private ProgressBar progressBar;

    private GifImageView gifImageView;


    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner; // Cuando se compra membresía no se muestra esta publicidad.

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which also avoids recreating the activity on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        final String ejercicioName = String.valueOf(getResources().getString(R.string.man_m2_3)); this.ejercicioName = ejercicioName; // VARIABLE PARA PASAR A PLAY
        final String ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_man_m2_3)); this.ejercicioDesc = ejercicioDesc; // VARIABLE PARA PASAR A PLAY
        // Must match a file name in the app's assets folder, which is read into the GIF view
        // below.
        final String ejercicioGif = "man_m2_3.gif";  this.ejercicioGif = ejercicioGif; // VARIABLE PARA PASAR A PLAY
        // Sent as the "video" extra when the detail screen opens.
        final String ejercicioVideo = String.valueOf("IlJeJOsm86A");  this.ejercicioVideo = ejercicioVideo; // VARIABLE PARA PASAR A PLAY
        // Name of the following exercise, spoken when moving on to the next pause screen.
        final String ejercicioNext = String.valueOf(getResources().getString(R.string.barra_m2_2));  this.ejercicioNext = ejercicioNext; // VARIABLE PARA PASAR A PLAY


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the GIF stays blank
            // while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final local copies that the info click listener below captures.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        // Así nomás se cambiar el numero de la imagen de acuerdo a la actividad.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info); // información del ejercicio.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The activity is not finished, so isPaused is still true when onStop runs and
                // resumeOnStart stays false; after coming back the countdown stays stopped until
                // continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", title); //String
                intent.putExtra("desc", description); //String
                intent.putExtra("gif", gifName); //String
                intent.putExtra("video", videoId); //String
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches read below; they are separate
        // from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Para acceder a las preferencias.


        // Obtain the duration
        duration = Integer.parseInt("35"); // Acá hay que editar el tiempo


        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick while the info dialog is open.
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity9.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // set the same visibility); otherwise the banner ad is requested.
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

        ///////////////////////////   BOTONES  /////////////////////////////

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes after a pause: the GIF restarts and both flags are cleared, so ticks of
                // the new timer update the screen.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never update
                    // the same views.
                    countDownTimer.cancel();
                }
                // Starts from the stored timeRemaining, not the full duration, and ticks every 100
                // ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0–100 scale as the first timer, because duration is unchanged.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Stored on every running tick, so a later pause keeps the time to
                            // within one tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can arrive.
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick cancel it,
                // and timeRemaining keeps the last running value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });



        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and prevents onStop from marking it for
                // resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity9.this.ejercicioName;
                    // The spoken cue is the pause text followed by the name of this exercise.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero resources turn off the transition animation, so the screens swap without
                // motion.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so going back does not return
                // to it.
                finish();
            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as a finished countdown (next pause screen, next exercise spoken) but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity9.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ///////////////////////////   FIN BOTONES  /////////////////////////////


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object is enough; its constructor shows it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent, offered through the system chooser so the user picks
                // the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializamos el objeto TTSManager
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so the text-to-speech calls in handlers and
        // onCountdownFinish find it ready.
        ttsManager.init(this);


        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each shown interstitial is closed, the next one is requested so one is ready for a
        // later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    } // onCreate


    ///////////////////////////   Animación del gif  /////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue button rebuilds the timer from timeRemaining and
            // speaks the resume cue again.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as by flag, since ticks may not be delivered while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    ///////////////////////////   FIN Animación del gif  /////////////////////////////


    private void onCountdownFinish() {
        // Cleared to 0 because the last tick can stop just above zero.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }

        // A finished countdown always leads to the same next pause screen as the right arrow.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /////////////////////////////////////// DIALOG SAVE AND EXIT /////////////////////////////////////////////////////


    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor: it builds, wires and shows the exit dialog, and the
         * enclosing activity's fields are changed from the button handlers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context); //inicializar el dialogo aquí
            // No title bar and a transparent window background, so only the layout's own drawing
            // shows; back or an outside touch can dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing just dismisses; the countdown stays paused until continue is pressed on the
            // main screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine screen first, then shows the interstitial only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The flag makes the running timer cancel itself on its next tick; the dialog
                    // is then dismissed and the activity finished.
                    isCanceled = true;


                    // Dismissed before finish() so the dialog is not left attached to a finishing
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses; the timer is restarted by the main
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /////////////////////////////////////// FIN DIALOG SAVE AND EXIT /////////////////////////////////////////////////////





    ////////////////////////////// PUBLICIDAD /////////////////////////////////////////////////

    private void setUpBottomBanner() {

        // The same literal as DEVICE_ID, registered on the request as a test device.
        String id = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(id).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner load and close events have no effect.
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
        // Resume the mBottomBanner
        if (mBottomBanner != null) {
            // The null check guards against findViewById having returned no view; the banner
            // follows the activity's resume, pause and destroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the mBottomBanner
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        // Destroy the mBottomBanner
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Called once from onCreate and again after each interstitial is closed; every request
     * registers the same test device id.
     */
    private void requestNewInterstitial() {
        String id = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(id).build();
        mInterstitialAd.loadAd(adRequest);
    }

    ////////////////////////////// FIN PUBLICIDAD /////////////////////////////////////////////////


}
