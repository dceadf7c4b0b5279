/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animation loaded
 * from assets, counts down 35 seconds with a progress bar and spoken cues, and then opens the next
 * pause screen. The click handlers, the lifecycle callbacks and both countdown timers share the
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields. Each timer cancels itself on its
 * next tick once either flag is set, and the continue button rebuilds the timer from
 * timeRemaining. The banner is hidden and the quit-time interstitial is skipped when any of the
 * monthly, biyearly or yearly subscription flags stored in preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the private (mode 0) preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a subscription that was never saved counts as not
     * subscribed and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key){
        return getPreferenceObject().getBoolean(pref_key, false);
    }
    public void saveSubscribeItemValueToPref(String pref_key, boolean status){
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(pref_key, status).commit();
    }
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used as the divisor in the progress formula: with 17500 ms
     * left, 17500 / (35 * 10) = 50, and with the full 35000 ms it gives 100.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops ticking while the step can still resume. isCanceled marks the step as left.
     * onStop saves resume state only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicioName = getResources().getString(R.string.barra_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_15);
        ejercicioGif = "barra_m8_15.gif";
        ejercicioVideo = "rQ8Frwc9Yb8";
        // Spoken after the pause prefix when leaving through the next button or when the countdown
        // ends.
        ejercicioNext = getResources().getString(R.string.barra_m8_15);

        ImageView ic_image = (ImageView) findViewById(R.id.image);
        ic_image.setImageResource(R.drawable.clases_b_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=(GifImageView) findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing asset leaves the animation empty while the
        // rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them for the detail screen.
        final String titulo_s = ejercicioName;
        final String desc_s = ejercicioDesc;
        final String gif_s = ejercicioGif;
        final String video_s = ejercicioVideo;

        //Icono Rutina
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        //Detalle del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it sees isPaused on its next tick and cancels
                // itself, which keeps timeRemaining at the last value.
                isPaused = true;
                Intent launchNextActivity;
                launchNextActivity = new Intent(MainActivity13.this, DetailActCls.class);
                launchNextActivity.putExtra("titulo", titulo_s);
                launchNextActivity.putExtra("desc", desc_s);
                launchNextActivity.putExtra("gif", gif_s);
                launchNextActivity.putExtra("video", video_s);
                startActivity(launchNextActivity);

            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Must match the 35 used for the first timer below, or the progress formula would scale
        // the bar wrongly.
        duration = Integer.parseInt("35");


        ImageView buttonInfoRutina = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown inside the constructor, so the instance is not
                // kept.
                DialogInfoWeider dialogInfoRutina = new DialogInfoWeider(MainActivity13.this);
            }
        });

        // Banner and Interstitial AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when none of the three subscription flags is true, checked in
        // the order monthly, biyearly, yearly.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        //Botón Continuar
        ImageView continuar2 = (ImageView) findViewById(R.id.continuar);
        continuar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field and holds milliseconds, not seconds.
                long duration = timeRemaining;
                // Cancels any earlier timer so two timers never tick and write timeRemaining at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same body as the first timer, so pausing and
                // resuming behave alike.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Qualified with MainActivity13.this because the local duration above
                            // shadows the seconds field.
                            int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }


                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String cs1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(cs1);

                }
            }

        });


        //Botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String cs1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cs1);

                }
                // The pause relies on the timer cancelling itself on its next tick, leaving
                // timeRemaining frozen for the continue button.
                isPaused = true;
            }
        });


        //Back Button
        ImageView leftBt = (ImageView) findViewById(R.id.left);
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish() so the timer stops and onStop does not arm
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cs1 = getResources().getString(R.string.pausa);
                    String cs2 = ejercicioName;

                    ttsManager.initQueue(cs1 + cs2);

                }
                // Goes back to the pause screen before this exercise. The next button and the end
                // of the countdown go to Pause_14 instead.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Suppresses the transition animation between exercise and pause screens.
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });

        //Next Button
        ImageView rightBt = (ImageView) findViewById(R.id.right);
        rightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cs1 = getResources().getString(R.string.pausa);
                    String cs2 = ejercicioNext;

                    ttsManager.initQueue(cs1 + cs2);

                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                MainActivity13.this.overridePendingTransition(0, 0);
                MainActivity13.this.finish();

            }
        });


        //Botón cerrar Rutina en curso
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);

        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog with either stay button leaves the countdown paused until the
                // continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }


        });


        //Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so onFinish and the spoken
        // cues find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds in milliseconds, which equals the duration field times 1000.
        final long duration = Integer.parseInt("35") * 1000;

        // The first countdown starts right away in onCreate, with no user action.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so that a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, done up front so an ad can be ready when the user quits through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the animation every time the screen becomes visible, even if the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that is still running is saved; a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, since ticks may not come while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * A close-routine confirmation whose constructor builds, wires and shows the dialog in a
     * single step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT))); //Quitar fondo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Botón cerrar popup
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            //Link salir popup
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the level's routine menu before this activity finishes.
                    startActivity(new Intent(MainActivity13.this.getApplicationContext(), Clase5ActivityNivel_1.class));
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isMonthlySubscribed){
                    }else{
                        boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isBiyearlySubscribed) {
                        }else{
                            boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(isYearlySubscribed) {
                            }else{
                                // The interstitial is shown only when none of the three
                                // subscription flags is true.
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Set before finish() so onStop treats the step as left and does not arm a
                    // resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //Link continuar popup
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // The back key opens the confirmation dialog instead of leaving, and pauses the countdown
        // while it shows.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of either timer. It plays the whistle and speaks the next cue only when
     * the "pito" and "voz" preferences allow it (both default to true), then moves to the next
     * pause screen.
     */
    private void onCountdownFinish(){
        // Empties the bar when the countdown ends.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String cs1 = getResources().getString(R.string.pausa);
            String cs2 = ejercicioNext;
            ttsManager.initQueue(cs1 + cs2);

        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        MainActivity13.this.overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }



    /**
     * Used only for non-subscribers. The request tags DEVICE_ID as a test device, and both
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The null check guards against a banner that was never assigned. The banner is paused and
        // resumed with the activity even when hidden.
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
            // Releases the banner with the activity.
            mBottomBanner.destroy();
        }

    }


    /**
     * Called once from onCreate and again after each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
