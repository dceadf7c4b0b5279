/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise name, an animated
 * GIF read from assets and a draining progress bar, and then opens MainActivity5. Click handlers
 * stop the helper CountDownTimer by setting isPaused or isCanceled. timeRemaining keeps the last
 * ticked time, so Continue can build a new timer that carries on from there. onStop and onStart
 * work together through resumeOnStart to suspend a running countdown while the screen is hidden
 * and resume it afterwards. Subscription flags in a private preference file decide whether a
 * banner ad loads, and the default preferences "pito" and "voz" control the whistle and the spoken
 * cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Ejercicios
     */

    String ejercicio0Name;

    /**
     * Name, description, asset GIF file and video id of the upcoming exercise; they are set in
     * onCreate and passed to DetailActCls and to the speech prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Guardo Pago
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the private file PREF_FILE where subscription booleans are kept under SubsActivity's
     * id keys.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a user with no stored subscription counts as
     * not subscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Gif
     */
    private GifImageView gifImageView;

    /**
     * Crono
     */
    private int duration;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Voz
     */
    private TTSManager ttsManager = null;
    /**
     * isPaused means a stop that Continue can undo; isCanceled is set when leaving the screen for
     * good. A tick that sees either flag cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart restarts only timers
     * the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ADD
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the countdown
        // from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        // The name is spoken when the countdown ends and on the right arrow, and it is shown as
        // the title.
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";


        //NOMBRE EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An unreadable asset is swallowed, leaving the view without animation while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //ICONO COLOR
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Rutina
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        //Variables para enviar a DetailActCls
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout videos = findViewById(R.id.info);
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening details. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false and the timer stays stopped after
                // returning, until Continue is tapped.
                gifImageView.stopAnimation();
                //cerrar crono
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Activo banner o no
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


        /**
         * Crono
         */

        //TEXTOS
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 60 seconds gives TIME = 60000 ms with a tick every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised once here; every speech cue in the listeners below goes through this
        // instance.
        ttsManager.init(this);

        final long INTERVAL = 100;
        final long TIME = (duration * 1000);


        //Info Clases

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para Gif
                gifImageView.stopAnimation();
                //cerrar crono
                isPaused = true;

                DialogInfoClase14 dialogo1 = new DialogInfoClase14(Pause_5.this);
            }
        });


        countDownTimer = new CountDownTimer(TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The buttons stop it by setting flags. The running timer cancels itself at the
                // next tick after any handler sets isPaused or isCanceled.
                if (isPaused || isCanceled) {
                    //CANCEL TIMER
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (600 ms for 60 s) maps the remaining time onto 0 to
                    // 100, e.g. 30000 ms gives 50 and 60000 ms gives 100. The label uses whole
                    // seconds, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                /*
                 * if:		Plays the whistle unless the user has disabled it in settings
                 * true:	Default value when setting menu has not been visited
                 * pito: 	key of preference
                 * */
                if (sharedPref.getBoolean("pito", true)) {
                    // Both cues read default preferences and default to true when the settings
                    // screen has never stored them.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Cleared explicitly because the last tick may have left a small nonzero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so Back from MainActivity5 does not return to this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();


        /**
         * IMAGENES
         * */
        ImageView buttonCerraDialogo = (ImageView) findViewById(R.id.buttonClose);
        // Opening the close dialog also pauses the countdown. Dismissing the dialog does not
        // resume it; only Continue does.
        buttonCerraDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ventana flotante cerrar
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                //cerrar crono
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, so time does not run out while the chooser is open.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para Gif
                gifImageView.stopAnimation();
                //cerrar crono
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        // Also triggered from onStart through performClick, so an automatic resume speaks the same
        // "continue" cue as a tap.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from timeRemaining because a cancelled one is not resumed.
                // It repeats the tick logic of timerPrepara, and its finish follows the same "pito"
                // and "voz" settings.
                if (countDownTimer != null) {
                    // Cancels any older timer so two timers never tick together and both write
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, e.g. a pause at 42300 ms resumes with 42 seconds on
                // the label and progress 70.
                countDownTimer = new CountDownTimer(timeRemaining, INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //CANCEL TIMER
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Same cleanup and navigation as the first timer's finish, so a resumed
                        // countdown ends exactly like an uninterrupted one.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag; the timer object stays referenced
                // until Continue replaces it.
                gifImageView.stopAnimation();
                //cerrar crono
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes back to the previous exercise screen. isCanceled is set so onStop does not mark the
        // countdown for resuming.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cerrar crono
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity on timeout, removes only this screen.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the remaining rest and opens the next exercise at once, speaking its name as the
        // timeout would.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cerrar crono
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue handler so the rebuild logic lives in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; a user pause or a cancel
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since ticks may not be delivered
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks for confirmation through
     * the close dialog.
     */
    @Override
    public void onBackPressed() {
        //Ventana flotante cerrar
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        //cerrar crono
        isPaused = true;
    }


    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough and the
     * reference is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own shapes are visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog; isPaused stays true, so the
            // countdown waits for the Continue image.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any later tick and keeps onStop from scheduling a resume
                    // while the activity finishes.
                    isCanceled = true;
                    finish();
                    //Intent para volver clase10
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
     * bottom banner.
     */
    private void setUpBottomBanner() {
        //Activo Addito
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad loading and closing have no effect on the
        // countdown.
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
        // The banner is paused, resumed and destroyed along with the activity; the null checks
        // cover a lifecycle call made before the banner was looked up.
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
