/*
 * Runs a ten-second "get ready" countdown before one exercise, showing its title and an animated
 * gif loaded from assets, and then moves on to the next exercise screen (M6). The flags isPaused
 * and isCanceled, set by the pause, info, share, close and arrow handlers, are checked by the
 * timer on each tick. When either is set, the timer cancels itself, and continue builds a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to auto-pause a running countdown
 * while the screen is hidden and resume it on return. Ads are loaded unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by any action that should halt the countdown; the timer reads it on its next tick, so
     * pausing never calls cancel directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via an arrow or the exit button, so the timer stops and onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continue builds its new timer from this value,
     * so it must stay current on every tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once and resets
     * it before resuming.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Separate file from the default preferences read later; it only holds the subscription
     * booleans, opened in mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both helpers reopen the same named file on each call instead of caching it, so every caller
     * sees whatever was last committed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never written, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seteando Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and sets the pause flag before opening the info dialog; the timer
                // cancels itself within one 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(P6.this);
            }
        });

        // Ejercicios y rutinas
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Converting the InputStream into Byte Array so that we can use the method setBytes.
        // GifImageView has setBytes function which can take the byte array as input.
        // Since we have put gifs in Assets, so call it using getAssets.
        try {
            // Reads the whole asset into memory because the gif view takes a byte array; if the
            // asset cannot be opened, the screen stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Poner imagen en TOP progreso
        ImageView imageTop = (ImageView) findViewById(R.id.ejer6);
        imageTop.setImageResource(R.drawable.ic_ejercicios);
        imageTop.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Poner imagen cabecera
        ImageView imageFoto1 = (ImageView) findViewById(R.id.image);
        imageFoto1.setImageResource(R.drawable.clases_06);

        // Detalle Click
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, and because isPaused is already true,
                // onStop will not set resumeOnStart; on return the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise it is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences: "pito" toggles the whistle and "voz"
        // the spoken cues, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; the progress formula below also divides by it, so both stay
        // consistent if it changes.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Flipped by 180 degrees so the bar drains from the opposite side as progress falls toward
        // zero.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration*1000 ms, for example 10000 ms here.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, e.g. 9999 ms shows 9 and 999 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto a 0–100 scale: with duration 10, 10000 ms gives
                    // 10000/100 = 100 and 4500 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Once a pause or exit flag is seen, this timer cancels itself, leaving
                    // timeRemaining at its last running value.
                    cancel();
                }

            }

            public void onFinish() {

                // Plays the whistle, then queues the exercise name to be spoken, as the cue that
                // the exercise itself is starting.
                if (sharedPref.getBoolean("pito", true)) {
                    // Play Whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Speak Text
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M6 does not return to this countdown.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Si Clickeo cerrar ir diralog de cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class shows it immediately; the countdown is paused
                // meanwhile.
                new DialogCerrarRutina(P6.this); // Dialog de cerrar rutina
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the resume cue before restarting the animation and timer.
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // code for countdown timer
                if (countDownTimer != null) {
                    // Cancels any timer still running so that two timers never tick together or
                    // both reach onFinish and start M6 twice.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same tick and finish behaviour
                // as the first timer; progress is still scaled by the full duration, so a resume
                // at 4500 ms shows 45.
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

                    public void onFinish() {

                        // Speak Text
                        if (sharedPref.getBoolean("pito", true)) {
                            // Play Whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();
            }
        });

        // If Clicked Pausa
        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                // Pausing only sets the flag and stops the gif; the running timer
                                // notices the flag and cancels itself, keeping timeRemaining.
                                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        // If Clicked Left arrow
        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the current timer stops on its next tick and onStop
                // does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speak Text
                    String textToSpeech = ejercicio0Name;
                    // Announces the previous exercise's name, then opens M5 with no transition
                    // animation.
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity is finished here, unlike the finishAffinity on timer
                // completion.
                finish();
            }
        });

        // If Clicked Right arrow
        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead exactly like completion does, speaking this exercise's name and
                // opening M6, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speak Text
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Set an AdListener to listen for when the interstitial ad closes. That way we can load a new ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the first load is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();

        // Reloading when the ad closes keeps a fresh interstitial ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Simulates a press of continue, which also speaks the resume cue and restarts the gif
        // from the saved time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged for resume; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly here because no tick would arrive to notice the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P6.this); // Dialog de cerrar rutina
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a new request on each call because each request is used for one load.
     */
    private void requestNewInterstitial() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the interstitial ad.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Only called for users without the monthly flag; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load banner ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the banner ad.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has done with the ad
                // and returns to the app.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards activity pause, resume and destroy to the banner so it stops work while hidden
        // and releases resources at the end.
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

    /*
* Dialog de cerrar rutina durante el entreno
* */

    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog without a title bar on a transparent window; dismissing
         * through the close icon, continue or a tap outside leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir instantaneamente lleva a Clase6Nivel1Entreno4
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears this task first, then starts the workout overview screen
                    // Clase6Nivel1Entreno4 from the application context.
                    finishAffinity();
                    Context applicationContext = getApplicationContext();
                    Intent intent = new Intent(applicationContext, Clase6Nivel1Entreno4.class);
                    startActivity(intent);


                    // Shows the interstitial only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }



                    // Marks the session as left so that onStop does not schedule a resume and the
                    // timer stays stopped.
                    isCanceled = true;

                }
            });

            // Dialog Cerrar Rutina si se hace click en seguir
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown from the constructor, so a caller only needs to create an instance.
            dialog.show();

        }
    }

}
