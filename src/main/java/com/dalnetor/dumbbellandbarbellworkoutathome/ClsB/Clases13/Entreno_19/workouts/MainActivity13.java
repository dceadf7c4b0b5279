/*
 * Runs one timed exercise screen of a workout. It shows an exercise's name and looping GIF, counts
 * down 35 seconds with a number and a progress bar, and gives spoken and whistle cues before
 * moving on to the next pause screen. A CountDownTimer ticking every 100 ms is stopped by setting
 * isPaused or isCanceled, which each tick checks before cancelling itself. The continue button
 * rebuilds the timer from timeRemaining. onStop and onStart use resumeOnStart so a countdown that
 * was running when the screen was hidden picks up again on return, while the detail, info, share,
 * close and back actions leave it paused. Subscription flags in a private preference file decide
 * whether the banner loads and whether the interstitial shows on exit; voice and whistle settings
 * come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //InterstitialAd
    private InterstitialAd mInterstitialAd;

    // create an instance of TTS Manager which will handle our Text To Speech Functionality
    private TTSManager ttsManager = null;

    //Countdown
    private int duration;
    /**
     * Read by every tick callback; when true the running timer cancels itself on its next tick, so
     * pausing never touches the timer object directly.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for another one; it also stops onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a live tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    //preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences hold the "voz" and "pito" switches, separate from the PREF_FILE store
     * used for subscription flags.
     */
    private SharedPreferences sharedPref;

    //pantalla
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //AdMob
    private AdView mBottomBanner;

    //GifImageView
    private GifImageView gifImageView;

    //Get preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An unsaved key reads as false, so a missing subscription flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //DETAIL
    String titu;
    /**
     * Copies of the exercise fields that the detail button passes to DetailActCls as the "titulo",
     * "desc", "gif" and "video" extras.
     */
    String des;
    String g;
    String v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, GIF asset and video id are fixed for this screen; ejercicioNext
        // is what gets spoken when moving to the next screen.
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";
        ejercicioNext = getResources().getString(R.string.barra_m6_1);

        ImageView titulo = findViewById(R.id.image);
        titulo.setImageResource(R.drawable.clases_b_09);

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        //instancia del GifImagenView
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; on an IOException the
        // view simply gets no frames and the screen still runs.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //DETAIL
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;
        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout detalle = findViewById(R.id.info);
        // Pauses by flag before opening the detail screen. Because isPaused is already true when
        // onStop runs, resumeOnStart stays false and the countdown stays paused on return until
        // continue is pressed.
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open detail act
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //COUNTDOWN
        String time = "35";
        // Duration in whole seconds; it sets the initial 35000 ms timer and is also the divisor
        // base of the progress formula.
        duration = Integer.parseInt(time);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity13.this);
            }
        });

        //AdMob BannerAdds
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks only hide it again; otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Hide unwanted AdsBannen
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Hide unwanted AdsBannen
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Hide unwanted AdsBannen
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Load the frames of gif
                gifImageView.startAnimation();
                // true = pause, false = play
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved remainder, for example a pause at 12345 ms restarts a
                // 12345 ms timer rather than the full 35 seconds.
                long duration2 = timeRemaining;

                // Cancelling the previous timer prevents two timers ticking together and both
                // reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Scales to 0–100 of the full duration. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 34999 ms shows
                            // "34" in the text.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when "voz" was never saved.
                boolean voice_on = sharedPref.getBoolean("voz", true);
                if (voice_on){
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only delivered
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }

            }
        });

        // pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the frames of gifImage
                gifImageView.stopAnimation();
                //voz
                boolean voice_on = sharedPref.getBoolean("voz", true);
                if (voice_on){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes; the timer stops on its next tick and timeRemaining keeps
                // its last value for the continue button.
                isPaused = true;

            }
        });

        // left
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop, which runs as this activity
                // finishes, from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                //voz
                boolean voice_on = sharedPref.getBoolean("voz", true);
                if (voice_on){
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }


                // Goes back to the Pause_13 screen with no transition animation; finish removes
                // this screen from the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //voz
                boolean voice_on = sharedPref.getBoolean("voz", true);
                if (voice_on){
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to Pause_14, the same screen the countdown reaches when it ends.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves like the back key: it asks for confirmation and pauses while the
                // dialog is up.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise meanwhile.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // init progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // 35 * 1000 = 35000 ms, well within int range before widening to long.
        long durationMillis = this.duration * 1000;

        // The initial countdown repeats the tick logic of the continue button; a change to one
        // copy needs the same change in the other.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set the adUnitId (interstitial ad unit id created upon sign up to AdMob).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Set an AdListener so that we can load our next ad after the current interstitial ad closes.
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one closes keeps an ad ready for the next exit through the
        // close dialog.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Resumes by clicking the continue button, which restarts the timer from timeRemaining and
        // speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused or
        // canceled is left as the user set it. It is cancelled right away instead of waiting for
        // the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly; it opens the confirmation dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(
    ) {

        // The last tick came up to about 100 ms before the end and left a small nonzero value, so
        // the bar is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" was never saved.
        boolean pitoOn = sharedPref.getBoolean("pito", true);
        if (pitoOn) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voice_on = sharedPref.getBoolean("voz", true);
        if (voice_on) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // The next pause screen replaces this one; finish keeps the back stack from returning to a
        // finished countdown.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Create ad request for Adsbanner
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

        // Guards the banner lifecycle calls; each is forwarded only when the view was found.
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

    // Request a new interstitial ad
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the exit confirmation dialog; the caller does not keep the
     * object, and the buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog uploadCateDialog = new Dialog(context);
            uploadCateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or a touch outside dismisses the dialog like the
            // Cerrar button, leaving the countdown paused.
            uploadCateDialog.setCancelable(true);
            uploadCateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            uploadCateDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = uploadCateDialog.
                    findViewById(R.id.buttonCerrar);
            Button buttonSalir = uploadCateDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = uploadCateDialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    uploadCateDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Leaving returns to the Clase13ActivityEntreno19 screen; the interstitial is
                    // shown only when the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // show the Interstitial-Ad
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so that the onStop that follows does not
                    // mark the countdown for resume.
                    isCanceled = true;
                    uploadCateDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Continuing only dismisses the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    uploadCateDialog.dismiss();

                }
            });

            uploadCateDialog.show();

        }
    }

}
