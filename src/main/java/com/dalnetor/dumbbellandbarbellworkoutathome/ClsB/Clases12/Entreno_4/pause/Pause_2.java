/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, a
 * looping GIF read from assets, a seconds readout and a progress bar. Pause, info, share, close
 * and back all set the shared isPaused flag. The running timer checks that flag on each tick and
 * cancels itself, while timeRemaining keeps the last remainder. The continue button, or onStart
 * after an onStop, then builds a fresh timer from that remainder. When a timer ends it may whistle
 * and speak the exercise name, then opens MainActivity2. Subscription flags decide whether the
 * banner loads and whether the interstitial shows on exit.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown lives in an anonymous timer that reads and writes the fields below, so pausing
 * and resuming never touch a timer's internals, only these flags and timeRemaining.
 */
public class Pause_2 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Seconds of rest, and also the divisor base for the progress scale used in both onTick
     * bodies.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * isPaused stops ticking but allows resuming, while isCanceled marks a skip or exit. Either
     * one makes the next tick cancel the timer. resumeOnStart is set only by onStop, when it
     * interrupts a live countdown.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remainder seen by a running tick, so it can lag the real remaining time by up to one
     * 100 ms step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase is treated as
     * non-subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks until the preferences file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Both the left-skip announcement and the finish announcement read these, and here both names
     * come from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // Locked to portrait, so rotation does not recreate the activity and start a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m8_1);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView textNT = (TextView) findViewById(R.id.titulo);
        textNT.setText(ejercicioName);


        // The whole asset is read into memory with IOUtils and handed to the GIF view as bytes. If
        // it cannot be opened, the screen simply shows no animation and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        ImageView ejercitar = (ImageView) findViewById(R.id.ejer2);
        ejercitar.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only its opaque pixels take the color.
        ejercitar.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);



        // Final copies let the click listener below capture the values when it is created.
        final String titulo, desc, gif, video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;


        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here means that, when the detail screen returns, onStop does not set
                // resumeOnStart. The countdown stays paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });




        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // A true flag for any of the three plans hides the banner, and only non-subscribers
        // trigger a banner request.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

        } else {

            setUpBottomBanner();
        }





        ////////Timer

        final TextView textNC = (TextView) findViewById(R.id.textPausa);
        textNC.setText(R.string.preparate);

        // Default preferences hold the pito and voz switches. Both default to true, so sound and
        // voice are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 60 × 1000 = 60000 ms for the first timer.
        final long timeMilisecond = duration * 1000;


        ImageView buttoninformar = (ImageView) findViewById(R.id.buttonInfoClases);

        buttoninformar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then hands this activity to DialogInfoClase9Entreno11.
                DialogInfoClase9Entreno11 dialog1 = new DialogInfoClase9Entreno11(Pause_2.this);
            }
        });


        // Given 60000 ms and a 100 ms step.
        countDownTimer = new CountDownTimer(timeMilisecond, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


                // Cancelling from inside the tick is how pause and skip stop the timer. No other
                // code stops it except onStop.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progressMax is 60 × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0. The readout shows whole seconds, so 59999 ms shows 59.
                    int progressMax = duration * 10;
                    int progress = (int) (millisUntilFinished / progressMax);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name are independent, so either, both or neither may
                // play.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String senal = ejercicioName;
                    ttsManager.initQueue(senal);

                }


                // finishAffinity removes this activity and the ones below it with the same
                // affinity. The workout then continues in MainActivity2 with no way back to this
                // pause. The zero transition hides the screen swap.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();



////////Cerrar Rutina

        ImageView buttonCR = (ImageView) findViewById(R.id.buttonClose);

        buttonCR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog is shown first and the pause follows in the same click. No tick can
                // run between the two steps, so the timer still stops.
                DialogCerrarRutina dialogCR = new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /////Compartir

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send through the system chooser. The activity stays paused
                // afterwards, as with the other pausing buttons.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Spoken only when voice is enabled. The same path runs silently aside from this
                // line when onStart triggers it with performClick.
                if (sharedPref.getBoolean("voz", true)) {

                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);

                }

                // Both flags are cleared, so continuar also revives a countdown stopped by
                // isCanceled. In this activity that flag is only set right before leaving.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer starts from the saved remainder, after any earlier timer is
                // cancelled. It uses the same 100 ms interval and the same progress scale.
                final long millisInFuture = timeRemaining;

                // Cancelling the old timer first keeps two timers from both updating the bar and
                // both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 23450 ms, the new timer covers 23450 ms, starts at progress
                // 23450 / 600 = 39 and shows 23.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressMax = duration * 10;
                            int progress = (int) (millisUntilFinished / progressMax);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and name, then
                    // MainActivity2 with finishAffinity.
                    public void onFinish() {


                            if (sharedPref.getBoolean("pito", true)) {

                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String senal = ejercicioName;
                                ttsManager.initQueue(senal);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                    }
                }.start();
            }
        });

////////Pausa

        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the flag changes here. The timer itself is cancelled by its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }
            }
        });


////////Sel left

        ImageView buttonselleft = (ImageView) findViewById(R.id.left);

        buttonselleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Setting both flags makes the next tick cancel the timer. Any later tick
                // therefore cannot fire onFinish and open a second MainActivity2.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String senal = ejercicio0Name;
                    ttsManager.initQueue(senal);
                }



                // Left goes back to MainActivity1 and right goes on to MainActivity2. Unlike
                // onFinish, both use finish, which closes only this activity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


////////Sel Right

        ImageView buttonselright = (ImageView) findViewById(R.id.right);

        buttonselright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String senal = ejercicioName;
                    ttsManager.initQueue(senal);
                }



                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ///////////Interstitial Ad

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));  //-- Admob Interstitial Id is defined here --//


        boolean isLoaded = mInterstitialAd.isLoaded();

        // Reloads after every close, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });


        // The first load is requested as soon as the screen is built, so an ad can be ready by the
        // time the user exits.
        requestNewInterstitial();

    }










    /**
     * onStart also runs after onCreate, where resumeOnStart is false. In that case only the GIF is
     * restarted.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, so the new timer, cleared flags
            // and voice cue follow the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is remembered for resuming. A user pause or a skip is left as it
        // is, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. It opens the same confirmation dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCR = new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Cancelable, so tapping outside or pressing back dismisses it like the close icon.
            // The countdown stays paused in either case.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();
                }
            });

            // Opens Clase12ActivityEntreno4, shows the interstitial only to non-subscribers, then
            // marks the countdown cancelled and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno4.class);
                    startActivity(intent);


                    // Subscribers of any plan get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {

                        mInterstitialAd.show();

                    }


                    // With isCanceled set, onStop skips setting resumeOnStart and any pending tick
                    // cancels the timer, so onFinish cannot navigate afterwards.
                    isCanceled = true;

                    // The dialog is dismissed before finish so its window closes before the
                    // activity goes.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The timer stays paused until continuar is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


    /**
     * Called once from onCreate and again after each close, always with the same ad unit set in
     * onCreate.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    ///////////Setting up the Bottom AdMob Banner

    private void setUpBottomBanner(){

        // Runs only for non-subscribers. Subscribers' banner stays hidden and never loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();  //set the Test Device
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


    /**
     * onResume, onPause and onDestroy pass the lifecycle on to the banner. The view is found for
     * every user, so this happens even when it is hidden for subscribers.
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
