/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence, showing its name,
 * looping GIF, ad banner and timer controls. onCreate builds the screen and starts a
 * CountDownTimer that updates the seconds text and progress bar every 100 ms and stores the time
 * left in timeRemaining. The buttons and lifecycle callbacks share the isPaused and isCanceled
 * flags: setting either one makes the running timer cancel itself on its next tick, and the
 * continuar button starts a new timer from timeRemaining. When the countdown ends, or skip/back is
 * tapped, it can whistle and speak, then opens the next or previous exercise screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    /**
     * Default app preferences, read when needed for the "pito" and "voz" switches; these are a
     * separate store from the PREF_FILE subscription flags.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    public static final String PREF_FILE =  "MyPrfDB" ;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Exercise data set once in onCreate; ejercicio0Name is what is spoken when going back,
     * ejercicioName when going forward or when the timer ends.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; the timer does not stop at once but calls
     * cancel() on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through skip, back or the exit dialog, so onStop does not mark
     * the timer for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, from which continuar restarts the countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart can restart it through the
     * continuar click handler.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds, also used to scale the progress bar.
     */
    private int duration;



    /*****************************************************
     *  BASIC SETUP FOR SUBSCRIBED USER: NO ADS / NO LOAD
     ****************************************************/

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so these subscription flags live in the app's own
        // "MyPrfDB" file.
        Context mContext = getApplicationContext();
        return mContext.getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        Context mContext = getApplicationContext();
        SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref( String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref( String itemName, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, val);
        // commit() writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    /**********************************************
     *  END BASIC SETUP FOR SUBSCRIBED USER
     *********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString( R.string.barra_m6_5);
        ejercicioDesc = getResources().getString( R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = (TextView)findViewById( R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into a byte array for GifImageView; if the asset can't
            // be read the exception is swallowed and the view stays empty while the rest of the
            // screen works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iconEjercicios = (ImageView) findViewById(R.id.ejer24);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon red while keeping its shape.
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById( R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        //boton info
        LinearLayout buttonInfo = (LinearLayout)findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it stays paused on return,
                // because onStop only sets resumeOnStart when isPaused is false, so the user must
                // tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        /*****************************************************
         *  BASIC SETUP FOR SUBSCRIBED USER: NO ADS / NO LOAD
         ****************************************************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //CHECK IF USER IS SUBSCRIBED OR NOT
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
            // A true value for any of the monthly, biyearly or yearly flags hides the banner and
            // skips loading an ad; all three must be false for an ad to load.
            mBottomBanner.setVisibility(View.GONE);
        } else if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ){
            mBottomBanner.setVisibility(View.GONE);
        } else if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //USER IS NOT SUBSCRIBED: MAIN ADS AND LOAD
            setUpBottomBanner();
        }

        /**********************************************
         *  END BASIC SETUP FOR SUBSCRIBED USER
         *********************************************/

        TextView timePausa = (TextView)findViewById( R.id.textPausa);
        timePausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so the timer below runs for 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById( R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is started here so it can be ready before the first spoken cue, which
        // comes from a button or the end of the countdown.
        ttsManager.init(Pause_24.this);

        long milisInFuture = new Long(duration * 1000);
        long countDownInterval = 100;

        //boton info clases
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog also leaves the countdown paused until continuar is tapped.
                new DialogInfoClase9Entreno4(Pause_24.this);
            }
        });

        //Timer
        countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is done through the flags: the timer checks them on each tick and stops
                // itself instead of updating the screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 59999 ms shows "59" and the display
                    // reaches "0" during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (600 ms) maps the time left to 100 down to 0, for
                    // example 30000 / 600 = 50 halfway through.
                    int percent = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the spoken exercise name are on by default when their
                // preference keys are missing.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //start activity
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        /**
         *
         * Button control start
         *
         */
        //cerrar rutina
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the countdown pauses behind it; dismissing the
                // dialog does not restart the timer.
                new Pause_24.DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and it is not resumed automatically when the
                // chooser returns.
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click handler also runs from onStart through performClick, so the resume
                // phrase is spoken after the screen comes back too.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared first, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;
                // The new timer runs only for the stored remaining time, for example 42300 ms left
                // at the pause gives a 42.3 s countdown.
                long milisInFuture = new Long(timeRemaining);
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // The old timer is stopped so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // the point it had reached instead of refilling.
                            int percent = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //start activity
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // The end of a resumed countdown has the same effect as the end of the
                        // first one.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value it stored.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //anterior
        ImageView anterior = (ImageView)findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set together with isPaused so that onStop, which runs as this
                // screen goes away, does not arrange a resume.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //start activity
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this closes only this activity.
                finish();
            }
        });

        //adelantar
        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Skipping ahead speaks the name of the exercise about to start, the same cue
                    // as when the countdown ends.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //start activity
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar click handler, so it restarts from timeRemaining
            // and speaks the resume phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is really running is marked for resuming; a countdown the user paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new Pause_24.DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog as soon as it is constructed, so callers just create it; the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog the same way the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // isCanceled is set before finish() so that onStop does not mark the timer for
                    // resuming.
                    isCanceled = true;
                    finish();
                    // After this activity is finished, the routine's overview screen is opened.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));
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
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }
    /**
     * The banner is paused and resumed along with the activity, and destroyed in onDestroy; the
     * null checks guard against the layout having no banner view.
     */
    public void onResume() {
        super.onResume();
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
