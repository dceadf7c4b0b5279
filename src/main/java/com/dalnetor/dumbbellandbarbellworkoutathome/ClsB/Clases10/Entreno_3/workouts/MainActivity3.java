/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from the app assets, counts down 35 seconds with a seconds readout and a progress bar, and then
 * moves on to the next rest screen with an optional whistle and spoken cue. Two shared flags,
 * isPaused and isCanceled, steer the countdown: every tick checks them and the timer cancels
 * itself once either is set. timeRemaining keeps the last running tick so Continue can restart
 * from there. Stopping the screen pauses a running countdown and onStart resumes it, while the
 * info, share and close actions leave it stopped until Continue is pressed. Banner and
 * interstitial ads are used only when none of the three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created in onCreate after the listeners are wired; click handlers use it only when clicked,
     * which happens after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the countdown; the running timer sees it on its next tick, up
     * to 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left for good; like isPaused it stops the timer, and onStop
     * does not schedule a resume while it is set.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left, written only on ticks that run, so it holds the value from just before a
     * pause; Continue builds its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with a default of true.
     */
    private SharedPreferences sharedPref;
    private TextView textView;



    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    private GifImageView gifImageView;

    /**
     * Separate preference file holding the subscription flags, opened with mode 0 (private to the
     * app).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit() writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }




    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so it must not
     * be 0.
     */
    private int duration ;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The current exercise's texts come from string resources; ejercicioNext names the
        // exercise after it and is used in the spoken cue when moving forward.
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o" ;

        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView icon = (ImageView)findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_16);

        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory as bytes before the view can animate it.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise simply shows no animation
        }

        // Final copies let the anonymous listener below capture the values handed to the detail
        // screen.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView iconA = (ImageView)findViewById(R.id.ejer3);
        iconA.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only pauses; nothing restarts the countdown on return from the detail screen
                // until Continue is pressed.
                isPaused=true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);

                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, giving a 35 000 ms countdown below.
        duration = Integer.parseInt("35");

        ImageView infogif = (ImageView)findViewById(R.id.buttonInfoClases);
        infogif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The three subscription flags are checked in turn; any one of them being true hides the
        // banner, and only when all are false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            // Do nothing
        }else if(getSubscribeItemValueFromPref((SubsActivity.biyearlyId))){
            mBottomBanner.setVisibility(View.GONE);
            // Do nothing
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            // Do nothing
        } else {
            setUpBottomBanner();
        }

        ImageView Continuar = (ImageView)findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue restarts the animation, clears both flags and replaces any previous
                // timer, so only one timer ticks at a time.
                gifImageView.startAnimation();

                isPaused=false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration, so a pause
                // at 12 400 ms resumes from 12 400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left to a 0–100 value: with duration 35, 35 000 /
                            // 350 = 100 at the start and 17 500 / 350 = 50 halfway.
                            int progressDegrees = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressDegrees);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are on unless the "voz" preference has been turned off.
                if (sharedPref.getBoolean("voz", true)) {


                    String textoHablado = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textoHablado);

                }
            }
        });

        ImageView Pausa = (ImageView)findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String textoHablado = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textoHablado );
                }

                isPaused=true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the timer of this finishing screen stops on
                // its next tick.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);

                    String pausaName = ejercicioName;

                    // Going back announces the current exercise's name after the spoken pause
                    // prefix, and going forward (below) announces ejercicioNext.
                    ttsManager.initQueue(pausa + pausaName);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // A zero transition makes the switch to the rest screen look immediate.
                overridePendingTransition(0, 0);

                finish();
            }
        });



        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);

                    String pausaName = ejercicioNext;

                    ttsManager.initQueue(pausa + pausaName);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog shows it at once; the countdown stays paused while it is
                // open.
                new DialogCerrarRutina(MainActivity3.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Sharing pauses the countdown, and because isPaused is already set when the
                // screen stops, it does not resume on return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotate the progress bar
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech and the views above are set up before the first timer starts, because onTick and
        // onFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First run of the countdown: 35 000 ms with a tick every 100 ms, so the readout starts at
        // 34 because 34 900 / 1000 truncates to 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressDegrees = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressDegrees);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded up front so it can be shown when the user leaves the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial once this one is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again. After returning from
        // the info screens the countdown stays stopped until Continue is pressed; one paused by
        // onStop resumes.
        gifImageView.startAnimation();
        // Clicking Continue reuses its full resume path: it restarts the timer from timeRemaining
        // and plays the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one that is already
        // paused or canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks at once rather than waiting for the next tick to see the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; leaving the screen goes through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Reached only when a timer runs to zero without being paused or canceled, because those
     * timers cancel themselves in onTick.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);

            String pausaName = ejercicioNext;

            ttsManager.initQueue(pausa + pausaName);
        }

        // The end of the exercise always leads to Pause_4, the same screen as the forward button.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * The banner's lifecycle follows the activity's: resume, pause and destroy are forwarded to it
     * when it exists.
     */
    @Override
    public void onResume() {
        // Resume ads.
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause ads.
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy ads.
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


    /**
     * Used for the first load and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine; creating an instance builds and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView)dialog.findViewById( R.id.buttonCerrar );

            Button buttonSalir = (Button)dialog.findViewById( R.id.buttonSalir );

            Button buttonContinuar = (Button)dialog.findViewById( R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until Continue on the screen is pressed.
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Exit returns to the routine's activity and shows the interstitial only when
                    // no subscription flag is set.
                    MainActivity3.this.startActivity(new Intent(MainActivity3.this.getApplicationContext(), Clase10ActivityEntreno3.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Do nothing
                    }else if(getSubscribeItemValueFromPref((SubsActivity.biyearlyId))){
                        // Do nothing
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // Do nothing
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the paused timer for good before the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }
}
