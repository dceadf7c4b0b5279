/*
 * Runs one timed exercise in a workout sequence. It shows the exercise's animated GIF, counts down
 * 30 seconds with a text counter and a progress bar, and when time runs out it plays a whistle,
 * speaks the next exercise and opens P5 while closing itself. Pausing rests on two flags, isPaused
 * and isCanceled. The buttons and onStop set these flags, and the timer reads them on each tick
 * and cancels itself. Resuming builds a new timer from timeRemaining, the last value a tick
 * stored. The arrows jump to P4 or P5, a close dialog can leave for C8ActN1, and a bottom banner
 * ad loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and arrow buttons and by onStop; cleared only by the
     * Continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer still ticking after the jump cancels itself
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. The Continue button restarts from this value, so a pause
     * loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Lets onStart tell a timer stopped by onStop apart from one the user paused. Only the first
     * kind is resumed automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file ("MyPrfDB", mode 0). The voice and whistle
     * switches are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button stops the animation and raises isPaused before building the dialog, so
        // the countdown halts on its next tick while the dialog is up.
        ImageView bi = (ImageView) findViewById(R.id.buttonInfoClases);
        bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel1 dialogInfoClases = new DialogInfoClases8Nivel1(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif ="z44.gif";
        ejercicioVideo ="47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view stays empty; the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
    }

        // These locals are captured by the info listener below, which passes them as extras to the
        // detail screen.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imgEjer4 = (ImageView) findViewById(R.id.ejer4);
        imgEjer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout li = (LinearLayout) findViewById(R.id.info);
        li.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent myIntent = new Intent(M4.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif",gif );
                myIntent.putExtra("video",video);
                startActivity(myIntent);

            }
        });

        // Holds the "voz" (speech) and "pito" (whistle) switches, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length in seconds. It sets the first timer (30 × 1000 ms) and scales the
        // progress bar on every tick.
        duration = Integer.parseInt("30");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides visibility. When it is false the banner loads whatever the
        // other keys hold, and the nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(AdView.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(AdView.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(AdView.GONE);

                }
            }

        } else {

            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resumes from the stored remaining time rather than the full duration. It clears
                // both flags first so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled= false;

                long countdownDuration = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never write the
                // same views; a paused one may already have cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pause the timer
                            this.cancel();
                        } else {
                            // Update the progress and display remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: millis / (30 × 10), so 30 000 ms
                            // gives 100 and 15 000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time for pause
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String rado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(rado);

                }
            }

        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing only stops the GIF and sets the flag. The timer notices on its next
                // tick, and timeRemaining keeps the last value for Continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String rado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rado);

                }

                isPaused = true;


            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Both flags are set because the activity is about to finish; the running timer
                // cancels itself on its next tick instead of reaching onFinish and opening P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                  String rado = getResources().getString(R.string.pausa);
                  String exer = ejercicioName;
                    ttsManager.initQueue(rado+exer);

                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the neighbouring exercise
                // instant.
                overridePendingTransition(0, 0);
                finish();
                }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // Same flag handling as the previous button, so the timer's own finish cannot open
                // a second P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String rado = getResources().getString(R.string.pausa);
                    String exer = ejercicioNext;
                    ttsManager.initQueue(rado+exer);

                }

                Intent inte = new Intent(M4.this, P5.class);
                startActivity(inte);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept. isPaused stops the countdown while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" +
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The progress bar and counter must be assigned before the timer starts, because every
        // tick writes to them.
        progressBar = findViewById(R.id.progressBar);

        // Drawn rotated half a turn, so the bar is filled from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the listeners are attached. They use it only when clicked, which cannot
        // happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countdownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags. The timer stops itself on its next tick,
                // so up to 100 ms more may pass after the tap.
                if (isPaused || isCanceled) {
                    // Pause the timer
                    this.cancel();
                } else {
                    // Update the progress and display remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time for pause
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch. In that case resumeOnStart is false and only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the real Continue button reuses its logic: it clears the flags and rebuilds
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for automatic resume. One the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back does not leave the screen directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only when a timer runs out without being cancelled. It follows the same path as the
     * next button, but may also whistle.
     */
    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick may have left it a few units above empty.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {


            String rado = getResources().getString(R.string.pausa);
            String exer = ejercicioNext;
            ttsManager.initQueue(rado+exer);

            }

        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        }

    /**
     * The request names a test device, and the listener's callbacks are empty, so loading has no
     * side effects here.
     */
    private void setUpBottomBanner() {

        // Initiate an ad request with the test
        // Device ID to show the test ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the bottom banner with an ad request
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses with the screen and
        // releases itself on destroy.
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
     * All setup happens in the constructor, which ends by showing the dialog. Callers only need to
     * create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing through the X or Continue leaves isPaused set, so the countdown stays
            // stopped until the screen's own Continue button is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops the timer's ticks from touching views. finishAffinity then
                    // closes this activity and those below it in the task before C8ActN1 opens.
                    isCanceled = true;
                    finishAffinity();
                    Intent activityNivel = new Intent(getApplicationContext(), C8ActN1.class);
                    startActivity(activityNivel);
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

}
