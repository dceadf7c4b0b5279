/*
 * Runs a fixed 60-second rest countdown before one exercise of a workout, showing the exercise
 * title, a looping GIF and a draining progress bar. A CountDownTimer ticks every 100 ms while the
 * shared isPaused and isCanceled flags are clear, recording timeRemaining so the continue button
 * can build a fresh timer from that point. When the time runs out, or the next or previous button
 * is pressed, it optionally whistles and speaks, then moves to another workout screen. onStop and
 * onStart pause and resume a running countdown, and ads appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken by the previous button, while ejercicioName is used for the title,
     * the finish cue and the next button.
     */
    String ejercicio0Name, ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo;
    /**
     * Set by every control that interrupts the rest. While it is true, the next tick cancels the
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting, so the timer stops for good on its next
     * tick.
     */
    private boolean isCanceled = false;


    /**
     * Holds the last millisUntilFinished seen while the timer was running. The continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running when the screen was hidden, so onStart
     * restarts it exactly once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. Besides setting the timer length, it is the divisor in the progress
     * formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice switches, both read with a
     * default of true.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names read the same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m2_6);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes;

            // Reads the whole GIF asset into memory for the view. If the read fails, the screen
            // simply continues without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        /** imagenes arriba */
        ImageView ejercicio = findViewById(R.id.ejer8);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour resource.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        /** tabata imagen principal */
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before leaving means onStop will not schedule an automatic resume, so
                // the user must press continue on return.
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this branch. The nested biyearly and yearly checks just
        // set GONE again, and when the monthly flag is false the banner loads whatever the other
        // two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //when user has the Monthly Subscription
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //when user has the BiYearly Subscription
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //when user has the Yearly Subscription
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //when user doesn't have any subscription
            setUpBottomBanner();
        }

        /** aqui añadimos el texto para los descansos de superserie en clases de weider */
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Get the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed pause length in seconds
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so its fill is drawn from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call in the timer or button callbacks.
        ttsManager.init(Pause_8.this);

        // Countdown length in milliseconds
        final long start = duration * 1000;

        /** Info Clases */
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_8.this);
            }
        });

        // Counts 60,000 ms in 100 ms steps. The reference is kept so continue, onStop and the
        // cleanup paths can cancel it.
        countDownTimer = new CountDownTimer(start, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Either flag turns the tick into a cancel, so a pause takes effect within about
                // 100 ms.
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 100 down to 0: with a 600 ms divisor, 45,000 ms
                    // gives 75, and anything under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Play the whistle sound if enabled in the preferences
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                // Set the progress bar to 0
                progressBar.setProgress(0);

                // Start the next activity
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /** ir hacia atrás */
        ImageView atras = findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards.
                DialogCerrarRutina popupMessage = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** compartir rutina */
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /** boton continuar: reanuda la cuenta atrás */
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one, because the old one
        // has already cancelled itself, or will on its next tick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before restarting whenever voice is on. This includes the automatic
                    // resume from onStart, which goes through this same listener.
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // If continue comes within 100 ms of a pause, the old timer has not ticked yet.
                // With the flags now cleared it would keep running alongside the new one, and both
                // would launch the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original timer's callbacks, so any change to the tick or finish
                // behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the full duration as the base, so a resumed countdown carries
                            // on from the same bar position, not from a full bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        // Set the progress bar to 0
                        progressBar.setProgress(0);

                        // Start the next activity
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag, and the running timer cancels itself on its next tick.
                // timeRemaining keeps the value continue will restart from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Set up the "Previous Exercise" button click listener
        ImageView previousExerciseButton = findViewById(R.id.left);
        previousExerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the isPaused flag to true to stop the countdown timer
                isPaused = true;
                // Both flags are set so the countdown stops and onStop will not schedule a resume
                // for this screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Set up the "Next Exercise" button click listener
        ImageView nextExerciseButton = findViewById(R.id.right);
        nextExerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the isPaused flag to true to stop the countdown timer
                isPaused = true;
                // Jumps straight to the exercise without waiting for the countdown, using finish()
                // so only this screen is closed.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The listener loads a fresh ad after each close, and the call below preloads the first
        // one for the exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first start this is false, so only the GIF starts. After a stop that interrupted a
        // running countdown, it resumes once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so the timer rebuild and its spoken cue are not
            // duplicated here.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled is left as it is, so returning to
        // the screen will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Retrieve preference object.
     */
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in the separate "MyPrfDB" file in private mode (0), not in the
        // default preferences used for the whistle and voice.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    /**
     * Retrieve editor
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Method to check weather item purchased or not
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never saved reads as false, which counts as not subscribed and shows
        // ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Method to save purchased item in preference.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Preference constants
     */
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It pauses the countdown
        // and asks through the dialog instead.
        DialogCerrarRutina popupMessage = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Starts an asynchronous load. The ad is shown later by the dialog's exit button.
        mInterstitialAd.loadAd(request);
    }


    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly flag is false.
        mBottomBanner.loadAd(request);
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner. The null check covers a layout
            // without the banner view.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }


    /**
     * Inner class so its listeners can reach the activity's flags, ad and finish(). All the work
     * is done in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touch or back only dismisses it, and the countdown stays paused
            // because the caller set isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The screen is opened before the interstitial is shown and this activity is
                    // finished.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: the inner checks do
                    // nothing, and the interstitial shows only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //when user has the Monthly Subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //when user has the BiYearly Subscription
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //when user has the Yearly Subscription
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes the countdown stop on its next tick.
                    isCanceled = true;

                    // The dialog is dismissed before finish() so it does not outlive its
                    // activity's window.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


}
