/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, looping GIF, a countdown text and a rotated progress bar. Every button and lifecycle
 * callback shares the isPaused and isCanceled flags: setting either one makes the running
 * CountDownTimer cancel itself on its next 100 ms tick. timeRemaining keeps the last accepted
 * tick, so the continue button can start a fresh timer from that point. When the countdown ends,
 * or the right arrow is pressed, it may whistle and speak the exercise name before opening
 * MainActivity6; the left arrow opens MainActivity5 instead. Subscription flags in a private
 * preference file decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Set up in onCreate and used to queue every spoken cue on this screen: resume, pause and the
     * exercise names.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it also scales milliseconds into the progress value in both onTick
     * methods.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise data shown in the title and passed as extras to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken when the left arrow leads back to the previous exercise; here it is loaded from the
     * same string resource as ejercicioName.
     */
    String ejercicio0Name;

    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, through the arrows or the exit dialog; the continue
     * button clears both this flag and isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a purchase that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productKey) {
        return getPreferenceObject().getBoolean(productKey, false);
    }
    /**
     * commit() writes synchronously before it returns, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String productKey, boolean value) {
        getPreferenceEditObject().putBoolean(productKey, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_34);
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory. If the asset can't
        // be opened, the exception is dropped and the view stays empty while the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these strings.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen. The timer is paused first so it can't expire and
        // switch screens meanwhile; it stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });


        // BANNER BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. When it is stored as true the banner is
        // hidden; otherwise a banner ad is requested.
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


        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 s rather than read from sharedPref; sharedPref is
        // consulted only for the pito and voz toggles.
        String dur = "60";
        duration = Integer.parseInt(dur);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees reverses the direction in which it drains as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, which int arithmetic holds before it is widened to long.
        final long durationMillis = duration * 1000 ;



        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only the constructor is called here. The countdown stays paused after the info
                // dialog closes until the continue button is pressed.
                DialogInfoClase9Entreno8 dialogoReglas = new DialogInfoClase9Entreno8(Pause_6.this);

            }
        });
        //TIEMPO CONTADOR PAUSA
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            // Each tick shows whole seconds left and a progress value. For example, l = 30000
            // gives the text 30 and progress 30000 / (60 * 10) = 50, while l = 60000 gives 100.
            // Once either flag is set, the timer cancels itself instead, leaving timeRemaining at
            // the last shown value.
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));

                    int progressValue = (int) (l / (duration * 10L));
                    progressBar.setProgress(progressValue);
                    timeRemaining = l;

                    }else{
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // pito and voz both default to true, so the whistle and the spoken name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    //PITO

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicioName;
                    ttsManager.initQueue(textoHablado);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so pressing back from the next exercise doesn't
                // land on this rest screen.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused while the exit dialog is open. Neither of the dialog's
                // dismiss buttons restarts it.
                new DialogCerrarRutina(Pause_6.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
  /////BUTTON SHARE//////////////////////////////////////////////////////////////////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing before the share chooser opens keeps the countdown from expiring and
                // launching MainActivity6 behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken resume cue follows the same voz toggle as the other announcements.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started from the remaining time because the old one has already
                // cancelled itself on its first paused tick.
                long durationMillis = timeRemaining;
                // Cancelling here matters when continue is pressed while the countdown is still
                // running. Otherwise two timers would update the same views and both would open
                // MainActivity6.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; only its starting length differs.
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));

                            int progressValue = (int) (l / (duration * 10L));
                            progressBar.setProgress(progressValue);
                            timeRemaining = l;

                        }else{
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        {
                            //TTS

                            if (sharedPref.getBoolean("pito", true)) {
                                //PITO

                                SoundPool.playWhistle(getApplicationContext());

                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String textoHablado = ejercicioName;
                                ttsManager.initQueue(textoHablado);
                            }
                        }

                        // Same hand-off as the first timer: reset the bar, open the next exercise
                        // without animation and clear the affinity stack.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it and cancels itself on
                // its next tick.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the countdown, so onFinish can't open MainActivity6 after this
                // screen has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicio0Name;
                    ttsManager.initQueue(textoHablado);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's finish, the arrows close only this activity.
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textoHablado = ejercicioName;
                    ttsManager.initQueue(textoHablado);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The result of isLoaded() on the next line is not
        // used.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        // Each time the interstitial is closed, a fresh one is requested, so the next exit can
        // show an ad.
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

        // onStart also runs on first launch; resumeOnStart is false then, so only the GIF
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button in code restarts the timer from timeRemaining and
            // speaks the resume cue, exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. A countdown the user had
        // already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key opens the exit confirmation instead of leaving, and it pauses the
        // countdown.
        new DialogCerrarRutina(Pause_6.this) ;
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit-confirmation dialog entirely inside its constructor. Callers pause
     * the timer beforehand; the dialog's close and continue buttons only dismiss it, and the user
     * must then press the screen's continue button to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir0 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar0 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine returns to the training's class screen. The interstitial
                    // is shown only when the monthly subscription flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown on its next tick; the dialog is then dismissed and this
                    // activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Every interstitial request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request. The listener only forwards to the base
     * AdListener callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest0 = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest0);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is told about the activity's resume, pause and destroy, so it can pause,
        // restart and release its ad work along with the screen.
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
