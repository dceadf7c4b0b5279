/*
 * Runs a 60-second rest countdown before one exercise, showing the exercise's title, looping GIF
 * and a draining progress bar, then opens the next workout screen when time runs out. Pause,
 * close, info, share and back all set isPaused, and the running timer cancels itself on its next
 * tick, keeping the last value in timeRemaining. Continuing replaces the timer with a new one
 * started from timeRemaining. onStop and onStart use resumeOnStart to pause and resume a running
 * countdown. Subscription flags in a private preference file decide whether the bottom banner ad
 * is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Both this and ejercicioName are filled from the same string resource in onCreate; the left
     * arrow announces this one and the timer's finish announces ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif ;
    String ejercicioVideo ;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793" ;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress maths divides by duration * 10, so the bar runs
     * from 100 down to 0 whatever the length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back; the next timer tick sees it and cancels the
     * timer, which is how pausing stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the close dialog, so a timer that is still ticking
     * cancels itself instead of firing onFinish and opening another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; continuar builds its new timer from
     * this value, so it is only accurate to within one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown itself, so onStart knows to resume it; a
     * countdown the user paused leaves it false.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    /**
     * Mode 0 is private mode; the subscription flags are read from this named file, not from the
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
     * Defaults to false, so a missing key counts as not subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(final String item, boolean flag) {
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }

                        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Asociamos nuestro layout.xml a nuestra Activity
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


            // Title, description, GIF asset name and video id for this exercise; the info screen
            // receives all four and the TTS announcements use the name.
            ejercicio0Name = getResources().getString(R.string.barra_m9_10);
            ejercicioName = getResources().getString(R.string.barra_m9_10);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
            ejercicioGif = "barra_m9_10.gif";
            ejercicioVideo = "ochDgxyniyw";


            ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // The GIF is read whole from the app's assets into a byte array; if opening fails, the
            // IOException is caught and the view is left with no animation.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            // Highlights this exercise's icon in the red color resource by tinting it with SRC_IN,
            // which keeps the icon's shape and replaces its colors.
            ImageView ejer20 = (ImageView) findViewById(R.id.ejer21);
            ejer20.setImageResource(R.drawable.ic_ejercicios);
            ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView imageClases = (ImageView) findViewById(R.id.image);
            imageClases.setImageResource(R.drawable.clases_b_09);


            // Final copies so the anonymous click listener below can capture them.
            final  String titulo = ejercicioName;
            final  String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing here means the countdown stays stopped after returning from the
                    // detail screen: onStop sees isPaused already true and does not set
                    // resumeOnStart, so the user must press continuar.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent detail = new Intent(Pause_21.this,  DetailActCls.class);
                    detail.putExtra("titulo", titulo);
                    detail.putExtra("desc", desc);
                    detail.putExtra("gif", gif);
                    detail.putExtra("video", video);
                    Pause_21.this.startActivity(detail);
                }
            });

            /* Campo de Ads */

            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // The nested checks amount to an OR: any one of the monthly, biyearly or yearly flags
            // hides the banner, and only when all three are false is an ad requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                    } else {
                        setUpBottomBanner();
                    }
                }
            }

            TextView textPausa = (TextView) findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            // Default shared preferences hold the "pito" (whistle) and "voz" (voice) settings;
            // both are read with a default of true, so sound and voice are on until turned off.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Parses a fixed string, so duration is always 60 here.
            duration = Integer.parseInt("60");
            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            // Turning the bar 180 degrees makes it drain from the opposite side as progress drops.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // Computed in int arithmetic before widening: 60 * 1000 = 60000 ms.
            final long millisInFuture = duration * 1000;

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClase9Entreno11 (Pause_21.this);
                }
            });

            // Ticks every 100 ms so the text and bar update smoothly and a pause flag is noticed
            // within a tenth of a second.
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled)
                    {
                        // Integer division truncates, so 59999 ms shows as 59 and the last second
                        // shows 0.
                        textView.setText("" + millisUntilFinished / 1000);

                        // Converts milliseconds left into a 0–100 value: with duration 60 the
                        // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                        // gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));

                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                    else
                    {
                        // Stopping happens here rather than in the click handlers, so the timer
                        // runs until its next tick after a pause; timeRemaining keeps the value
                        // from the tick before.
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                    // On completion: whistle if enabled, speak the exercise name if voice is
                    // enabled, empty the bar, then open the exercise screen.
                    boolean pito = sharedPref.getBoolean("pito", true);
                    if (pito) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String ejerName = ejercicioName;
                        ttsManager.initQueue(ejerName);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, so back from the exercise screen does not return to
                    // this rest screen.
                    finishAffinity();
                }
            }.start();

            final ImageView cerrar = findViewById(R.id.buttonClose);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                  // The dialog only offers leaving; dismissing it keeps the countdown paused until
                  // continuar is pressed.
                  new DialogCerrarRutina(Pause_21.this);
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
                    // Sends a plain-text store link through the system share chooser; the
                    // countdown is paused first and stays paused after returning.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    Pause_21.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

            final ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Resuming announces itself, then cancels the old timer and starts a fresh one
                    // from timeRemaining.
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String sonido = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sonido);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer is cancelled before replacement so two timers never tick at
                    // once and call onFinish twice.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer starts from timeRemaining but the progress formula still
                    // divides by the full duration, so the bar resumes where it stopped instead of
                    // refilling: 30000 ms left still gives 50.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled)
                            {
                                textView.setText("" + millisUntilFinished / 1000);

                                int progress = (int) (millisUntilFinished / (duration * 10));

                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            }
                            else
                            {
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            boolean pito = sharedPref.getBoolean("pito", true);
                            if (pito) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejerName = ejercicioName;
                                ttsManager.initQueue(ejerName);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }.start();
                }
            });

            // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next
            // tick and nothing else resumes it except continuar or onStart.
            final ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String sonido = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sonido);

                    }

                }
            });

            final ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Both flags are set so the ticking timer cancels itself rather than finishing
                    // and opening another screen after this one has moved on.
                    isPaused = true;
                    isCanceled = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String ejerName = ejercicio0Name;
                        ttsManager.initQueue(ejerName);
                    }

                    // Goes back to the previous exercise screen and closes only this activity,
                    // unlike the timer's finish, which calls finishAffinity.
                    Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            // Skips the rest and opens this exercise's screen right away, announcing its name the
            // same way the timer's finish does.
            final ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    isPaused = true;
                    isCanceled = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String ejerName = ejercicioName;
                        ttsManager.initQueue(ejerName);
                    }

                    Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
        // until continuar.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later onStart does not resume twice;
        // performClick runs the whole continuar handler, including the spoken resume cue when
        // voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; if the user had already paused
        // or left, resumeOnStart stays false and nothing resumes on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Building one shows the dialog at once from the constructor; callers keep no reference and
     * set isPaused themselves to freeze the countdown behind it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, with the same effect as
            // the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el dialogo
                }
            });

            // Leaving marks the countdown cancelled, closes this activity and opens the routine's
            // class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // Es para cuando esta en pausa
                    Pause_21.this.finish(); // Esto es para q elimine la activity del stack o pila
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class)); // A donde a uno lo va a mandar
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el dialogo
                }
            });

            dialog.show();
        }
    }

    /**
     * Back does not close the screen; it pauses the countdown and asks through the close dialog
     * instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Only called when no subscription flag is set; the request registers DEVICE_ID as a test
     * device, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        AdRequest adRequest = adBuilder.build();
        mBottomBanner.loadAd(adRequest);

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
     * The banner is forwarded the activity's resume, pause and destroy so it follows the screen's
     * lifecycle; each call checks for null first.
     */
    @Override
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
