/*
 * Runs one timed exercise screen. It shows a fixed exercise's title, GIF and icons, counts down 35
 * seconds with a text readout and a progress bar, then plays a whistle and a voice cue and hands
 * over to the pause screen. Every timer tick reads the shared isPaused and isCanceled flags and
 * saves timeRemaining. Pause-type buttons only set those flags, and the play button starts a new
 * timer from the saved time. onStop and onStart use resumeOnStart to pause and resume around the
 * screen going to the background. Banner and interstitial ads are shown only when the monthly
 * subscription flag stored in preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Subscription flags live in this named preferences file, while the voice and whistle settings
     * are read from the default preferences in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Set once in onCreate from string resources and literals. ejercicioNext is appended to the
     * spoken cue before the pause screen opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is used both to build the first timer's length and as the
     * divisor for the progress percentage.
     */
    private int duration;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are checked on every tick, and if either is true that tick cancels
     * its own timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by each running tick. It starts at 0 and is the start value for
     * every timer the play button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just those sessions.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    // get prefernce
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subId) {
        // An id that was never saved reads as false, which means not subscribed.
        boolean booleanVal = getPreferenceObject().getBoolean(subId, false);
        return booleanVal;
    }

    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear pantalla para que no la puedan rotar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must contain every view id looked up below, or the listener setup calls fail
        // on a null view.
        setContentView(R.layout.activity_clase_ejercicio_superset);

        String ejName = getResources().getString(R.string.man_m2_2);
        ejercicioName = ejName;

        String ejDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioDesc = ejDesc;


        String ejGif = "man_m2_2.gif";
        ejercicioGif = ejGif;

        String ejVideo = "Vy5iwRwEq6g";
        ejercicioVideo = ejVideo;


        String ejNext = getResources().getString(R.string.barra_m2_8);
        ejercicioNext = ejNext;

        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_02);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mBtnInfo = (LinearLayout) findViewById(R.id.info);
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener gif
                gifImageView.stopAnimation();
                // Detener cronómetro
                isPaused = true;
                // Opening details only pauses the timer. The user has to press play to continue
                // from timeRemaining.
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /*
         * retrieving data from settings
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener gif
                gifImageView.stopAnimation();
                // Detener cronómetro
                isPaused = true;
                // The dialog instance is not kept; the listener only pauses the GIF and the timer
                // before creating it.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(MainActivity1.this);

            }
        });

        // Set up the bottom banner ad unless subscribed.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If the monthly flag is false, the banner loads. If it is true, the banner is hidden
        // whatever the biyearly and yearly flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        }
        else{
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remaining time with 100 ms ticks. The tick and
                // finish logic matches the first timer created in onCreate.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress percent is millis divided by duration times 10: for
                            // example, 17500 ms with duration 35 gives 17500 / 350 = 50, and the
                            // text shows 17500 / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // A tick that sees either flag stops this timer, so pausing takes
                            // effect within one 100 ms interval.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                /*
                 * announces the resume by voice
                 */
                if (sharedPref.getBoolean("voz", true)) {
                    String getweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getweiter);
                }

            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String insPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(insPausa);
                }
                // The timer is not cancelled here. It stops on its next tick when it reads this
                // flag.
                isPaused = true;
            }
        });


        ImageView buttonStop = (ImageView) findViewById(R.id.left);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The stop button opens the exit confirmation and also sets isCanceled. Choosing
                // continue only dismisses the dialog, so play is needed to restart the countdown.
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView btntimeskip = (ImageView) findViewById(R.id.right);
        btntimeskip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the timer through the flags and opens the pause screen. Unlike
                // onCountdownFinish, this activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // plays pause
                    String prepareText = getResources().getString(R.string.pausa);
                    // ejercicio iniciar rutina
                    String prepareTextNext = ejercicioNext;
                    ttsManager.initQueue(prepareText + prepareTextNext);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sets only isPaused and leaves the choice to the exit dialog.
                MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system share chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as progress drops
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts; the listeners above use it only when clicked,
        // which is after onCreate.
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        ttsManager.init(this);
        /*
         * initialises countdowntimer & sets timer to the exercise duration
         */
        long durationMillis = duration * 1000;
        // The first countdown starts as soon as the screen is created, before onStart runs.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start(); // Inicia el CountDownTimer

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after every close keeps a fresh ad ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });
        // Load the first interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a play click, so it reuses the new-timer logic and the spoken
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; a user-paused or
        // cancelled one stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { //boton fisico back
        
        // The back key opens the exit confirmation instead of leaving directly, and pauses the
        // timer meanwhile.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {


        // Clears the bar because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" setting has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // plays pause
            String prepareText = getResources().getString(R.string.pausa);
            // ejercicio iniciar rutina
            String prepareTextNext = ejercicioNext;

            // The spoken text is the pause phrase followed directly by the next exercise's name.
            ttsManager.initQueue(prepareText + prepareTextNext);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing means the pause screen replaces this one rather than stacking on top of it.
        finish(); // Finaliza esta actividad
    }


    /**
     * Builds and shows the exit confirmation from its constructor and keeps no state of its own.
     * Its buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed with back or an outside tap, which
            // leaves the timer paused.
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
                    // Leaving opens the workout list, shows the interstitial to users without the
                    // monthly flag, marks the run cancelled and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno2.class);
                    startActivity(intent);
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    }
                    else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // isCanceled makes any timer still running cancel itself on its next tick.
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

    /*
     * builds an ad request with testing configuration
     * loads it into the bottom banner
     */
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device with the ads library before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so these lifecycle calls reach a
        // hidden banner too.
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

    /**
     * Called once at creation and again after each interstitial close, always with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
