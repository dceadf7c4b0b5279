/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, GIF and a progress bar, and opens the next exercise screen when time runs out. A
 * CountDownTimer ticks every 100 ms while the shared flags isPaused and isCanceled are clear. The
 * pause, info, share and close actions set isPaused, so the timer cancels itself on its next tick,
 * and the continue button builds a new timer from the saved timeRemaining. The lifecycle hooks
 * reuse that path: onStop pauses a running timer and onStart resumes it by clicking continue.
 * Subscription flags in a private preferences file decide whether ads appear, while the default
 * preferences switch the whistle and the spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Names the preferences file that holds the subscription flags, opened with mode 0 (private).
     * It is a different file from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns false for a key that was never written, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Editar */
    String ejercicioName;
    /**
     * ejercicio0Name is the preceding exercise, spoken when the user goes back with the left
     * arrow. ejercicioName is the upcoming exercise, announced when the rest ends or is skipped
     * forward.
     */
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /* Ad Mob Interstitial */
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request, both banner and interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /* Ad Mob Interstitial */

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * These flags are shared by the click handlers, the timer callbacks and the lifecycle methods.
     * isPaused halts ticking until continue is pressed, and isCanceled marks that the screen is
     * being left. timeRemaining holds the milliseconds seen at the last tick and is the start
     * value of any resumed timer. resumeOnStart records that onStop paused a timer that was
     * running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These are the per-screen values. The GIF name and video id are passed on to the detail
        // screen, and the GIF also plays here.
        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";

        TextView exercise_name = (TextView)findViewById(R.id.titulo);
        exercise_name.setText(ejercicioName);

        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, which leaves the view without animation but
        // lets setup continue.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color, so its shape is kept.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown before onStop runs, so onStop
                // does not schedule a resume. On return, onStart restarts only the GIF, and the
                // user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

		/* Bottom Banner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		/* Bottom Banner */

        /* Subs */
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the monthly, biyearly or yearly flags hides the banner. A banner ad is
            // requested only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }
        /* Subs */

        /* Editar */
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /* Editar */

        /* Editar */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the rest length in seconds. totalTime is duration * 1000, so 60 gives a 60000 ms
        // countdown, and the progress formula in both timers relies on this same value.
        duration = Integer.parseInt("60");
        /* Editar */

        progressBar  = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees. Its progress value falls from 100 toward 0 as
        // the countdown runs.
        progressBar.setRotation(180);
        textView  = (TextView)findViewById(R.id.timer);

        /* Text to Speach */
        ttsManager = new TTSManager();
        // The speech helper is initialised once here and reused by every spoken cue on this
        // screen.
        ttsManager.init(this);
        /* Text to Speach */



        long totalTime = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the reference is never used.
                // The countdown stays paused after the dialog closes until continue is pressed.
                DialogInfoClase9Entreno14 popUpInfoClass = new DialogInfoClase9Entreno14(Pause_10.this);
            }
        });


        // Ticks every 100 ms over totalTime. The callbacks read the activity's fields directly, so
        // a flag changed by any handler takes effect on the next tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {

                // When either flag is set, the timer cancels itself from inside onTick and leaves
                // timeRemaining at the last value shown. For example, pausing at 42300 ms keeps
                // timeRemaining at about 42300 and the text at 42.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining share in percent, computed as millis / (duration *
                    // 10). With duration 60, 60000 ms gives 100, 30000 gives 50, and integer
                    // division turns 599 into 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Both the whistle and the voice cue default to on when the user has never changed
                // the settings.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)){
                    String clase = ejercicioName;
                    ttsManager.initQueue(clase);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so the next exercise screen starts without this rest screen
                // behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        /* Boton continuar */
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart triggers this handler through performClick, so the spoken resume cue
                // also plays when the screen returns from the background.
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is built. Once isPaused is cleared,
                // an old timer left running would update the views alongside the new one and could
                // also reach onFinish, opening the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, the value of the last tick, rather than
                // from the full duration.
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

                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String clase = ejercicioName;
                            ttsManager.initQueue(clase);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /* Fin Boton continuar */

        /* Boton Pausa */
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the flag does not stop the timer at once: it cancels itself on its next
                // tick, about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        /* Flecha Izquierda */
        ImageView imgL = (ImageView)findViewById(R.id.left);
        imgL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the ticking timer cancel itself and keeps onStop from
                // scheduling a resume. Only this activity is finished before the previous
                // exercise's screen appears.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String clase0 = ejercicio0Name;
                    ttsManager.initQueue(clase0);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Flecha Derecha */
        ImageView imgR = (ImageView)findViewById(R.id.right);
        imgR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward announces the upcoming exercise, the same cue as a natural
                // finish, but uses finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String clase = ejercicioName;
                    ttsManager.initQueue(clase);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Ad Mob Interstitial */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded whatever the subscription state. Subscriptions
        // are checked only when it would be shown from the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        // A new ad is loaded once an interstitial is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        /* Ad Mob Interstitial */

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including the first start after
        // onCreate. The timer resumes only if onStop had paused one that was running.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler to rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // A timer already paused or cancelled by the user is left alone, so it stays paused on
        // return. A running one is flagged for resuming and cancelled directly rather than waiting
        // for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /* Boton atras */
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation, built and shown entirely in its constructor. As an inner class it uses
     * the activity's preferences, interstitial and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog only dismisses it. The countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            // leave the routine and go back to the exercise list
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's exercise list. The interstitial is shown only when none
                    // of the three subscription flags is set.
                    Intent exercises = new Intent(getApplicationContext(), Clase9ActivityEntreno14.class);
                    startActivity(exercises);

                    /* Subs */
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        /* Do nothing */
                    }
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            /* Do nothing */

                        }
                        else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                                /* Do nothing */

                            }
                            else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    /* Subs */

                    isCanceled = true;

                    // isCanceled, set just before, keeps onStop from scheduling a resume while
                    // this activity finishes.
                    dialog.dismiss();
                    finish();
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, so the countdown stays paused as it was when the
                    // dialog opened.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /* Ad Mob Interstitial */
    private void requestNewInterstitial() {
        // Each load builds a fresh request that marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /* Ad Mob Interstitial */

    /* Ad Mob Banner */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner load results trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /* Ad Mob Banner */

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the banner so it pauses, resumes and is destroyed
        // together with the screen. The null check covers a layout without the banner view.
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
