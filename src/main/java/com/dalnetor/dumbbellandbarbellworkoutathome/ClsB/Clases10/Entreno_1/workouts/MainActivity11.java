/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from the
 * app assets, then counts down 35 seconds and updates a text countdown and a progress bar every
 * 100 ms. Pausing works through the shared isPaused and isCanceled flags: a running timer cancels
 * itself on its next tick, and continuing builds a new timer from timeRemaining. Leaving the
 * activity stops the timer, and returning resumes it by replaying the continue click. When the
 * countdown ends, or the user skips left or right, the screen opens a pause activity and finishes.
 * Banner and interstitial ads appear only when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Exercise length in seconds; the timer and the progress scaling both derive from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was neither paused nor canceled;
     * the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Opens the private preference file that holds the subscription flags; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB",
                0);
        return pref.edit();
    }

    /**
     * Reports whether a subscription product is stored as active, keyed by its product ID; an ID
     * that was never saved reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productID, false);
    }

    /**
     * commit() writes synchronously, so a later read in the same process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // The asset file name must match a file in the assets folder, or the load below fails and
        // the screen runs without animation.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView imageViewimage = findViewById(R.id.image);
        imageViewimage.setImageResource(R.drawable.clases_b_15);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Obtener la referencia del GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el GIF desde los assets
        try {
            // The whole GIF is read into memory, because GifImageView decodes from a byte array
            // and not from a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Asignar los bytes del GIF al GifImageView
            gifImageView.setBytes(gifBytes);

            // Iniciar la animación del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se continúa sin animación
        }
        // These effectively final locals are captured by the info button's anonymous listener and
        // passed to the detail screen.
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        final ImageView imageView1 = (ImageView) findViewById(R.id.ejer11);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info =
                findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF mientras estás en la otra actividad
                gifImageView.stopAnimation();
                // Marks the timer as paused so it cancels itself on its next tick while the detail
                // screen is open.
                isPaused = true;
                Intent info_dd = new Intent(MainActivity11.this,
                        DetailActCls.class);
                info_dd.putExtra("titulo", title);
                info_dd.putExtra("desc", description);
                info_dd.putExtra("gif", gifName);
                info_dd.putExtra("video", videoId);
                startActivity(info_dd);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        final ImageView buttonInfoClases =
                findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class receives this activity as its context; the timer stays paused
                // until the user presses continue.
                DialogInfoClase15 dialog = new DialogInfoClase15(MainActivity11.this);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Hides the banner if any of the three subscriptions is stored as active;
        // setUpBottomBanner only loads an ad when none is.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }
        final ImageView continuar =
                findViewById(R.id.continuar);
        // Resumes from the paused state; a new timer is created because the old one cancelled
        // itself once isPaused was set.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Volver a iniciar el temporizador con el tiempo restante
                long millisInFuture = timeRemaining;
                // Cancelling any existing timer first prevents two timers from ticking and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining milliseconds to a percentage of the full
                            // duration: with duration 35 the divisor is 350, so 35000 ms gives 100
                            // and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancelling here is how a pause takes effect, within one 100 ms
                            // tick of the flag being set.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String toSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSay);
                }
            }
        });

        final ImageView pausa =
                findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it on its next tick and cancels, and
        // timeRemaining keeps the last shown value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String toSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSay);
                }
                isPaused = true;
            }
        });

        final ImageView left =
                findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot
                // reach onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String toSay = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(toSay + ejercicioName);
                }

                // Goes to the Pause_11 screen with no transition animation and finishes this
                // screen, so back navigation does not return to it.
                Intent naxt = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(naxt);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView right =
                findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces ejercicioNext and opens Pause_12,
                // which is the same target the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String toSay = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(toSay + ejercicioNext);
                }

                Intent naxt = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(naxt);
                overridePendingTransition(0,0);
                finish();

            }
        });

        final ImageView buttonClose =
                findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown at once; the timer stays paused unless the user returns with
                // the continue button.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare =
                findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el GIF mientras se comparte
                gifImageView.stopAnimation();
                // Pauses the workout while the system share chooser is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so its fill runs from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered but still inside onCreate, so it exists
        // before any click can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int duracion = 1000 * duration;
        long millisInFuture = duracion;
        // The first timer uses the same tick logic as the one built by the continue button; any
        // change to the tick must be made in both places.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        /* Interstitial ads */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a fresh interstitial each time one closes keeps one ready for the next show().
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });requestNewInterstitial();
        /* Interstitial ads */
    }
    /**
     * On the first start resumeOnStart is false, so only the GIF starts; after an interrupting
     * stop, the continue click restarts the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted; a timer the user had paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the same confirmation dialog as the
        // close button.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Mis clases
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating an instance is all the
         * caller has to do.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means tapping outside or pressing back dismisses the dialog just
            // like the close icon, which leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar =
                    (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir =
                    (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =
                    (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exits the routine: it opens the routine screen, shows an interstitial only when no
            // subscription is active, and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Do nothing ad should not be displayed.
                    }
                    else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        //Do nothing ad should not be displayed.
                    }
                    else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        //Do nothing ad should not be displayed.
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the timer at its next tick, so onCountdownFinish
                    // cannot open a pause screen after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    /**
     * Called from either timer's onFinish; the whistle and the voice announcement depend
     * separately on the "pito" and "voz" settings, and both default to on.
     */
    private void onCountdownFinish() {
        // Sets the bar to zero explicitly, because the last tick usually lands up to 100 ms before
        // the end and leaves a small value.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean sound = sharedPref.getBoolean("voz", true);
        if (sound) {
            String toSay = getResources().getString(R.string.pausa);
            ttsManager.initQueue(toSay + ejercicioNext);
        }

        // The end of the exercise always leads to Pause_12, the same screen the right button
        // opens.
        Intent naxt = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(naxt);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and it is only sent
        // when no subscription is active.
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
        // The null check lets these lifecycle methods run even if onCreate stopped before the
        // banner was assigned.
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

    /* Interstitial ads */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /* Interstitial ads */
}
