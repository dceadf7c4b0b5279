/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF from the assets,
 * then counts down 35 seconds, with a text label and a rotated progress bar showing the time left.
 * Pause, info, share, close and back all set isPaused, and the running timer cancels itself on its
 * next tick; the continue button builds a new timer from timeRemaining. When the countdown ends,
 * or the right arrow is tapped, the screen can whistle and speak, depending on the "pito" and
 * "voz" settings, and then moves on to Pause_6; the left arrow goes to Pause_5. onStop and onStart
 * work as a pair so that a timer that was running when the screen was hidden resumes when it
 * returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * isPaused and isCanceled are read by every tick, and either one stops the timer. isCanceled
     * marks that this screen is being left. timeRemaining holds the milliseconds recorded by the
     * last tick that ran while the timer was active. resumeOnStart records that onStop interrupted
     * a running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;

    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Reads subscription flags from the private preferences file PREF_FILE, using mode 0. These
     * flags are separate from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }

    /**
     * commit writes the flag synchronously, before the method returns.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        // Uses the same string resource as the name, so the announcement spoken before Pause_6
        // says this exercise's name.
        ejercicioNext = getResources().getString(R.string.barra_m1_7);


        final ImageView img  = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        final TextView tit           = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        // Reads the whole GIF into memory and hands the bytes to the view. If the asset cannot be
        // read, the IOException is swallowed and the screen still runs, without animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titulo = ejercicioName ;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView im1  = findViewById(R.id.ejer5);
        im1.setImageResource(R.drawable.ic_tool_8);

        // Opens DetailActCls with the four extras titulo, desc, gif and video. isPaused is set
        // before leaving, so onStop does not arrange an auto-resume, and the user has to press
        // continue after returning.
        final LinearLayout b2 = (LinearLayout) findViewById(R.id.info);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent b2 = new Intent(MainActivity5.this, DetailActCls.class);
                b2.putExtra("titulo",titulo);
                b2.putExtra("desc", desc);
                b2.putExtra("gif", gif);
                b2.putExtra("video", video);
                startActivity(b2);
            }
        });

        // The default preferences hold the "voz" and "pito" switches. Both count as on when they
        // have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds. It becomes duration * 1000 ms for the first timer and duration *
        // 10 as the divisor that turns milliseconds left into a 0–100 progress value.
        duration = Integer.parseInt("35");

        final ImageView btnInfo=  (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the bottom banner is hidden or loaded. The nested
        // checks only set GONE again.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer is required. Its ticks check the flags that were just
                // cleared, so it would keep running next to the new one and both would reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last value a running tick stored in timeRemaining.
                // Because of that, the display continues from where it froze.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels the timer directly. The next tick, at most 100 ms
                        // later, sees the flag and cancels, leaving the label, the bar and
                        // timeRemaining at their last values.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350. For example, 35000 ms left
                            // gives 100, 17500 gives 50, and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Pausing only stops the GIF and sets the flag. The announcement is queued before the flag
        // is set, and the timer halts on its next tick.
        final ImageView boton_pause2 = (ImageView) findViewById(R.id.pausa);
        boton_pause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        // Setting isCanceled as well as isPaused keeps onStop from arranging a resume while this
        // activity is finishing. Passing 0, 0 to overridePendingTransition removes the switch
        // animation.
        final ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    isPaused = true;
                    isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(mensaje + name);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Does the same as a finished countdown, except that there is no whistle.
        final ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(mensaje + name);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opens the exit dialog and pauses. Closing the dialog with X or continue leaves the timer
        // paused until continue on this screen is pressed.
        final ImageView btnCerrar=  (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sends the store link as plain text through the system chooser, pausing the workout
        // first.
        final ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The click listeners above reach ttsManager only when clicked, after onCreate has
        // returned, so creating it here is early enough for them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // This first timer runs duration * 1000 = 35000 ms and ticks every 100 ms, updating
            // the same fields as the timer built by the continue button.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // After each interstitial closes, a new one is requested, so a later show call has an ad
        // loading or ready.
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

    /**
     * onStart also runs right after onCreate, but resumeOnStart is still false then, so no second
     * timer is started. It becomes true only when onStop interrupted a running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue programmatically, which rebuilds the timer from
            // timeRemaining and speaks the resume message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back button opens the exit confirmation instead of leaving directly, and it pauses the
     * timer the same way the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that carries DEVICE_ID as a test device and starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        // AD- REQUEST
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from a timer's onFinish. The bar is set to 0 because the last tick can record a value
     * above zero.
     */
    private void onCountdownFinish() {
        // Play a sound and update the UI when the countdown finishes
        progressBar.setProgress(0);



        // The whistle and the spoken announcement each depend on their own setting, and both
        // default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(mensaje + name);
        }

        // Moves to the next pause screen and finishes this one, so returning does not land back on
        // a finished countdown.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Building an instance is the whole effect. The constructor creates, wires and shows a
     * title-less, cancelable dialog, and the object itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto){

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir   = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar   = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and continue buttons only dismiss the dialog and do not restart the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exiting opens the routine screen, then finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false. The other
                    // branches do nothing.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();

                    } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                    }

                    // Marks the countdown as canceled so any running timer stops on its next tick.
                    // The dialog is then dismissed and this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /* AD - BANNER DOWN */
    private AdView mBottomBanner;
    /**
     * Loads the bottom banner with the same test-device request as the interstitial. Its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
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


    /** Interstitial Ad*/
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in every ad request built here.
     */
    public static final String DEVICE_ID     = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Forwards resume, pause and destroy to the banner so it follows the activity lifecycle. The
     * null checks guard against a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
