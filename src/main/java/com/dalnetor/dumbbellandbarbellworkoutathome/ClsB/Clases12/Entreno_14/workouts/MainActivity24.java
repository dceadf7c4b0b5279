/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, then counts down 35 seconds with a reversed progress bar and a seconds label. Pausing
 * only raises flags; the running timer cancels itself on its next tick and leaves the remaining
 * milliseconds in timeRemaining. The resume button builds a new timer from that value. Voice
 * prompts and an end whistle depend on default-preference switches. Banner and interstitial ads
 * load only when the stored monthly subscription flag is false, and back, close and left
 * navigation go through an exit dialog or the pause screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preference file (mode 0) that holds the subscription flags; it is
     * separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both flags are read by every timer tick, and either being true makes the next tick cancel
     * the timer, so setting them is how every handler here stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it also sets the progress divisor, so changing it
     * rescales the bar.
     */
    private int duration ;
    /**
     * Last remaining time in milliseconds recorded by a running tick; it starts at 0 and becomes
     * the length of the timer that resume creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
     * of which default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Each call opens the subscription file fresh, so no preference handle is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor each time; callers must commit on the same object they wrote to.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String fileName)
    {
        return getPreferenceObject().getBoolean(fileName, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String fileName, boolean value)
    {
        getPreferenceEditObject().putBoolean(fileName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation-driven restart cannot create a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo= "pSS4m5o-L2o";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before decoding, and if the asset cannot be opened the
        // view stays static.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the exercise is shown without animation
        }

        // Final local copies are needed so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout l1 = (LinearLayout)findViewById(R.id.info);

        // Opening the details screen pauses the countdown, which stops at its next tick; it
        // continues only after the resume button is pressed on return.
        l1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                isPaused = true;
                Intent i = new Intent(MainActivity24.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        ImageView compo = (ImageView) findViewById(R.id.ejer24);
        compo.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, so the exercise always lasts 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses, because the dialog gives no way to restart the timer.
        buttonInfoClases.setOnClickListener(new View.OnClickListener (){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity24.this );
            }
        });

        //********************* Banner Ad *******************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //initiate monthlySubscribed value from shared preferences.
        boolean isMonthlySubed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether ads appear: when it is false the banner loads, and
        // when it is true the banner is hidden.
        if (isMonthlySubed) {
            mBottomBanner.setVisibility(View.GONE);

            //initiate biyearlySubscribed value from shared preferences.
            boolean isBiyearlySubed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubed) {
                mBottomBanner.setVisibility(View.GONE);

                //initiate yearlySubscribed value from shared preferences.
                boolean isYearlySubed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //*************************************************************

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resume restarts the animation, clears both flags and replaces any existing timer, so two
        // timers never tick at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // reanudar el temporizador desde donde se dejó
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved remaining time, for example 17400 ms left
                // resumes at 17 seconds, still ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The same formula as the first timer: divisor 35*10 = 350, so 35000
                            // ms gives 100 and 17500 ms gives 50, which keeps the bar continuous
                            // across a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausa o cancelar la cuenta regresiva
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click handlers can only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsContinuar);
                }
            }
        });

        ImageView parar = (ImageView)findViewById(R.id.pausa);
        // Pause only sets the flag and speaks, and the label and bar keep the values from the last
        // tick before the cancel.
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Parar
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPausar);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView)findViewById(R.id.left);
        // Left cancels the countdown for good, announces the pause and opens the pause screen
        // without a transition animation. It finishes this screen so returning does not resume a
        // stale timer.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsAtras = getResources().getString(R.string.pausa);
                    String ttsAtras2 = ejercicioName;
                    ttsManager.initQueue(ttsAtras + ttsAtras2);
                }
                Intent i = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView end = (ImageView)findViewById(R.id.right);
        // This screen has no "next" control, so the right arrow is hidden.
        end.setVisibility(View.GONE);

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The dialog instance is not kept; its constructor builds and shows it, and the countdown
        // stays paused behind it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the workout before the chooser covers the screen.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // progresbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress drops
        // toward 0.
        progressBar.setRotation(180f);


        textView = findViewById(R.id.timer);

        // Must be created before the first timer callback can speak at onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms with a tick every 100 ms; the seconds label shows integer
        // division, so 34999 ms displays 34.
        int time = duration*1;

        // progressBar and textView are assigned above, before start, because the first tick writes
        // to them.
        countDownTimer = new CountDownTimer(time * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausa o cancelar la cuenta regresiva
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no prior user action.
        countDownTimer.start();

        //********************************* Interstitial Ad ************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when an ad closes means a later show finds a fresh ad instead of the one
        // already shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        // Loaded up front so the exit dialog can show it without waiting.
        requestNewInterstitial();
        //**************************************************************************************
    }
    @Override
    protected void onStart() {
        super.onStart();
        // GIF playback follows visibility; onStart resumes it even if the workout is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving, so the workout cannot be
        // dropped by accident.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
        // No llamar a super.onBackPressed() para desactivar el botón de retroceso
    }

    /**
     * Called when a timer runs out. It sets the bar to 0 and shows the end text, then whistles and
     * speaks according to the two preference switches.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        // animación de ejercicio gif
        gifImageView.stopAnimation();
        // Sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);
        }
    }
    /**
     * The listed test device receives test ads; other devices get normal requests.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The listener overrides are empty, so a load or close changes nothing here.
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
    public void onResume() {
        super.onResume();

        // Keeps the banner's refresh in step with the activity lifecycle.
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
        // Cancelling here stops ticks that would otherwise write to views of a destroyed screen.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //******************** cuadro para cerrar la rutina *******************************
    private class DialogCerrarRutina {

        /**
         * Builds a title-less dialog with a transparent background. It has three buttons: close,
         * exit and continue.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close icon does,
            // leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout list, shows the interstitial only when the monthly
                    // flag is false, cancels the countdown and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
                    //initiate monthlySubscribed value from shared preferences.
                    boolean isMonthlySubed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubed){
                        //initiate biyearlySubscribed value from shared preferences.
                        boolean isBiyearlySubed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiyearlySubed){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog; the timer stays stopped until the resume button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    //********************************************************************************************
}
