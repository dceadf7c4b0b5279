/*
 * Runs a 60-second rest countdown between two exercises. onCreate loads the title, description and
 * an animated GIF from assets, and shows a bottom banner ad unless a stored subscription flag is
 * set. It then starts a CountDownTimer that refreshes a seconds label and a progress bar every 100
 * ms. Buttons pause the count through the shared isPaused and isCanceled flags; the running timer
 * checks them on its next tick and cancels itself. timeRemaining keeps the last tick so the
 * continue button can start a new timer from there. When the count ends, or left or right is
 * tapped, another screen opens, with an optional whistle and spoken exercise name.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Both names are read from the same string resource; ejercicio0Name is spoken when leaving
     * through the left button, ejercicioName everywhere else.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //datos de tiempo
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the first timer's length and is the divisor base for the
     * progress value.
     */
    private int duration;
    /**
     * Default shared preferences holding the "pito" (whistle) and "voz" (voice) switches, both
     * read with a default of true; this is a different file from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    //audio de texto
    private TTSManager ttsManager = null;

    //pause count
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a tick that sees it stops the count for good.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Preferences file holding the subscription flags read before deciding whether to show the
     * banner.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so rotation never recreates the activity and restarts the count.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";

        TextView textTi = findViewById(R.id.titulo);
        textTi.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Gif
        try {
            // The whole GIF is read into memory from assets; if the asset can't be opened, the
            // image simply stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        //icono del ejercicio
        ImageView imgEjer23 = findViewById(R.id.ejer23);
        imgEjer23.setImageResource(R.drawable.ic_ejercicios);
        imgEjer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //header del ejercicio
        ImageView imgHeader = findViewById(R.id.image);
        imgHeader.setImageResource(R.drawable.clases_b_09);

        //datos para pasar a detalles
        final String titu = ejercicioName;
        // Copies held in final locals so the click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout llInfo = findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detener movimiento de gifs al dar pausa
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the count; it stays paused after returning
                // until continue is pressed, because onStop only saves running counts.
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        //banner bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        mBottomBanner.setVisibility(View.GONE);

        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();
        }



        //tiempos
        TextView textP = findViewById(R.id.textPausa);
        textP.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_23.this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //audio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s times 1000 gives 60000 ms as the first timer's length.
        long mm = duration * 1000;
        //dialog info
        ImageView buInfoDialog = findViewById(R.id.buttonInfoClases);
        buInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detener movimiento de gifs al dar pausa
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_23.this);

            }
        });
         //inicio timer
        countDownTimer = new CountDownTimer(mm, 100) {
            // A pause sets the flag rather than cancelling the timer, so the stop takes effect
            // within one 100 ms tick.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, falling linearly to 0.
                    int progressIncrement = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progressIncrement);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and speech are each switched on by default when the preference was never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejName = ejercicioName;
                    ttsManager.initQueue(ejName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next screen does not return here.
                finishAffinity();
            }
        }.start();

    /** termina cuentra regresiva */

         /** botones de menu superior */

        //cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown before pausing; the timer then stops on its next tick.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mostrar cuadro de dialogo
                new DialogCerrarRutina((Pause_23.this));
                //detener movimiento de gifs al dar pausa
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView botonShare = findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the count, and it is not resumed automatically after the
                // chooser closes.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /** termina botones de menu superior */

        //continuar rutina
        ImageView botonContinuar = findViewById(R.id.continuar);
        // Continue is also triggered by onStart after an interruption, so it always announces
        // itself by voice when speech is on.
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //audio y texto
        if (sharedPref.getBoolean("voz", true)) {
            String desc_text = getResources().getString(R.string.sn_weiter);
            ttsManager.initQueue(desc_text);
        }
        gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last saved tick; for example, pausing at 42300 ms restarts a
                // 42300 ms timer, and progress continues from 70.
                long ml = timeRemaining;
                //inicio de timer al dar continuar
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking at once
                    // and both calling onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, which it replaces; duration stays
                // 60 so the progress scale matches.
                countDownTimer = new CountDownTimer(ml, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressIncrement = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progressIncrement);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejName = ejercicioName;
                            ttsManager.initQueue(ejName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pause leaves timeRemaining untouched, so continue can pick up from it.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //audio y texto
                if (sharedPref.getBoolean("voz", true)) {
                    String desc_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(desc_text);
                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so the old timer stops even if another one was
                // started in between.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejName0 = ejercicio0Name;
                    ttsManager.initQueue(ejName0);
                }

                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed, so screens below stay
                // in the back stack.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skipping ahead cancels the count the same way as going back.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejName0 = ejercicioName;
                    ttsManager.initQueue(ejName0);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on first launch, when the flag is still false, so nothing is restarted
        // then.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the tap reuses the continue logic: a timer from timeRemaining, GIF
            // restart and the spoken phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is saved for resume; one already paused by a
        // button stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    //Dialogo para cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from the constructor, so creating the object is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bu_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bu_atras = dialog.findViewById(R.id.buttonSalir);
            Button bu_continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the count stays paused until the
            // continue button on the screen is pressed.
            bu_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            bu_atras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling before finish makes any pending tick stop the timer instead of
                    // firing onFinish into the next exercise.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));

                }
            });

            bu_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // setCancelable(true) lets back or an outside tap dismiss it too, leaving the count
            // paused.
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // instead.
        new DialogCerrarRutina((Pause_23.this));
        //detener movimiento de gifs al dar pausa
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad events change nothing on this screen.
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
     * Resumes the bottom banner ad.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The banner is assigned in onCreate even when hidden, so resume, pause and destroy still
        // reach it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the bottom banner ad.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        // Destroying the ad view releases its resources once the activity is gone.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
