/*
 * Runs one timed exercise screen of a superset workout: it shows the exercise title and an
 * animated GIF, counts down 35 seconds on a text label and a progress bar, then opens the Pause_10
 * screen. One set of fields (isPaused, isCanceled, timeRemaining, countDownTimer) is shared by
 * every button handler, the lifecycle callbacks and the timer callbacks. Pause stops the running
 * timer at its next tick, and Continue rebuilds it from the saved remaining time. Spoken cues and
 * a whistle depend on the "voz" and "pito" flags in default preferences. A monthly subscription
 * flag in a separate preference file decides whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Also read by the Back button's spoken cue, so it must be set before any click can happen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise after this one, used in the spoken cue on Next and when the countdown
     * ends.
     */
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Stays null until near the end of onCreate; every handler that speaks runs only after that
     * point.
     */
    private TTSManager ttsManager = null;
    //Preferences
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the starting milliseconds and the divisor for the
     * progress bar.
     */
    private int duration;
    /**
     * Checked on each tick; once true, the next tick cancels the running timer and leaves
     * timeRemaining at its last value.
     */
    private boolean isPaused  = false;
    /**
     * Set when the screen is left on purpose, so onStop does not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a tick that was not stopped; Continue restarts from
     * it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    //Admob
    private AdView mBottomBanner;
    /**
     * Reloaded after each close through its listener, so a later exit can show a fresh ad.
     */
    private InterstitialAd mInterstitialAd;

    //PREFERENCIAS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode; the file name comes from PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //getting values from shared prefrences
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key counts as not subscribed, so ads appear by default.
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and returns only after the write is done.
        editor.commit();
    }
    //Preferencias
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, so a rotation cannot recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";
        ejercicioNext = getResources().getString(R.string.man_m7_15);
        ImageView bgImg = (ImageView) findViewById(R.id.image);
        bgImg.setImageResource(R.drawable.clases_b_04);

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened, the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer9);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //btn abrir info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen also pauses the countdown; it does not resume on
                // return until Continue is pressed, because onStop sees isPaused already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, which are separate from the
        // subscription file.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");

        ImageView btnInfoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden exactly when the monthly flag is true; the biyearly and yearly
        // checks run only inside that branch and set the same visibility, so otherwise the banner
        // is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            //show no ads screen
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                //show no ads
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    //show no ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Boton Continuar
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the saved remaining time, not the full duration, so Continue resumes
                // where the last tick left off.
                long count = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once if Continue
                // is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(count, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining ms to 0–100: with duration 35 the divisor is 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless the "voz" preference was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToSpeak);
                }
            }
        });

        // Boton Pausa
        ImageView btnPausar = (ImageView) findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToSpeak);
                }
                // The timer is not cancelled here; it stops itself at its next tick when it sees
                // this flag.
                isPaused = true;

            }
        });

        //boton Atras
        ImageView btnAtras = (ImageView) findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume when finish
                // runs.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(txtToSpeak);
                }

                // Back goes to the pause screen before this exercise, while Next and the end of
                // the countdown go to Pause_10.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) together with finish swaps screens with no
                // animation and removes this one from the back stack.
                finish();
            }
        });

        //boton Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String txtToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(txtToSpeak);
                }

                // Skipping ahead takes the same path as a finished countdown, but without the
                // whistle.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton salir
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows at once from its constructor; the timer pauses behind it and
                // only the dialog's exit button leaves the screen.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });
        //boton compartir
        ImageView btn = (ImageView) findViewById(R.id.buttonShare);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so time does not run while the chooser is open.
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                MainActivity9.this.startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        // 35 × 1000 = 35000 ms for the first run.
        long count = duration * 1000;

        // The same tick logic as the Continue timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(count, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // setAdListener makes every closed interstitial trigger a new load, and the first load is
        // requested at the end of onCreate.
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
        // Restarts the GIF each time the screen becomes visible again, matching its stop in
        // onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue handler so the timer, flags and spoken cue follow one
            // path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; a countdown the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: instead of closing, it opens the exit dialog and
        // pauses the timer.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish once the countdown reaches its end.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless "pito" was saved as false; the spoken cue depends on "voz"
        // separately.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String txtToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(txtToSpeak);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing means returning from Pause_10 cannot reach this exercise again through the
        // back stack.
        finish();
    }

    //Metodo banner inferior
    private void setUpBottomBanner() {
        // Used only when the monthly flag is false; the listener's callbacks are empty.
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
    public void onResume() { // Called to resume Google Ads
        super.onResume();
        // The banner field is set in onCreate even when the banner is hidden, so pause, resume and
        // destroy are still forwarded to it.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    //Metodo intersticial
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once at start and again after each close, so the ad is reloaded for the next
        // exit.
        mInterstitialAd.loadAd(adRequest);
    }

    //Clases botones
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor; callers only create it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close icon; in each
            // case the timer stays paused until Continue on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirEntrenamiento = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarEntrenamiento = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirEntrenamiento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the level screen first, then shows the interstitial over it if ads
                    // are on.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                    // Only the monthly flag matters here as well; the nested reads return values
                    // that go unused.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //show no ads screen
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            //show no ads
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Shown only when not subscribed monthly; no isLoaded check is made before
                        // showing.
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop does not mark the countdown for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuarEntrenamiento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the user must press Continue to restart the
                    // countdown.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}
