/*
 * Runs one timed exercise screen: it shows the exercise title and a gif loaded from assets, counts
 * down 35 seconds with a text and a progress bar, then plays the cues, opens Pause_2 and finishes.
 * A running CountDownTimer is stopped through the shared isPaused and isCanceled flags, and the
 * "continuar" button builds a new timer from timeRemaining, the value saved on the last tick that
 * ran. onStop and onStart use resumeOnStart to pause and resume the countdown while the screen is
 * out of view. Subscription flags in a private preference file decide whether the banner is hidden
 * and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    // preference file
    public static final String PREF_FILE = "MyPrfDB";
    // get the instance of SharedPreferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this reads the same file that getPreferenceEditObject
        // writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // get the editor to edit the preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
        Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Reads a subscription flag stored under the given id; an id that was never saved reads as
     * false, so users with no stored flag count as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;

    /**
     * Per-exercise data set once in onCreate: ejercicioNext is the name spoken before the pause
     * screen, and the gif name is an asset path.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice in both ad requests, so only that device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the current timer at its next tick and is cleared only by the "continuar"
     * button; isCanceled also marks the workout as left, so onStop won't arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it stays 0 until the first tick, and
     * "continuar" builds its timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so the next onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the first timer's span and the scale of the progress
     * bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView backgroundImage = (ImageView) findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_09);

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole gif is read into memory and handed to the view; if the asset can't be opened
        // the exception is swallowed, and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Snapshots of the exercise data for the info click handler, sent to DetailActCls as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ImgEjer1 = (ImageView) findViewById(R.id.ejer1);
        ImgEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it resumes only when "continuar"
                // is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // exercise duration in seconds
        duration = Integer.parseInt("35");

        ImageView buttoninfoClases = findViewById(R.id.buttonInfoClases);
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The gif and countdown are paused before the info dialog is built.
                DialogInfoClase9Entreno9 alerta = new DialogInfoClase9Entreno9(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is set the banner is hidden (the nested checks
        // hide it again), otherwise a banner ad is requested.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first, so two timers never tick into the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or cancelling only sets the flags, and the next tick stops this
                        // timer. timeRemaining is only updated on ticks that ran, so a resume
                        // starts from the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer math gives a 0 to 100 scale: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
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

                // Voice cues are on unless the "voz" preference is set to false; ttsManager is
                // created further down in onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
            }

        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused means that even if the dialog is
                // dismissed, onStop won't arm an automatic resume; only "continuar" clears both
                // flags.
                DialogCerrarRutina alerta = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops this countdown and opens the pause screen with the same
                // voice cue as a finished exercise, but unlike onCountdownFinish it doesn't finish
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String ejernext = ejercicioNext;
                    ttsManager.initQueue(pause + ejernext);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alerta = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only isPaused is set here, so dismissing the dialog leaves the timer stopped
                // until "continuar" is pressed.
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //initialise text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run spans duration * 1000 ms (35000) and ticks every 100 ms, using the same
        // pause and cancel checks as the timer built by "continuar".
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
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

        //ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The listener reloads the interstitial after each close, so another ad can be ready for
        // the next show.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Carga el intersticial
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch; resumeOnStart is false then, so only the gif starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the button's own handler, which rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the countdown was running, it is stopped here and marked for resume; if the user had
        // paused or left, nothing is armed and it stays stopped on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina alerta = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //class for alert dialogs
    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless dialog on a transparent window; "Salir" leaves the workout,
         * while the close and "Continuar" buttons only dismiss it and leave the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the class screen; this dialog is dismissed and this activity
                    // finished below.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is unset; it is
                        // shown as this activity finishes and the class screen opens.
                        mInterstitialAd.show();
                    }
                    // Marking the workout as cancelled keeps a still-pending tick from updating
                    // the views before finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer reaches zero: it clears the bar, plays the whistle
     * unless "pito" is false, speaks the pause word plus the next exercise unless "voz" is false,
     * then replaces this screen with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String pause = getResources().getString(R.string.pausa);
            final String ejernext = ejercicioNext;
            ttsManager.initQueue(pause + ejernext);
        }
        startActivity(new Intent(this, Pause_2.class));
        // Passing 0, 0 turns off the transition animation, so the pause screen appears in place of
        // this one without a slide.
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Called only when the monthly subscription flag is unset; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's own pause, resume and destroy follow the activity lifecycle; the null
            // checks cover the time before the view is looked up in onCreate.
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

    // Interticial
    private void requestNewInterstitial() {
        // Builds the same test-device request as the banner; it runs once in onCreate and again
        // after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
