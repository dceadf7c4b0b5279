/*
 * Runs one timed exercise step: it shows an exercise name and an animated GIF from assets, counts
 * down 35 seconds on a text view and a progress bar, then opens P15. Pause, continue, the info
 * screens, the close dialog and the lifecycle callbacks coordinate through the shared isPaused,
 * isCanceled and timeRemaining fields. A running timer cancels itself on its next tick once either
 * flag is set, and continue starts a fresh timer from timeRemaining. The left and right buttons
 * jump to P9 or P15, with optional spoken cues. A bottom banner and an interstitial ad are loaded
 * unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Constantes utilizadas para el preferencias compartidas y dispositivo de identificación.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences, separate from PREF_FILE; the voz key gates the text-to-speech cues and
     * pito gates the whistle, both defaulting to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    //declaring interstitial banner(full screen advertisement)
    private InterstitialAd mInterstitialAd;

    //declaring view at bottom
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Step length in seconds; multiplied by 1000 for the timer length and by 10 for the progress
     * divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share and close actions; the next timer tick sees it and cancels the
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step, so no later tick can update the screen or keep the timer running.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while neither flag is set, so a restart resumes from the last
     * recorded tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was running, so that onStart resumes it; left false when the
     * user had already paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the subscription flags stored here.
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId){
        // Returns false for an item that was never saved, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean val){
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken when moving forward by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown from its constructor; the timer stays paused after it closes
                // until continue is pressed.
                new DialogInfoClases6Nivel1Entreno23(M9.this);
            }
        });

        // Fixed content for this step: text from resources, a GIF file name in assets, and a video
        // id handed to the detail screen.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext =  getResources().getString(R.string.z99);


        ejer11  = (ImageView)  findViewById(R.id.ejer11);
        // These exercise icons are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12  = (ImageView)  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13  = (ImageView)  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14  = (ImageView)  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15  = (ImageView)  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView name = (TextView)  findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory because GifImageView takes a byte array; on
            // IOException the step runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView tool = (ImageView) findViewById(R.id.ejer9);
        tool.setImageResource(R.drawable.ic_tool_8);

        // Final locals carry the values into the click listener below.
        final String titu;
        titu = ejercicioName;

        final String des;
        des = ejercicioDesc;

        final String gif;
        gif = ejercicioGif;

        final String video;
        video = ejercicioVideo;

        LinearLayout click = (LinearLayout)findViewById(R.id.info);

        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF name and video id as
                // string extras.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });

        //initializing shared preference object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35, so the countdown lasts 35,000 ms.
        duration = Integer.parseInt("35");

        //finding banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // check subscribe package
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Reached only when the monthly flag is true; the nested checks on the other flags set
            // the same GONE, so the monthly flag alone decides whether the banner loads.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //load bottom banner
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resumes by cancelling the earlier timer and starting a fresh one from the saved
                // remaining time.
                if (countDownTimer != null) {
                    // Cancelling first keeps an earlier timer from still reaching onFinish
                    // alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to 100 at the start: with duration 35 the
                            // divisor is 350, so 17,500 ms left gives progress 50 and the text
                            // shows 17.
                            int progress = (int) (millisUntilFinished/ (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing works by letting the timer cancel itself here; timeRemaining
                            // keeps the last running value.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {


                    String txt = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue; ttsManager is created later in onCreate, before any
                    // click can arrive.
                    ttsManager.initQueue(txt);

                }

            }
        });

        ImageView pausa = (ImageView)  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the GIF and sets the flag; the timer stops on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {


                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);

                }

                isPaused = true;
            }
        });


        final ImageView left = (ImageView)  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick, so it cannot call
                // onCountdownFinish after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {


                    String txt = getResources().getString(R.string.pausa);
                    String joined = txt + ejercicioName;

                    ttsManager.initQueue(joined);

                }

                // No animation between steps, and finish removes this step from the back stack.
                Intent back = new Intent(M9.this, P9.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView risghts = (ImageView)  findViewById(R.id.right);
        risghts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same stop as the left button, but moves forward to P15 and announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {


                    String txt = getResources().getString(R.string.pausa);
                    String joined = txt + ejercicioNext;

                    ttsManager.initQueue(joined);

                }

                Intent next = new Intent(M9.this, P15.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }

        });



        final ImageView buttonClose = (ImageView)  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; pausing here holds the countdown
                // while it is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView)  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser to share a plain-text store link.
                Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties toward the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised before any cue is queued by the listeners or by onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // time count down for progress bar and text
        long timer = (duration * 1000);

        // Initial countdown of duration * 1000 ms started as soon as the screen is created; its
        // tick logic matches the one in the continue listener.
        countDownTimer = new CountDownTimer(timer,100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/ (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //initializing interstitial banner
        mInterstitialAd =  new InterstitialAd(getApplicationContext());
        // Built on the application context; closing a shown ad triggers loading the next one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                //reloading interstitial ad
                requestNewInterstitial();
            }
        });
        //load initial interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener, so the timer restarts from timeRemaining and
            // the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is remembered for resuming; a paused or cancelled
        // step stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because no more ticks arrive to see the flag while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving; the countdown is paused meanwhile.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave it at a small non-zero value.
        progressBar.setProgress(0);

        // Whistle and spoken next-exercise cue are each gated by their own preference, both on by
        // default.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {


            String txt = getResources().getString(R.string.pausa);
            String joined = txt + ejercicioNext;

            ttsManager.initQueue(joined);

        }

        // Moves on to P15 the same way as the right button.
        Intent next = new Intent(M9.this, P15.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        //loading bottom banner

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the bottom banner with the test-device request; the listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded to the activity lifecycle so it resumes, pauses and is destroyed
        // with this screen.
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

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the interstitial ad without showing it; showing happens only from the close
        // dialog.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Close confirmation dialog built and shown entirely in its constructor, so callers just
     * create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close icon; none of
            // these resume the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the Clase6Nivel1Entreno23 screen before this one finishes.
                    Intent activity = new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(activity);

                    // show the interstitial unless subscribed
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Reached only when the monthly flag is false, in which case the
                        // interstitial is shown.
                        mInterstitialAd.show();
                    }

                    // Marks the step as left so a still-scheduled tick cancels the timer instead
                    // of calling onCountdownFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
