/*
 * Runs one timed exercise screen of a superset workout. It shows the exercise title and an
 * animated GIF read from assets, then counts down 35 seconds with a text readout and a progress
 * bar. When the time runs out, or when an arrow button is pressed, it moves to one of two pause
 * screens and closes itself. The countdown is never paused in place: pausing sets flags that make
 * the running timer cancel itself on its next tick, and resuming builds a new timer from the last
 * recorded remaining time. Spoken cues and a whistle follow two preferences, and ads are loaded
 * unless a stored subscription flag says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private TextView textView;
    /**
     * Countdown length in whole seconds, also used as the base of the progress calculation in both
     * timers.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * isPaused can be cleared again by the continue button, while isCanceled is set when the
     * screen is left for another one. onTick and onStop both check these two flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick, and the length of the timer the continue
     * button builds. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * ejercicioName is spoken when going back and ejercicioNext when going forward or when the
     * countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;


    /**
     * Passed as the test device to every ad request this screen builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private file holding the subscription flags, kept apart from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String pref_name){
        return getPreferenceObject().getBoolean(pref_name, false);
    }
    /**
     * commit writes synchronously before returning; its success result is not used here.
     */
    public void saveSubscribeItemValueToPref(String pref_name,boolean value){
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation fixed, rotating the device does not recreate the activity, which
        // would rerun onCreate and start a fresh full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";
        ejercicioNext = getResources().getString(R.string.barra_m8_4);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback starts. On an IOException the view
        // simply stays without animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set, so the timer cancels itself on its next tick. The onStop
                // that follows sees isPaused already true and does not schedule a resume, so the
                // user must press continue after coming back.
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });
        // Default preferences holding "voz" (spoken cues) and "pito" (whistle); both default to on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // The countdown is paused before the dialog opens.
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(MainActivity3.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding and loading. When it is false the banner
        // loads whatever the other two flags hold, and the nested checks only repeat the hide.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A countdown paused with 20400 ms left restarts as a new 20400 ms timer.
                long TIMER_LENGTH = timeRemaining;

                // Cancelling first means that pressing continue while the countdown is already
                // running does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(TIMER_LENGTH, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int totalProgressTime = duration * 10;
                            final int jumpTime = (int) (millisUntilFinished / totalProgressTime);
                            progressBar.setProgress(jumpTime);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                if(sharedPref.getBoolean("voz", true)) {
                    String MS_TEXT = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(MS_TEXT);
                }
            }
        });


        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The cue is queued before the flag is set; the timer stops on its next tick, up
                // to 100 ms later.
                if(sharedPref.getBoolean("voz", true)) {
                    String MS_TEXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(MS_TEXT);
                }
                isPaused = true;
            }
        });



        ImageView btnAnterior = (ImageView) findViewById(R.id.left);
        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while the screen closes.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String next = "";
                    String MS_TEXT = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name after the pause text.
                    next = ejercicioName;

                    ttsManager.initQueue(MS_TEXT + next);
                }

                // The back arrow leads to Pause_3, while the forward arrow and the end of the
                // countdown lead to Pause_4. Passing zero transitions disables the switch
                // animation, and finish removes this screen from the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView btnNext = (ImageView) findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String next = "";
                    String MS_TEXT = getResources().getString(R.string.pausa);
                    // Going forward announces the next exercise.
                    next = ejercicioNext;
                    ttsManager.initQueue(MS_TEXT + next);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only asks for confirmation. The countdown stays paused whatever is
                // chosen, and dismissing the dialog needs a press on continue to resume.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown the same way, and the chooser lets the user pick
                // any app that accepts plain text.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity3.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so the shrinking progress value drains it from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The listeners above can only run after onCreate returns, so ttsManager is set before any
        // click or timer callback uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms, ticking every 100 ms.
        long TIMER_LENGTH = duration * 1000;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(TIMER_LENGTH, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button never stops the timer directly. The flags are checked here, and
                // the timer cancels itself on its next tick, up to 100 ms after the button press.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 350 for 35 seconds. 35000 ms left gives 100, 17500 gives
                    // 50, and anything under 350 gives 0, so the value falls as time runs out.
                    final int totalProgressTime = duration * 10;
                    final int jumpTime = (int) (millisUntilFinished / totalProgressTime);
                    progressBar.setProgress(jumpTime);
                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is requested at startup and requested again after each close, so a
        // loaded ad is available when the exit button shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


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
        // The GIF restarts whenever the screen becomes visible, independent of the pause flags.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the timer restarts from timeRemaining and the
            // voice cue plays again.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // A countdown the user had already paused is left paused and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
    }



    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation first.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself, and callers do not keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or an outside tap, which leaves the countdown
            // paused just like the close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens the level screen, then shows the interstitial unless the
                    // monthly flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Marking the countdown canceled keeps the onStop that follows finish from
                    // scheduling a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Shared by both kinds of timer. It clears the bar, plays the whistle and the next-exercise
     * cue if enabled, and moves to the same pause screen as the forward arrow.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String next = "";
            String MS_TEXT = getResources().getString(R.string.pausa);
            next = ejercicioNext;
            ttsManager.initQueue(MS_TEXT + next);
        }
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    private void setUpBottomBanner() {

        // The banner request is built only for users without the monthly flag; the listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate even when it is hidden for subscribers, so
        // these lifecycle calls also reach a banner that never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at startup and again from the interstitial listener after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
