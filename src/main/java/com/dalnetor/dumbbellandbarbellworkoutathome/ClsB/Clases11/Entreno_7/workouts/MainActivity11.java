/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets, a 35-second countdown with a progress bar, and spoken cues through text-to-speech.
 * The countdown is driven by the isPaused and isCanceled flags together with timeRemaining. Each
 * clean tick records the milliseconds left so the continue button can rebuild a timer from that
 * point, and a tick that sees either flag set cancels its own timer. The left and right arrows,
 * the end of the countdown and the exit dialog each start another activity and finish this one.
 * Subscription flags stored in SharedPreferences decide whether the bottom banner and the
 * full-screen interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription booleans; the voice and
     * whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioNext;
    /**
     * Mode 0 is MODE_PRIVATE, and the application context is used so the same file is reached from
     * any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, so a change is only stored if commit or apply is called on
     * that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_KEY){
        return getPreferenceObject().getBoolean(ITEM_KEY,false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String ITEM_KEY,boolean value){
        getPreferenceEditObject().putBoolean(ITEM_KEY,value).commit();
    }

    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also used as the divisor that turns milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set; it starts at 0 and is the
     * starting point for any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so onStart resumes an interruption
     * by the system but not a pause chosen by the user.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";

        // Passed unchanged to the detail screen under the key "video".
        ejercicioVideo = "i4hJLPsjNgU";
        //Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView img = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);
        img.setImageResource(R.drawable.clases_b_15);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);

            // The whole asset is read into a byte array because GifImageView takes raw bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView iv_toolsImg = findViewById(R.id.ejer11);
        iv_toolsImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for a later resume.
                isPaused = true;

                Intent myInfo = new Intent(MainActivity11.this, DetailActCls.class);

                myInfo.putExtra("titulo", finalTitulo);
                myInfo.putExtra("desc", finalDesc);
                myInfo.putExtra("gif", finalGif);
                myInfo.putExtra("video", finalVideo);


                startActivity(myInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";


        // Parses to 35, giving a 35000 ms countdown below.
        duration = Integer.parseInt(time);


        ImageView fab = findViewById(R.id.buttonInfoClases);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                            gifImageView.stopAnimation();
                            isPaused = true;

                            final DialogInfoClase15 mDialog1 = new DialogInfoClase15(MainActivity11.this);
                }

        });

        //Banners

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is set up only when the monthly flag is false; when it is true, the banner is
        // hidden whatever the other flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            setUpBottomBanner();

        } else {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);


                }
            }
        }

        //Controles y botones
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reanudar el GifImageView
                gifImageView.startAnimation();
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused = false;
                isCanceled = false;

                // Restaurar el tiempo restante
                long timeLeft = timeRemaining;

                // Crear el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from writing to the same
                    // text view and progress bar.
                    countDownTimer.cancel();
                }
                // Resumes from the saved time; for example, a pause at 20400 ms builds a new 20400
                // ms timer that ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values near 0 give 0: the bar drains over the full
                            // duration.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };


                // Iniciar el CountDownTimer
                countDownTimer.start();

                //Reproducir voz
                boolean voice = sharedPref.getBoolean("voz", true);

                if (voice) {
                    String queryCtnButton = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created at the end of onCreate, before any click can reach
                    // this line.
                    ttsManager.initQueue(queryCtnButton);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        // Pausing stops the GIF, speaks the cue and sets the flag; the timer ends within one 100
        // ms tick, and timeRemaining holds where to resume.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar la animación del GifImageView
                gifImageView.stopAnimation();

                //Reproducir voz
                boolean voice = sharedPref.getBoolean("voz", true);

                if (voice) {
                    String queryCtnButton = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(queryCtnButton);
                }

                // Pausar el CountDownTimer y establecer el indicador de pausa en verdadero
                isPaused = true;
            }
        });

        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arrange a resume.
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);

                if (voice) {
                    String queryCtnButton = getResources().getString(R.string.pausa);
                    String question = ejercicioName;

                    ttsManager.initQueue(queryCtnButton + question);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                // start your next activity
                startActivity(intent);
                // Zero resources turn off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so going back from the pause screen does not
                // return to a stale countdown.
                finish();
            }
        });

        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voice = sharedPref.getBoolean("voz", true);

                if (voice) {
                    String queryCtnButton = getResources().getString(R.string.pausa);
                    String question = ejercicioNext;

                    ttsManager.initQueue(queryCtnButton + question);
                }

                // Goes to the same pause screen that onCountdownFinish opens when time runs out.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                // start your next activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink toward the opposite edge as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        // Must run before the countdown below can finish, because onCountdownFinish speaks through
        // this manager.
        ttsManager.init(MainActivity11.this);


//---------------- DIALOGO
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards.
                final DialogCerrarRutina mDialog1 = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView btnCompartir = findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share offered through a system chooser; the timer is paused first
                // because another app takes the foreground.
                Intent shareEvents = new Intent(Intent.ACTION_SEND);
                shareEvents.setType("text/plain");
                shareEvents.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareEvents, "Share with"));
            }
        });


        // 1000 × 35 gives 35000 ms, ticking every 100 ms.
        long millisInFuture = 1000 * duration;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Integer division shows whole seconds, so 34900 ms is displayed as "34".
                textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                int cnt = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(cnt);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // A single interstitial is created per screen; the listener reloads it after each close so
        // a later show has an ad ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits through the dialog.
        requestNewInterstitial();

    }//----------------------------------- end OnCreate

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the continue logic: it clears both flags, rebuilds the
            // timer from timeRemaining and speaks the cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the user had already paused or cancelled, so that state survives a trip to
        // the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick, so no tick can run while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit-confirmation dialog built and shown entirely in its constructor; its buttons either
     * leave the workout or just dismiss.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mImageCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mBtnSalir = dialog.findViewById(R.id.buttonSalir);
            Button mBtnContinuar = dialog.findViewById(R.id.buttonContinuar);

            mImageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mBtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving returns to the workout's class activity.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);

                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show(); //----------------- pantalla completa
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                    }

                    // Marks the timer as cancelled so any pending tick stops and onStop, running
                    // after finish, does not arrange a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing leaves the countdown paused; the user resumes it with the main continue
            // button.
            mBtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();


        }
    }

    /**
     * Shared end step for both the initial and the resumed timers: it empties the bar, plays the
     * enabled cues and moves to the pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Both settings default to true when never saved, so a fresh install hears the whistle and
        // the voice.
        boolean pito = sharedPref.getBoolean("pito", true);
        boolean voice = sharedPref.getBoolean("voz", true);
        //sonido al terminar la cuenta atrás
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (voice) {
            String queryCtnButton = getResources().getString(R.string.pausa);
            String question = ejercicioNext;
            ttsManager.initQueue(queryCtnButton + question);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        // start your next activity
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    ///banner
    private void setUpBottomBanner() {

        // Built with the test device id, then loaded into the banner view found in onCreate.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //request AdRequest
        mBottomBanner.loadAd(adRequest1);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }

        });

    }


    //banner
    @Override
    public void onResume() {
        // Forwarded so the banner resumes along with the activity.
        super.onResume();

        if (mBottomBanner != null) {

            mBottomBanner.resume();
        }

    }

    //banner
    @Override
    public void onPause() {
        // Forwarded so the banner pauses while the activity is not in front.
        super.onPause();

        if (mBottomBanner != null) {

            mBottomBanner.pause();
        }

    }


    //banner
    @Override
    public void onDestroy() {
        // Forwarded so the banner releases its resources when the activity is destroyed.
        super.onDestroy();

        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }

    }


    //Interstitial Pantalla Completa
    private void requestNewInterstitial() {
        // A fresh request is built on each call, here and after every interstitial close.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }


}
