/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title, a looping
 * GIF read from the app assets, and a 35-second countdown with a numeric label and a progress bar,
 * with optional text-to-speech and whistle cues. Pausing works through two shared flags: each
 * pausing tap sets isPaused or isCanceled, the next timer tick sees the flag and calls cancel(),
 * and timeRemaining keeps the last ticked value so the continue button can build a fresh timer
 * from it. Leaving goes either to a pause screen or, through a confirmation dialog, back to the
 * routine screen. Subscription flags in a private preferences file decide whether the bottom
 * banner and the interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    /**
     * Test-device identifier added to every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the initial timer length and
     * scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Both flags are read by every onTick. isPaused is set by each button or dialog that halts the
     * exercise and is cleared only by the continue button. isCanceled is also set when the screen
     * is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0, and the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches. Each is
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this file, not in the default
     * preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A SKU that was never saved reads as false, which makes the banner and interstitial appear.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSku, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean subscribed) {
        getPreferenceEditObject().putBoolean(itemSku, subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Descripción y gif de ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        // Asset file name, read below and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        // ENTRENAMIENTO MENSAJE
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view as bytes. If the file
            // cannot be opened or read, the exception is swallowed and the view shows no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown like the pause button, but without speech, then opens the
                // detail screen with the texts, asset name and video string as extras. onStart
                // restarts the GIF on return, but the countdown stays paused until the continue
                // button is pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true; // paused
                Intent i = new Intent( MainActivity27.this, DetailActCls.class);
                i.putExtra("titulo",ejercicioName);
                i.putExtra("desc",ejercicioDesc);
                i.putExtra("gif",ejercicioGif);
                i.putExtra("video",ejercicioVideo);
                startActivity(i);
            }
        });

        // EJERCICIO IMAGEN

        ImageView ejer20 = (ImageView) findViewById(R.id.ejer27);
        ejer20.setImageResource(R.drawable.ic_tool_8);

        // DURATION DE INTERVALOS

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String nseries = "35";
        // The fixed string becomes 35 seconds, so the initial timer below runs for 35 * 1000 =
        // 35000 ms.
        duration = Integer.parseInt(nseries);


        // INFORMACION CLASES
        ImageView buttonClasesInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonClasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // paused
                // Pauses and shows the giant-set info dialog; the created object is not kept.
                DialogInfoGiantSet infosets = new DialogInfoGiantSet(MainActivity27.this);

            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner. If it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, because every nested branch does the same. If it is
        // false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // user has the monthly subscription.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // user has the biyearly subscription.
                mBottomBanner.setVisibility(View.GONE);


                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // user has the yearly subscription.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // user with no monthly subscription sees the banner.
        else {
            setUpBottomBanner();
        }



        // IMAGEVIEW CONTINUAR
        ImageView start = (ImageView)findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // START
                gifImageView.startAnimation();
                // Clears both flags and replaces any existing timer with a new one of
                // timeRemaining ms, so a resumed countdown continues from the last ticked value.
                // Its callbacks repeat those of the initial timer built at the end of onCreate.
                isPaused = false;
                isCanceled = false;
                long mSetTimerTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mSetTimerTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            // Integer division truncates, so 34999 ms shows as 34.
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            // Progress is counted in hundredths of the full duration: 35000 / (35
                            // * 10) = 100 at the start, 17500 / 350 = 50 halfway, and 0 at the
                            // end.
                            Integer i = (int)((millisUntilFinished)/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A tick that arrives while paused or cancelled calls cancel() without
                            // touching the label, the bar or timeRemaining.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // VOICE START
                if(sharedPref.getBoolean("voz", true)){
                    Resources resVoice = getResources();
                    String snNext = resVoice.getString(R.string.sn_weiter);
                    // Spoken through the TTSManager created near the end of onCreate.
                    ttsManager.initQueue(snNext);
                }

            }
        });

        // IMAGEVIEW STOP
        ImageView stop = (ImageView)findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused; the running timer sees the flag on its next tick and
                // cancels. The spoken pause cue depends on the "voz" preference.
                gifImageView.stopAnimation();
                // VOZ PAUSA
                if(sharedPref.getBoolean("voz", true)){
                    Resources resVoice = getResources();
                    String snPause = resVoice.getString(R.string.sn_pause);
                    ttsManager.initQueue(snPause);
                }
                // STOP
                isPaused = true; // paused

            }
        });

        ImageView izquierda = (ImageView)findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP
                isPaused = true; // paused
                // Sets both flags so the running timer cancels on its next tick. It then speaks
                // the pause word followed by the exercise name and replaces this screen with
                // Pause_27, with no transition animation.
                isCanceled = true; // counter end prevention
                // VOZ
                if(sharedPref.getBoolean("voz", true)){
                    Resources resVoice = getResources();
                    String stop = resVoice.getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(stop + ejercicioName2);
                }
                Intent i = new Intent( MainActivity27.this, Pause_27.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // DERECHA
        ImageView derecha = (ImageView)findViewById(R.id.right);
        // This screen offers no forward navigation; the right arrow is hidden.
        derecha.setVisibility(View.GONE);

        // CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it immediately, and the countdown is paused while
                // it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                isPaused = true; // paused

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; // paused

                // Shares a fixed plain-text link through the system chooser after pausing the
                // countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));



            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains toward the opposite end as progress
        // falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);

        // ttsManager, progressBar and textView are all assigned before the timer starts, because
        // onTick and onCountdownFinish use them. Click handlers read ttsManager only after
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity27.this);
        long mSetTimerTime = duration * 1000; // millis
        // Initial countdown of duration * 1000 = 35000 ms with 100 ms ticks. Each unpaused tick
        // refreshes the label and the bar and stores timeRemaining.
        countDownTimer = new CountDownTimer(mSetTimerTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    Integer i = (int)((millisUntilFinished)/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();


        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so one can be loading before
        // the exit dialog is confirmed again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });
        // First interstitial request, made when the screen opens.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible, and onStop halts it. The countdown
        // flags are not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave directly; it opens the close dialog and pauses like the close
        // button.
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Final state: the bar at 0, the end string in the label and the GIF stopped. Then the whistle
     * plays and the end string is spoken, each only when its preference is on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Pito
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());

        }
        // Finalizar ejercicio
        if(sharedPref.getBoolean("voz", true)){
            Resources resVoice = getResources();
            String startString = resVoice.getString(R.string.end);
            ttsManager.initQueue(startString);

        }


    }


    /* INTERSTITIAL
       LOAD
      */
    private void requestNewInterstitial() {
        // Every interstitial request is built with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /** Bottom banner */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it is paused here, resumed in onResume
            // and destroyed in onDestroy. Each call is skipped if the view is null.
            mBottomBanner.pause();
        }
    }
    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the initial one or the last one built by the
        // continue button.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /** CUADRO DE DIALOGO CERRAR RUTINA
     ****************************************************************************************************/

    private class DialogCerrarRutina {

        ImageView mbuttoncerrar;
        Button mbuttonsalir;
        Button mbuttoncontinuar;
        private DialogCerrarRutina(Context mContext){

            // Builds a titleless, cancelable dialog with a transparent background, so only the
            // layout's own shape appears.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            mbuttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            mbuttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            mbuttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown resumes only through the continue button on the screen.
            mbuttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mbuttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // below.
                    Intent goHome = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class);
                    startActivity(goHome);


                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when that flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // user has the monthly subscription.

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            // user has the biyearly subscription.

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // user has the yearly subscription.

                            }
                        }
                    }
                    // user with no monthly subscription sees the interstitial.
                    else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish(), so a tick that still arrives calls
                    // cancel() instead of updating views that are going away.
                    isCanceled = true; // counter end prevention
                    dialog.dismiss();
                    finish();
                }
            });
            mbuttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
