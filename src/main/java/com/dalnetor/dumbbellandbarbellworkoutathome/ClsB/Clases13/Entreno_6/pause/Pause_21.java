/*
 * Runs the ten-second "get ready" pause shown before one giant-set exercise. onCreate fills the
 * screen with that exercise's title, looping GIF and background, then hides or loads the bottom
 * banner from stored subscription flags and starts a countdown. The pause, info, share, close and
 * skip controls set the isPaused and isCanceled flags, and a tick that sees either flag stops its
 * timer; timeRemaining keeps the last value so the continue button can start a fresh timer from
 * there. When a timer runs out it signals by whistle and speech as the settings say and opens
 * MainActivity21, while the arrows jump straight to MainActivity20 or MainActivity21. onStop and
 * onStart pause and then resume a running countdown while the activity is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    //MUSICA Y SONIDOS HELPER
    private TTSManager ttsManager = null;

    //GIF IMAGEVIEW
    private GifImageView gifImageView;

    /**
     * Countdown length in whole seconds; it is also the base of the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts the countdown; a tick that sees it true cancels its timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (skip arrows or exit dialog), so any timer still ticking
     * stops.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes just that
     * case and leaves a pause the user chose in place.
     */
    private boolean resumeOnStart = false;

    //PREFERENCIAS
    private SharedPreferences sharedPref;

    //NOMBRE EJERCICIOS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    // AdMob test device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //BOLEANOS PREFERENCIAS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = getPreferenceEditObject();
        // commit() writes synchronously before it returns.
        prefsEditor.putBoolean(key, value).commit();
    }

    //ADS
    // Bottom banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken by the left arrow, which goes back to MainActivity20; the other
        // strings describe the exercise that MainActivity21 runs next.
        ejercicio0Name = getResources().getString(R.string.man_m9_9);
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";


        final TextView ejercicioNameText = findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);

        ImageView ejercicioBack = findViewById(R.id.ejer21);
        ejercicioBack.setImageResource(R.drawable.ic_ejercicios);

        //pintamos background ejercicio
        ejercicioBack.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //FONDO IMAGEN CLASES
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty;
        // nothing else uses bytes.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //DESC
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so onStop finds the countdown already
        // paused and does not schedule a resume; the user resumes with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false setUpBottomBanner runs without reading the biyearly
        // or yearly keys.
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


        //DESCANSAR
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The sound settings "pito" (whistle) and "voz" (speech) come from the default preferences
        // and count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String preference = "10";

        // Parsed as 10, so time below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt(preference);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //AÑADIMOS LA CLASE TTS Y PASAMOS EL CONTEXTO DESDE LA PROPIA ACTIVITY
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int time = duration * 1000;

        //DESC DIALOGO INFO
        ImageView info_Gianset = findViewById(R.id.buttonInfoClases);
        info_Gianset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_21.this);
            }
        });


        // Ticks every 100 ms. At 7450 ms left the text shows 7450 / 1000 = 7 and progress is 7450
        // / (10 * 10) = 74, so progress starts at 100 for the full 10000 ms and falls toward 0.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer stops within one 100 ms tick of a pause or cancel, and
                    // timeRemaining keeps the value from the tick before.
                    cancel();
                }

            }

            // The whistle and the spoken exercise name both announce the start of the exercise,
            // and each can be switched off on its own.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so pressing back in MainActivity21 does not return
                // to this pause.
                finishAffinity();

            }

        }.start();


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //PASAMOS EL CONTEXT PARA QUE APAREZCA EL DIALOGO DE CERRAR RUTINA
                new DialogCerrarRutina(Pause_21.this);
                // The dialog is created and shown first, then the countdown is paused; the
                // dialog's Cerrar and Continuar buttons only dismiss it, so the pause holds until
                // the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before the chooser opens means that coming back to this screen does not
                // resume on its own.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken only when "voz" is on; onStart resumes through this
                // same handler, so it speaks too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text=getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps a single timer driving the display and
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last accepted tick: paused at 6300 ms, the new timer runs 6300
                // ms and progress resumes at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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

                    // This finish path plays the whistle and speaks the exercise name as the "pito"
                    // and "voz" settings say, like the first timer's.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer is not cancelled here; its next tick sees isPaused and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text=getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //TRAMPA
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the countdown's finish path, which
                // uses finishAffinity.
                finish();

            }
        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //TRAMPA
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining exactly as a manual resume would rebuild it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is recorded for resuming; one already paused or canceled is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here, not on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the screen; it opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        //PASAMOS EL CONTEXT PARA QUE APAREZCA EL DIALOGO DE CERRAR RUTINA
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * AdRequest marks DEVICE_ID as a test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // admob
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
        // The banner's pause, resume and destroy follow the activity lifecycle, so the ad stops
        // refreshing while the screen is hidden and is released with it.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows an untitled exit dialog that can be cancelled, as soon as it is
     * constructed; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        //CLASE PARA MOSTRAR EL DIALOGO DEL CERRAR RUTINA
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // isCanceled stops any timer still ticking; then this screen finishes and the
                    // workout's class screen Clase13ActivityEntreno6 opens.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno6.class);
                    startActivity(i);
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
