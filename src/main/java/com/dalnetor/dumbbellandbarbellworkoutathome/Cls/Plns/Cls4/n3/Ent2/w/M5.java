/*
 * Runs one timed exercise step of a workout as an Android screen: it shows a title, an animated
 * GIF read from assets and a 50-second countdown that drives a text counter and a progress bar,
 * then moves on to P6 when time runs out. The timer callbacks, the pause, continue, previous and
 * next buttons, the exit dialog and the lifecycle methods all share the isPaused, isCanceled and
 * timeRemaining fields. Pausing never stops a timer directly; the timer checks those flags on each
 * tick and cancels itself. Continuing builds a new timer from timeRemaining. Ads are shown only
 * when the monthly subscription flag stored in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Works only through onCreate, the lifecycle callbacks and the click listeners set up there; it
 * has no public API besides the two preference helpers.
 */
public class M5 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags, opened in mode 0
     * (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a fresh editor each call, so every save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by key and gives false when the key was never saved, which shows
     * ads to users with no stored purchase.
     */
    public boolean getSubscribeItemValueFromPref(String ite) {
        return getPreferenceObject().getBoolean(ite, false);
    }

    /**
     * Writes through commit(), so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String ite, boolean value) {
        getPreferenceEditObject().putBoolean(ite, value).commit();
    }
    /**
     * The default shared preferences, separate from PREF_FILE, which hold the "voz" (spoken cues)
     * and "pito" (whistle) switches; both are treated as on when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken name of the following step, used when leaving forward by button or when time runs
     * out.
     */
    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or suspends the screen; the running timer reads it on its
     * next tick and cancels itself.
     */
    private boolean isPaused=false;
    /**
     * Set when leaving for another step or exiting; it also stops onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick; the continue button and onStart restart the timer
     * from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Step length in seconds; the progress formula divides by duration * 10 so that a full timer
     * maps to 100.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // INFO
        ImageView imageView3 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the timer before constructing the info dialog helper with this
        // activity.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases4Nivel3Entreno2 dialogInfoClases = new DialogInfoClases4Nivel3Entreno2(M5.this);

            }
        });


        // These four values feed both the on-screen title and the extras sent to the detail
        // screen.
        final String title = getResources().getString(R.string.z38);
        final String description = getResources().getString(R.string.Desc_z38);
        final String gifName = "z38.gif";
        final String videoId = "8XToAM3I8YE";



        // VARIABLES DATOS
        ejercicioName = title;
        ejercicioDesc = description;
        ejercicioGif = gifName;
        ejercicioVideo = videoId;

        // Resolves the following step's name now so the voice cue can say it later without another
        // lookup.
        ejercicioNext= getResources().getString(R.string.z73);
        // VARIABLES DATOS



        // BACKGROUND
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_04);
        // BACKGROUND



        // NOME EJERCICIO
        TextView textviewTitulo = findViewById(R.id.titulo);
        textviewTitulo.setText(ejercicioName);
        // NOME EJERCICIO



        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory before animating it; if the asset cannot be read the
        // exception is swallowed and the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // GIF


        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);


        // DETALLES
        LinearLayout linearLayout= findViewById(R.id.info);
        // Pauses the GIF and the countdown, then opens DetailActCls with the title, description,
        // GIF file name and video id as extras.
        linearLayout.setOnClickListener(new View.OnClickListener() {



            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
                }
        });
        // DETALLES

        ImageView e11 = findViewById(R.id.ejer11);
        // Hides the ejer11 to ejer15 icons, which this step does not use in the shared layout.
        e11.setVisibility(View.GONE);
        ImageView e12 = findViewById(R.id.ejer12);
        e12.setVisibility(View.GONE);
        ImageView e13 = findViewById(R.id.ejer13);
        e13.setVisibility(View.GONE);
        ImageView e14 = findViewById(R.id.ejer14);
        e14.setVisibility(View.GONE);
        ImageView e15 = findViewById(R.id.ejer15);
        e15.setVisibility(View.GONE);



        // TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String source = "50";
        // The length is parsed from a fixed string, so it is always 50 seconds here.
        duration = Integer.parseInt(source);
        // TEMPORIZADOR




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only set the same GONE state again. If the monthly flag is false the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            setUpBottomBanner();
        }











        // CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes a paused step: restarts the GIF, clears both flags and runs a new timer for the
        // remaining time.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingObj = timeRemaining;
                // Cancels any earlier timer first so two timers never tick and write timeRemaining
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; for example, with 30000 ms left the counter shows 30 and the
                // bar gets 30000 / 500 = 60.
                countDownTimer = new CountDownTimer(timeRemainingObj, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 50 the divisor is 500, so 50000 ms gives 100 and 0 ms
                            // gives 0; the bar runs 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining =millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the "voz" setting is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // CONTINUAR




        // PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and speaks the pause cue; the timer itself stops at its next tick, at most
        // 100 ms later, once it sees isPaused.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // timeRemaining keeps the value from the last tick, which continue will use.
                isPaused = true;
            }
        });
        // PAUSA




        // ANTERIOR
        ImageView anterior = findViewById(R.id.left);
        // Sets both flags so the running timer cancels itself and onStop does not schedule a
        // resume, then speaks the current exercise name.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) +ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Opens P5 with no transition animation and finishes this screen, so back does not
                // return here.
                Intent myIntent = new Intent(M5.this, P5.class);
                M5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // ANTERIOR




        // SIGUIENTE
        ImageView siguiente = findViewById(R.id.right);
        // Same steps as the previous button, but speaks the next exercise name and opens P6.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) +ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(M5.this, P6.class);
                M5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // SIGUIENTE




        // CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Builds and shows the exit dialog, then stops the GIF and pauses the timer underneath it.
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });
        // CERRAR




        // SHARE
        ImageView shareImageView = findViewById(R.id.buttonShare);
        // Pauses the step and sends a plain-text share intent holding a fixed store address,
        // letting the user pick the target through a chooser.
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        // SHARE






        // TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, after the click listeners are set, but before the first timer starts; the
        // listeners only use it when clicked, by which point it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 seconds becomes 50000 ms; int arithmetic is enough for this range.
        long timeInMilliseconds = duration * 1000;
        // First run of the countdown, started as soon as the screen is created; its tick logic
        // matches the timer built by the continue button.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining =millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // TEMPORIZADOR




        // AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each one is closed, so a later show() has content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        // AD






    }




    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible, paused or not.
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before replaying the continue click, so the resume happens once per
        // stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer still running is suspended and marked for resume; a step already paused or
        // canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog in place of leaving, and pauses the step behind it.
        DialogCerrarRutina dialogCerrarRutina = new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
// Alertdialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating the object is enough to
         * display it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it; the step stays paused until
            // continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; neither restarts the timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this task's activities and then starts C4N3E2 as the next screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C4N3E2.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {




                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }



                    } else {

                        mInterstitialAd.show();
                    }

                    // Set last, so the running timer cancels itself on its next tick and onStop
                    // does not schedule a resume.
                    isCanceled=true;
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
    /**
     * Called from onFinish of either timer when the full time runs out without a pause.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick may come up to 100 ms before the end.
        progressBar.setProgress(0);
        // Plays the whistle and the spoken cue for the next exercise, each only if its setting is
        // on; both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) +ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Advances to P6 the same way the next button does, with no transition animation.
        Intent myIntent = new Intent(M5.this, P6.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Requests a banner with a test device entry added to the request; the listener callbacks are
     * empty.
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
    // BANNER

    public void onResume() {
        // Forwards resume, pause and destroy to the banner; the null checks cover the case where
        // the view was never found.
        super.onResume();
        if (mBottomBanner != null) {

            mBottomBanner.resume();

        }

    }

    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {

            mBottomBanner.pause();

        }
    }

    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {

            mBottomBanner.destroy();

        }
    }
    /**
     * Builds a new request each time; called once from onCreate and again after each interstitial
     * is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
