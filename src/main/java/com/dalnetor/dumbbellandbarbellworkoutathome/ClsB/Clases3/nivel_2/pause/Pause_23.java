/*
 * Runs a 70-second rest countdown before a superset exercise, showing the exercise title, a
 * looping GIF, a progress bar and the seconds left, then opens the exercise screen. One
 * CountDownTimer at a time drives the display. The flags isPaused and isCanceled are shared by
 * every button, the back handler and the lifecycle methods: setting either one makes the next tick
 * cancel the timer. timeRemaining keeps the last ticked value so the continue button can start a
 * fresh timer from it. When the count reaches zero, or the user taps forward or back, the activity
 * speaks an exercise name if voice is on and starts the next or previous workout screen. An ad
 * banner is shown unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("DefaultFileTemplate")
public class Pause_23 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner ad is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Set by the pause, info, share, close and navigation actions; the running timer sees it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves through the arrows or the dialog's exit button; like isPaused,
     * it keeps onStop from arranging an automatic resume, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last displayed tick; the continue button restarts the countdown
     * from this value, which stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running countdown, so that onStart restarts it by simulating
     * a tap on continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag keyed by a product id; a key that was never saved reads as false,
     * so a fresh install is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String index) {
        return getPreferenceObject().getBoolean(index, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String index, boolean newValue) {
        getPreferenceEditObject().putBoolean(index, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back, and ejercicioName when the countdown ends or
        // the user skips ahead; the GIF name is an asset file and the video id is only forwarded
        // to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_21);
        ejercicioGif = "barra_m3_21.gif";
        ejercicioVideo = "c92QRrBHM30";

        //************************************************************************************
        //TÍTULO
        //************************************************************************************
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //************************************************************************************
        //GIF
        //************************************************************************************
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened or read, the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //************************************************************************************
        //IMAGE
        //************************************************************************************
        ImageView imageViewEj = findViewById(R.id.ejer23);
        imageViewEj.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the exercise icon red while keeping its shape.
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageViewEj.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        // Snapshots of the exercise fields, captured by the info listener and sent as extras under
        // the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Nothing resumes the countdown when the detail screen returns, because onStop
                // sees isPaused already set; only the continue button restarts it.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //************************************************************************************
        //BANNER
        //************************************************************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Visibility rests on the monthly flag alone. When it is true, the banner is hidden and
        // the bi-yearly and yearly checks only hide it again. When it is false, an ad is requested
        // whatever the other two flags hold.
        Boolean hasMonthlySubscription = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (hasMonthlySubscription){
            mBottomBanner.setVisibility(View.GONE);
            Boolean hasBiYearlySubscription = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (hasBiYearlySubscription){
                mBottomBanner.setVisibility(View.GONE);
                Boolean hasYearlySubscription = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (hasYearlySubscription){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        //************************************************************************************
        //TEXTVIEW
        //************************************************************************************
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the sound settings: pito for the whistle and voz for spoken
        // cues, both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every progress calculation divides by duration times 10, so it
        // must not be zero.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Widened to long before multiplying, so the 70 000 ms total is computed in long
        // arithmetic.
        long timeDuration = (long) duration * 1000;

        //************************************************************************************
        //INFO SUPER SET
        //************************************************************************************
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set as the info dialog opens, so the countdown stops at its next
                // tick.
                new DialogInfoSuperSet(Pause_23.this);
           }
        });

        //************************************************************************************
        //INICIAR CRONOMETRO
        //************************************************************************************
        countDownTimer = new CountDownTimer(timeDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Cancellation happens here rather than in the buttons: the first tick after
                // either flag is set stops this timer and updates neither the display nor
                // timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns the remaining milliseconds into a share of the full
                    // rest: 35 000 / 700 gives 50 and 70 000 / 700 gives 100. The seconds text
                    // uses integer division, so 69 999 ms shows 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the upcoming exercise name if those settings are on,
            // empties the bar, then opens the exercise screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from the exercise screen does not return
                // to this pause.
                finishAffinity();
            }
        }.start();

        //************************************************************************************
        //SALIR
        //************************************************************************************
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and asks for confirmation; choosing continue in the dialog
                // only dismisses it, so the timer stays stopped until the continue button here is
                // tapped.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //************************************************************************************
        //COMPARTIR
        //************************************************************************************
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and sends the app's store listing link as plain text
                // through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String sAux0 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux0);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //************************************************************************************
        //CONTINUAR
        //************************************************************************************
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; if either stayed set, its
                // first tick would cancel it.
                isPaused = false;
                isCanceled = false;

                // Resumes from the last displayed value; if continue is tapped while the countdown
                // is still running, the old timer is cancelled below and the count carries on from
                // the same point.
                long timeDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but counting from
                // timeRemaining. Progress is still measured against the full duration, so a resume
                // at 35 000 ms starts the bar at 50, not 100.
                countDownTimer = new CountDownTimer(timeDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //************************************************************************************
        //PAUSA
        //************************************************************************************
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause only sets the flag; the timer stops itself at its next tick, and
                // timeRemaining keeps the resume point.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //************************************************************************************
        //VOLVER
        //************************************************************************************
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sAux = ejercicio0Name;
                    ttsManager.initQueue(sAux);
                }

                // Opens the previous exercise screen; finish closes only this activity, unlike the
                // finishAffinity used when the countdown runs out.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        //************************************************************************************
        //SIGUIENTE
        //************************************************************************************
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause and opens the same exercise screen the countdown
                // would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sAux = ejercicioName;
                    ttsManager.initQueue(sAux);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //************************************************************************************
        // Calling gif image start
        //************************************************************************************
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by simulating a tap on continue, which also
        // speaks its resume cue when voice is on; the flag is cleared first, so one stop gives one
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; one the
        // user paused or left stays as it was, so returning to the screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses the countdown and shows the same confirmation dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        //************************************************************************************
        //DIÁLOGO CERRAR RUTINA
        //************************************************************************************
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void setUpBottomBanner() {

        // Requests an ad for the bottom banner; the listener's callbacks are empty, so load and
        // close events have no effect.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the AdView, even when the banner was hidden for a
        // subscriber and no ad was requested.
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
        // Destroy the AdView.
        super.onDestroy();
        // Releases the AdView when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //************************************************************************************
    //CERRAR RUTINA
    //************************************************************************************
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit-confirmation dialog as soon as it is constructed; callers keep
         * no reference to the object.
         */
        private DialogCerrarRutina(Context context){
            //Abrir cuadro de diálogo.
            final Dialog dialog;
            dialog = new Dialog(context);
            //Quitar título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog just like the close and continue buttons,
            // and each of these leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Cargar DIÁLOGO desde archivo XML
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //***********
            //IMAGEVIEW
            //***********
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //***********
            //BUTTON
            //***********
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //************************************************************************************
            //ACCIONES
            //************************************************************************************
            //CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // isCanceled makes any further tick cancel the timer before this activity
                    // finishes and the level screen opens, so onFinish cannot open the exercise
                    // screen afterwards.
                    isCanceled = true;
                    finish();

                    Intent i = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(i);
                }
            });
            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            //Mostrar diálogo
            dialog.show();
        }
    }
}
