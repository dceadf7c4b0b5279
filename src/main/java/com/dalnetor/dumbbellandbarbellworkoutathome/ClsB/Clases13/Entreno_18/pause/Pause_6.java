/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a draining progress bar, then opening MainActivity6 with a whistle and spoken
 * exercise name when time runs out. Pausing never stops a timer directly: handlers set isPaused or
 * isCanceled, and the running CountDownTimer cancels itself on its next tick, leaving the last
 * remaining time in timeRemaining. Resuming builds a fresh timer from that value. onStop and
 * onStart pause and resume a running countdown automatically. A banner and an interstitial ad are
 * shown unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription flags; the sound and voice
     * switches live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is spoken when moving back to MainActivity5, and ejercicioName is used for
     * the title, the info screen and the announcement when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false for a subscription key that was never stored, so a fresh install counts as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        ejercicioName = this.getResources().getString(R.string.man_m8_15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_15);
        // Asset file name, read from the APK assets below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView plays from a byte array; if the
        // asset can't be opened the exception is dropped and the view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter( ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // Final copies are captured by the anonymous click listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the rest timer; it stays paused on return until
                // the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches; every read defaults to true, so
        // both play until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; duration also scales the progress calculation in both onTick
        // methods.
        int segundos = Integer.parseInt("60");
        duration = segundos;
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks toward the opposite side as the
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS engine is created once here and reused by every announcement: pause, continue,
        // back, next and finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 60 seconds becomes 60000 ms, the length of the first timer.
        long startTime = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno11(Pause_6.this);
            }
        });

        // Ticks every 100 ms; this first timer runs only until the first pause, after which the
        // continue button replaces it.
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // A pause takes effect on the next tick, within about 100 ms, and the timer stops
                // itself here rather than in the click handler.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms left shows 59 and the final second
                    // shows 0.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Dividing by duration*10 gives the percentage of the full rest left: with
                    // duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int half_time = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(half_time);

                    // The last value seen before a pause is what the continue button resumes from.
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities below it in the task,
                // leaving MainActivity6 as the continuation of the routine.
                Intent intentNext = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intentNext);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        };

        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor; the timer is paused behind it, and
                // closing or continuing in the dialog does not restart it, so the user must press
                // play.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This announcement also plays when onStart resumes automatically, since that path
                // clicks this same button.
                if (sharedPref.getBoolean("voz",true)){
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Remaining time from the last tick before the pause; the new timer counts down
                // from here instead of from the full 60 seconds.
                long mlong = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once if play is
                // pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(mlong, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds2) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(leftTimeInMilliseconds2 / 1000));
                            int half_time = (int) (leftTimeInMilliseconds2 / (duration * 10));
                            progressBar.setProgress(half_time);

                            timeRemaining = leftTimeInMilliseconds2;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent intentNext = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intentNext);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();
            }

        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels on its next tick and timeRemaining keeps
                // the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });


        ImageView back= findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused keeps onStop from scheduling an automatic resume
                // while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intentCrono = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intentCrono);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one
                // stay in the back stack.
                finish();


            }
        });


        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the remaining rest; the flags stop the timer so its onFinish never opens
                // MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }


                Intent intentCrono = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intentCrono);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        // Built once per screen; the close listener reloads after each display so the exit dialog
        // always has a fresh request queued.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial(); // call load inter
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set by onStop only when the countdown was running, so a countdown the user paused stays
        // paused after returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a live countdown; when the user already paused or left the routine, nothing
        // is scheduled for onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because no more ticks may be
            // delivered while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared by every timer instance and handler: isPaused means stopped but resumable, and
     * isCanceled means this screen is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    /**
     * Written only in onTick, so it stays 0 until the first tick arrives.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Exit confirmation: the close icon and the continue button only dismiss, while the exit
     * button ends the routine and goes back to Clase13ActivityEntreno18.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog alertDialog = new Dialog(context);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = alertDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = alertDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = alertDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno18.class);
                    startActivity(intent);

                    // Mirrors the banner check: the interstitial is shown only when the monthly
                    // flag is false, and the inner checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        } } else {
                        mInterstitialAd.show();
                    }

                    // Marked canceled before finish so the onStop that follows does not set up an
                    // automatic resume.
                    isCanceled = true;
                    alertDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }



    /**
     * Loads the next interstitial into the same InterstitialAd object and is called at creation
     * and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks are empty, so loading has
     * no visible effect here besides the ad.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume(){
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so the banner gets these
        // lifecycle calls whether or not an ad was loaded.
        if(mBottomBanner!= null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!= null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if(mBottomBanner!= null){
            mBottomBanner.destroy();
        }
    }


}
