/*
 * Runs a ten-second rest countdown before the next giant-set exercise, showing that exercise's
 * animated image, its name and a shrinking progress bar, then opening the exercise screen when
 * time runs out. Every button that interrupts the countdown sets the shared isPaused or isCanceled
 * flags; the next timer tick sees them and cancels itself. Meanwhile timeRemaining keeps the last
 * ticked time, so the resume button can build a fresh timer from it. onStop and onStart reuse that
 * same path to freeze and resume while the activity is hidden. Subscription flags in a private
 * preference file decide whether ads load, and whistle and voice cues follow two switches in the
 * default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity  {

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Name of the previous exercise, spoken only when the back arrow returns to it.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Load and manipulate this image file that holds the gif image
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last running tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a device with no saved flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subsItem) {
        return getPreferenceObject().getBoolean(subsItem, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subsItem, boolean value) {
        getPreferenceEditObject().putBoolean(subsItem, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        super.setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicio0Name =  getResources().getString(R.string.barra_m8_9);
        ejercicioName =  getResources().getString(R.string.barra_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_16);
        // File name inside the assets folder, read as raw bytes just below and passed on as the
        // gif extra.
        ejercicioGif = "barra_m8_16.gif";
        ejercicioVideo = "oa1nVvMlWwk";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be opened, the exception is swallowed; the image stays blank while
        // the countdown and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejerc = findViewById(R.id.ejer12);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView miImageView = findViewById(R.id.image);
        miImageView.setImageResource(R.drawable.clases_b_05);

        // Final copies captured by the info listener, so the detail screen receives the values set
        // above.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout b_info = findViewById(R.id.info);
        b_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving matters: onStop then sees isPaused already true and does
                // not arm resumeOnStart, so the countdown stays frozen on return until the user
                // taps resume.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the nested checks find;
        // otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; it sets the timer length and scales the progress value.
        final int piecePartSeconds = 10;
        duration = piecePartSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds, 10 * 1000 = 10000.
        long millisInFuture = piecePartSeconds * 1000;


        ImageView ib_info_clases = findViewById(R.id.buttonInfoClases);
        ib_info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_12.this);
            }
        });






        // Ticks every 100 ms. Pausing works by cancelling this timer from inside a tick, not from
        // the buttons.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            //display the remaining time on every tick
            public void onTick(long millisUntilFinished) {
                // The pause check runs only on a tick, so a pause takes effect within about 100
                // ms; no further progress or time is recorded.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 9 999 ms left shows "9", and the last
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // Divides by 100, so 10 000 ms gives 100 and 4 350 ms gives 43; the value
                    // falls from 100 toward 0 over the rest.
                    final int progress = (int) (millisUntilFinished / (piecePartSeconds*10));

                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the time of the last
                    // tick before cancel.
                    timeRemaining = millisUntilFinished;
                }
            }

            //what to do when timer is finished
            public void onFinish() {

                // Both switches default to true, so the whistle and the spoken exercise name play
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);


                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the exercise screen does not return to this pause.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(intent);
                Pause_12.this.overridePendingTransition(0, 0);
                Pause_12.this.finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                Pause_12.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved time, e.g. a pause at 6 200 ms restarts a 6 200 ms timer,
                // and the bar continues from 62.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers can't both tick
                // and both fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish steps as the first timer; they are kept in two copies, so a
                // change to one must be made in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            final int progress = (int) (millisUntilFinished / (piecePartSeconds*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        Pause_12.this.startActivity(intent);
                        Pause_12.this.overridePendingTransition(0, 0);
                        Pause_12.this.finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only stops the image and sets the flag; the running timer cancels itself on its
                // next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausee = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausee);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well, so the onStop that follows this navigation does not
                // arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                // Unlike a normal finish, which uses finishAffinity, this closes only this
                // activity before showing the previous exercise.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                Pause_12.this.startActivity(intent);
                Pause_12.this.overridePendingTransition(0, 0);
                Pause_12.this.finish();

            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(intent);
                Pause_12.this.overridePendingTransition(0, 0);
                Pause_12.this.finish();

            }
        });




        //Ads
        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so one is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load happens here, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();


    } //ends onCreate

    @Override
    protected void onStart(){ // Always call the superclass first
        super.onStart();
        // Restarts the animation on every start, including a return to a paused screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the resume button's own handler, so it also speaks the resume
            // cue when voice is on and builds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){ // Always call the superclass first
        super.onStop();
        // Only a running countdown is frozen here; if it was already paused or cancelled,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and the countdown is paused while
        // it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Built and shown entirely in its constructor; callers create it only for this side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, the close icon or continue leaves isPaused true, so the
            // countdown stays stopped until the resume button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the level's class screen before this activity finishes.
                    Pause_12.this.startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

                    // The interstitial shows only when the monthly flag is false; the nested reads
                    // do not change what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop does not arm a resume for a screen that is
                    // closing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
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


    /**
     * Each request is tagged with the constant device id as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The listener is attached after loadAd; both callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                //Do nothing.
            }

            @Override
            public void onAdClosed() {
                //Do nothing.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity even when hidden for subscribers.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The banner view is destroyed here, after the superclass, when the activity goes away.
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


}
