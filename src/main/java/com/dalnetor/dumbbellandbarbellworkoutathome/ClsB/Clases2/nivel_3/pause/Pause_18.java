/*
 * Runs a 10-second get-ready countdown before one exercise of a workout sequence, showing the
 * exercise name, its animated gif and a reversed progress bar; when the countdown ends it can
 * whistle and speak the exercise name, then opens MainActivity18. The countdown is a
 * CountDownTimer that ticks every 100 ms. The isPaused and isCanceled flags are shared by every
 * button, the exit dialog and the lifecycle methods, and any tick that sees either flag cancels
 * the timer. timeRemaining keeps the last ticked value, so the continue button can start a new
 * timer from that point, and onStop/onStart use the same path to pause and resume across leaving
 * the screen. A bottom banner ad is loaded unless the monthly subscription key is stored as true
 * in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity shown between two workout screens: the left arrow goes back to MainActivity17 and the
 * right arrow or the end of the countdown goes on to MainActivity18.
 */
public class Pause_18 extends AppCompatActivity {

    // Create preference to remember clicked
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the MyPrfDB file with mode 0, which is Context.MODE_PRIVATE, so only this app can read
     * and write the subscription flags.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editObj = pref.edit();
        return editObj;
    }private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    /**
     * A key that was never saved reads as false, so a fresh install is treated as having no
     * subscription and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseKey) {
        return getPreferenceObject().getBoolean(purchaseKey, false);
    }

    /**
     * commit() writes synchronously and returns only after the change is stored, so a read made
     * right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String purchaseKey, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseKey, value).commit();
    }

    //Ad´s
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back, and by leaving the screen; the next timer tick
     * cancels the countdown. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away for good (arrows, exit dialog) so that onStop does not mark
     * the countdown for resuming.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last tick; the continue button builds its new timer from this
     * value. Example: pausing at 6,300 ms left resumes a 6,300 ms countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed so a rotation does not recreate the activity and restart the countdown
        // from 10 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //En caso de Ejercicio aislado:
        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        // ejercicioName is the upcoming exercise, used for the title, the spoken cue and the info
        // screen; ejercicio0Name is spoken only when going back with the left arrow.
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //carga archivo gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The gif is read from assets as raw bytes; if the asset can't be opened the IOException
        // is swallowed and the view stays blank while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = findViewById(R.id.ejer18);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final local copies are captured by the info listener, so the extras hold the values set
        // a few lines above.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;
        LinearLayout more = findViewById(R.id.info);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gif animación STOP
                gifImageView.stopAnimation();
                // Pausing before opening the details screen means the countdown does not finish
                // and jump to the next exercise while the user reads.
                isPaused = true;

                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseTitle);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", exerciseGif);
                intent.putExtra("video", exerciseVideo);
                startActivity(intent);
            }
        });








        //AD´s
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //To Determine which subscription is already bought
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // Only the monthly key decides here: when it is true the banner is hidden whatever the
            // other two keys hold, and when it is false the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //////////AD´s
            setUpBottomBanner();
        }

        // Widgets
        TextView label = findViewById(R.id.textPausa);
        label.setText(R.string.preparate);



        //progressBar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed string parsed to 10 seconds; sharedPref is read only for the
        // "pito" and "voz" switches.
        String timerDuration = "10";
        duration = Integer.parseInt(timerDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the reverse direction as time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // 1. Text to Speech
        ttsManager = new TTSManager();
        // The TTS engine is set up before any timer can finish, because onFinish and the buttons
        // queue speech through it.
        ttsManager.init(this);

        // 1. set Time to millisecondes (IMPORTAAAANTE!!)
        long timeInMilliseconds = duration * 1000;


        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gif animación STOP
                gifImageView.stopAnimation();
                isPaused = true;

                // Building the dialog object is enough to show it; the countdown stays paused
                // until continue is pressed.
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_18.this);
            }
        });

        // 2. Count Down
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // break from the loop if the variable is true
                if (isPaused || isCanceled) {
                    // Cancelling from inside a tick stops the remaining ticks, and onFinish does
                    // not run, so a paused countdown never moves on to the next exercise.
                    cancel();
                } else {
                    // text
                    textView.setText("" + millisUntilFinished / 1000);

                    // progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millis / (duration * 10) maps the time left to 0-100: with duration 10,
                    // 7,500 ms gives 7,500 / 100 = 75. The seconds text uses integer division, so
                    // 9,999 ms shows 9.
                    progressBar.setProgress(progress);

                    // Obteng el tiempo restante en milliseconds
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // 3. Playing whistle(1) / Text to Speech(0)
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName.toString();
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so the
                // next exercise becomes the base of the back stack.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the following lines then pause the
                // countdown behind it.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_18.this);

                // Gif animación STOP
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir App
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gif animación STOP
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Voz
                if (sharedPref.getBoolean("voz", true)) {

                    //Recursos ...
                  String text = getResources().getString(R.string.sn_weiter);

                    //Debo colocarlo para que vuelva a hablar
                    ttsManager.initQueue(text);

                }

                // Gif animación START
                gifImageView.startAnimation();
                isPaused = false;

                // Restore the isCanceled variable
                isCanceled = false;

                // Count Down
                if (countDownTimer != null) {
                    // The old timer is cancelled before a new one is created so that two timers
                    // never update the same text, bar and timeRemaining together.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration, so the
                // progress formula still uses duration to keep the bar's scale. Example: 4,000 ms
                // left gives progress 40 again.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Get out from the loop if either flag is set
                        if (isPaused || isCanceled) {
                            // Same rule as the first timer: any pause or cancel flag stops this
                            // timer at its next tick.
                            cancel();
                        } else {
                            // text
                            textView.setText("" + millisUntilFinished / 1000);

                            // progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Obteng el tiempo restante en milliseconds
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // This finish plays the whistle and reads the exercise name as "pito" and "voz"
                    // say.
                    @Override
                    public void onFinish() {
                        // Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName.toString();
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same finishing steps as the first timer, so an interrupted and resumed
                        // countdown ends exactly like an uninterrupted one.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gif animación STOP
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer is cancelled at its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from that last tick.
                isPaused = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels at its next tick and onStop,
                // called as this activity goes away, does not mark it for resuming.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name.toString();
                    ttsManager.initQueue(text);
                }
                // finish() here, unlike finishAffinity() in onFinish, closes only this activity.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead sets the same flags as going back, so the timer cannot also fire
                // onFinish and open MainActivity18 a second time.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName.toString();
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start because onStop stops it; gifImageView exists
        // by now because onCreate runs first.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing continue through code reuses its restart logic, including the spoken resume
            // cue when "voz" is on, and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one that is already paused or cancelled
        // is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling right away, not waiting for the next tick, stops the timer from finishing
            // and opening the next exercise while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave the screen: it opens the exit dialog and pauses the countdown, and
        // leaving needs the dialog's exit button.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_18.this);

        // Gif animación STOP
        gifImageView.stopAnimation();
        isPaused = true;
    }




// CUADRO PERSONALIZADO DE CANCELAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so callers only create an instance
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside tap; like the close and
            // continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so that onStop, called as the activity
                    // goes away, does not mark the countdown for resuming.
                    isCanceled = true;
                    //Terminar la Activity actual
                    finish();
                    //Regresar al Menú principal
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(intent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only closes the dialog; the timer stays paused until the screen's
                    // own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }



























    /********************************************************************/
    ///              @Ad´s Methods
    /********************************************************************/

    private void setUpBottomBanner() {
        // CREAMOS LA SOLICITUD DE PUBLICIDAD (ANUNCIO)
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // INICIAMOS LA PUBLICIDAD (AD)
        mBottomBanner.loadAd(adRequest);

        ///////////////////////////////////
        // CARGAR ANUNCIO
        mBottomBanner.setAdListener(new AdListener() {

            // Both listener callbacks are empty, so ad load and close events change nothing on
            // this screen.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // LLEVAR CONTROL DE LA ACTIVIDAD
        super.onResume();
        // The banner is forwarded the activity's lifecycle so it pauses, resumes and is destroyed
        // with the screen; the null check guards against a layout without the banner id.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // LLEVAR CONTROL DE LA ACTIVIDAD
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner with the activity stops its ad work while the screen is not in
            // the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // LLEVAR CONTROL DE LA ACTIVIDAD
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed here so that it does not outlive the activity that holds it.
            mBottomBanner.destroy();
        }
    }













    /// ###########################################################
}
