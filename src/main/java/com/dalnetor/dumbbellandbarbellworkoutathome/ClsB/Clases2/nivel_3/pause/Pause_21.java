/*
 * Shows a ten-second rest countdown before one exercise of a giant-set routine, with the exercise
 * title, an animated GIF from the app assets and a link to a detail screen. When the countdown
 * ends it may whistle and speak the exercise name, then opens the workout screen and finishes the
 * activities below it with finishAffinity. The isPaused and isCanceled flags are shared by every
 * button handler, the lifecycle methods and each timer's onTick. Setting either flag makes the
 * running timer stop itself, and timeRemaining lets the continue button build a new timer from
 * where the old one stopped. onStop and onStart use resumeOnStart to freeze the countdown while
 * the screen is hidden and restart it afterwards, and a bottom banner ad is shown unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    //Ejercicios
    String ejercicioName;
    /**
     * Spoken when the back arrow leads to the previous screen; it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by any handler that stops the countdown; each onTick checks it and, once it is true,
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (back, next, or exit from the close dialog); unlike a
     * plain pause, it also keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button starts a
     * new timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between onStop freezing a running countdown and the next onStart, which clears it
     * and replays the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress value in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Preferences file that holds the stored subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved, so the banner is shown until a flag
     * is written as true.
     */
    public boolean getSubscribeItemValueFromPref(String product_id) {
        return getPreferenceObject().getBoolean(product_id, false);
    }

    public void saveSubscribeItemValueToPref(String product_id, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(product_id, value).commit();

    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        // Asset file name; it is opened below for the GIF view and is also passed to the detail
        // screen.
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        // These locals are effectively final, so the info click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video =  ejercicioVideo;

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, which leaves the view without an animation;
        // onStart still calls startAnimation on it.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio2 = (ImageView) this.findViewById(R.id.ejer21);
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio3 = (ImageView) this.findViewById(R.id.image);
        ejercicio3.setImageResource(R.drawable.clases_b_02);

        LinearLayout linear_layout_seven = (LinearLayout) findViewById(R.id.info);
        linear_layout_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the countdown before opening the detail screen. On return it stays
                // paused, because onStop saw isPaused already set and did not arm resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
// Add extras to the intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

// Start the new activity
                startActivity(intent);

            }
        });

//----- ADMOB
        //Inicializar AdMobo
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        final ImageView pausa = (ImageView) this.findViewById(R.id.pausa);

        // The default preferences keys "pito" and "voz" gate the whistle and the spoken prompts,
        // and both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flips the bar so that it empties from the other end as the progress value drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, because onFinish and several buttons queue
        // text on it.
        ttsManager.init(this);

        // Computed in int and then widened to long: 10 * 1000 = 10000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown stays paused after this dialog, and only the continue button
                // restarts it.
                DialogInfoGiantSet popup = new DialogInfoGiantSet(Pause_21.this);

            }
        });


        // Ticks every 100 ms over the full duration. The continue button replaces this instance,
        // so countDownTimer refers to the latest timer that was started.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Callback fired on regular interval
            public void onTick(long millisUntilFinished) {
                // Pause and exit stop this timer through the flags; it cancels itself on the
                // next tick, within 100 ms.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms maps to 100 and 7350 ms
                    // maps to 73, while the shown seconds use floor division, 7350 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Announces the exercise, then opens MainActivity21 with no transition animation and
            // finishes this activity together with those below it in the task that share its
            // affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent i= new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        //Flecha Cierre
        final ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; the dialog's continue button only
                // dismisses it, so the countdown stays paused until the screen's continue button
                // is pressed.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });
        // share
        final ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first and stays paused on return.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        final ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Continue the timer
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets continue revive a countdown after any path that
                // set it while the screen stayed open.
                isCanceled = false;
                // The new countdown resumes from the last tick that updated the screen, not from
                // the exact moment of the pause.
                long millisInFuture = timeRemaining;



                //CONTADOR
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // writing to the same views.
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but spans only the
                // remaining time; progress is still divided by the full duration, so the bar
                // continues from the value where it stopped, e.g. 7350 ms still maps to 73.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    // Callback fired on regular interval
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

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent i= new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
                //CONTADOR

            }
        });

        // Pause button
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The saved timeRemaining is what the continue button later resumes from.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        //ATRAS
        View backClickView = findViewById(R.id.left);
        backClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arming a resume while this screen
                // is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }



                // Returns to the previous exercise screen and finishes only this activity, unlike
                // onFinish, which uses finishAffinity.
                Intent i= new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        //ADELANTE
        View nextClickView = findViewById(R.id.right);
        nextClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping the rest announces the coming exercise and opens the same screen the
                // countdown would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }



                Intent i= new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which announces the resumption if voice is on and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is frozen and flagged for resume; one the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key shows the exit confirmation instead of leaving, and it pauses the
        // countdown.
        new DialogCerrarRutina(Pause_21.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation from its constructor; the close and continue buttons
     * only dismiss it, which leaves the caller's pause in place.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back also dismisses it, with the same effect
            // as its close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled before finish keeps onStop from arming a resume; the
                    // routine screen is opened next.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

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
        // Forwards the pause and resume lifecycle to the banner, whether it was loaded or hidden
        // for a subscriber.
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
        // Releases the banner's resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
