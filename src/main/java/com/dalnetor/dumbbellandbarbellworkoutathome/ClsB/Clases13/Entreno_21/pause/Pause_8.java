/*
 * Runs a 60-second rest countdown that previews the upcoming exercise's title and looping GIF,
 * then opens MainActivity8 when time runs out. onCreate wires everything together: a timer whose
 * ticks update a seconds label and progress bar and store timeRemaining, and buttons that stop
 * that timer by setting isPaused or isCanceled. The continue button, also triggered from onStart,
 * builds a new timer from timeRemaining, while onStop pauses a running timer and marks it to
 * resume. The left and right buttons jump to MainActivity7 or MainActivity8, and a close dialog
 * leaves for Clase13ActivityEntreno21. A stored monthly subscription flag decides whether the
 * banner is requested and the interstitial shown on exit, and the "pito" and "voz" settings gate
 * the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, used both to build the timer's total milliseconds and as the divisor
     * that turns remaining milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Every tick of either timer checks this flag and cancels its own timer when it is set, so
     * setting it alone freezes the countdown at the last tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not schedule a resume; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button starts its new timer from
     * this value, so it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when going back with the left button; here it is read from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;



    /**
     * Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKeyName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKeyName, false);
    }

    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemKeyName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKeyName, value).commit();
    }
    /**
     * Passed to each AdRequest builder so the Mobile Ads SDK serves test ads to the matching
     * device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, GIF asset and video id set here are passed unchanged to the
        // detail screen, and the name is also used for speech.
        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        // title
        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        // gif
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            // The GIF is read whole into a byte array because GifImageView takes bytes; if the
            // asset can't be opened or read, the view is left without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ImageView imageView8 = (ImageView) findViewById(R.id.ejer8);
        imageView8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red resource colour while keeping its shape.
        imageView8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies, because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen sets isPaused before leaving, so onStop finds the
                // timer paused and does not mark it for automatic resume; the user must tap
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        // When the monthly subscription flag is stored, the banner is hidden; when it is missing,
        // setUpBottomBanner requests an ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // The whistle and voice settings come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds of rest.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and empty from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);
        // For example, 60 * 1000 = 60000 ms.
        long totalTimeCountInMiliSeconds = duration * 1000;

        //DIALOG INFO
        ImageView buttonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The info dialog pauses the timer like the pause button does; closing it restarts
                // nothing, so continue must be tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(Pause_8.this);
            }
        });

        // Ticks every 100 ms across the full 60000 ms.
        countDownTimer = new CountDownTimer(totalTimeCountInMiliSeconds, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // A tick that finds either flag set cancels the timer from inside its own
                // callback, and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction: 45678 ms shows "45".
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Dividing by duration * 10 = 600 maps 60000 ms to 100 and 30000 ms to 50, so
                    // progress falls from 100 towards 0 as time runs out.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true, so the whistle and voice play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens MainActivity8 with no transition animation, then finishAffinity closes
                // this activity together with the activities below it in the task that share its
                // affinity.
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                Pause_8.this.finishAffinity();
            }
        }.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it, so no reference needs to be kept; the timer is
                // paused here and stays paused unless the screen is left.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser; the timer
                // stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume with the spoken continue cue before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick, not from the full duration: paused at 42300
                // ms, it starts a new 42300 ms countdown.
                long totalTimeCountInMiliSeconds = timeRemaining;
                // Cancels the previous timer so it does not keep running and writing timeRemaining
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeCountInMiliSeconds, 100) {
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Same seconds and progress math as the first timer, so both paths
                            // show identical values.
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }
                    // This finish handler plays the whistle and speaks the name as the "pito" and
                    // "voz" settings say, like the first timer's handler.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Ends exactly like the first timer: opens MainActivity8 and clears this
                        // activity and those below it that share its affinity.
                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });


        ImageView imageViewButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageViewButtonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and, on the next tick, the timer; the time left stays in
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume as
                // this screen closes; finish closes only this activity, unlike the finishAffinity
                // used when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to MainActivity7 with no transition animation.
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity8, speaking the
                // same name the finished countdown would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //======================================================================================================================================================================================================================================================================================================
        //INTERSTIAL AD//CONFIGURACION

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built once and reused; its listener requests a fresh ad each time a
        // shown ad is closed, so one can load before the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //======================================================================================================================================================================================================================================================================================================
        //Request InterstitialAd
        requestNewInterstitial();

    }


    //======================================================================================================================================================================================================================================================================================================
    //START
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();

        // True only when onStop interrupted a running timer; clicking continue in code reuses its
        // restart logic, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    //======================================================================================================================================================================================================================================================================================================
    //STOP

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resume; a timer the user paused stays paused
        // when the app returns, and cancelling stops ticks while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //======================================================================================================================================================================================================================================================================================================
    //BACKPRESS
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the timer.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //======================================================================================================================================================================================================================================================================================================
    //DIALOG CLOSE ROUTINE
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent window background, so only the layout's
         * own shape shows; it is cancelable, so back or a tap outside also dismisses it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the dialog's continue button only dismiss it; the timer stays
            // paused until the screen's continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine's screen, shows the interstitial unless the
                    // monthly flag is stored, marks the screen canceled and finishes it.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
    //======================================================================================================================================================================================================================================================================================================
    //REQUEST INTERSTITIALAD
    private void requestNewInterstitial() {
        // Loading runs in the background; the listener set in onCreate calls this method again
        // after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    //======================================================================================================================================================================================================================================================================================================
    //CONFIGURACION Y REQUES AD BANNERBOTTOM
    private void setUpBottomBanner() {

        // Builds the same test-device request as the interstitial; the listener's handlers do
        // nothing.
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

    //======================================================================================================================================================================================================================================================================================================
    //ADS
    //======================================================================================================================================================================================================================================================================================================
    //RESUME
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it can resume ad refresh; the null
        // check guards against a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //======================================================================================================================================================================================================================================================================================================
    //PAUSE
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's refresh while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //======================================================================================================================================================================================================================================================================================================
    //Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





}
