/*
 * Runs one timed exercise step of a workout. It loads an animated GIF from assets and counts down
 * 40 seconds with a text readout and a reversed progress bar. When time runs out it moves to P4,
 * and the arrow buttons go to P3 or P4. Pause, continue, the info screens, share and close all
 * work through the shared isPaused and isCanceled flags: the running timer reads them on each tick
 * and cancels itself, and Continue builds a new timer from timeRemaining. Voice prompts and the
 * finish whistle follow default preferences. Ads are loaded unless the stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription booleans keyed by subscription
     * id. The voice and whistle settings live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise fields are filled once in onCreate. ejercicioNext is the name spoken before moving
     * to the following step.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    //EXTRAS
    private int duration;

    //TIMER COUNTDOWN
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions. A running timer cancels itself on
     * its next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step, so onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running when the screen was hidden. onStart clears it
     * and resumes through the Continue button.
     */
    private boolean resumeOnStart = false;

    //SAVE PREFERENCES
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Get the subscription status from SharedPreferences
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so an id never saved counts as not subscribed.
        return pref.getBoolean(subscribeID, false);
    }


    /**
     * Save subscription status to SharedPreferences
     */
    public void saveSubscribeItemValueToPref(String subscribeID, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning.
        editor.putBoolean(subscribeID, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO ACTIVITY
        ImageView buttonInfoClases = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused lets the timer cancel itself at its next
                // tick while the info dialog is open. Only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno12 d = new DialogInfoClases5Nivel1Entreno12(M3.this);

            }
        });

        //EXERCISE INFO
        //==============
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        //==============

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and bytes stays null. The
        // GIF view is then left empty and nothing else is affected.
        byte[] bytes = null;
        try {
            InputStream gifstream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gifstream);
        } catch (IOException ignored) { }
        if (bytes != null) {
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }

        //INFO button
        //Pass variables to the detail activity

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio3 = this.findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Llinfo = this.findViewById(R.id.info);

        Llinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, GIF asset name and video id under
                // these extra keys.
                Intent in = new Intent(M3.this, DetailActCls.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", desc);
                in.putExtra("gif", gifName);
                in.putExtra("video", videoId);
                startActivity(in);
            }
        });


        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer starts at 40000 ms.
        duration = Integer.parseInt("40");

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true the banner is hidden. When it is
        // false, an ad request is loaded whatever the other two flags hold.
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

        final ImageView buttonContinuar = this.findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the time left at the last running tick. The old timer is cancelled
                // first, so two timers never tick at once or both call onCountdownFinish.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags. The timer stops itself at its next tick after
                        // isPaused or isCanceled is set.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto a 100-to-0 scale. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 30000 ms gives 75 and 0 ms
                            // gives 0.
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
                // Voice prompts default to on when the "voz" key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToRead);
                }
            }
        });

        final ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToRead);
                }
                // The running timer sees this on its next tick and cancels itself, keeping
                // timeRemaining at the last shown value.
                isPaused = true;
            }
        });


        final ImageView buttonLeft = this.findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer at its next tick. Because isCanceled is set, onStop
                // will not arm resumeOnStart as this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String nextName = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name.
                    // Left repeats the current name, and Right uses ejercicioNext.
                    ttsManager.initQueue(textoPausa+nextName);
                }
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                // Passing 0 for both animations swaps to the next step with no transition.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so Back does not return to it.
                finish();
            }
        });

        final ImageView buttonRight = this.findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String nextName = ejercicioNext;
                    ttsManager.initQueue(textoPausa+nextName);
                }
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Share
        final ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store listing link through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //Close
        final ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the close dialog. Pausing here keeps the
                // countdown from finishing behind it.
                DialogCerrarRutina d = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        // Countdown Timer
        textView = findViewById(R.id.timer);
        // The TTS manager is created before any click can happen, because every voice branch in
        // the listeners calls it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first run. Later runs start from timeRemaining instead.
        long startTime = (duration * 1000);
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops the timer. Its state survives only in
                    // timeRemaining.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

            //INTERSTITIAL
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener()  {
                @Override
                public void onAdClosed()    {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, even if the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue logic: it restarts from timeRemaining, resumes the GIF and
            // speaks the continue prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is stopped and marked for resume, so a step the
        // user paused stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses the step.
        DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        //ON FINISH SOUND
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announces the next exercise before P4 starts. This activity finishes, so the step is not
        // on the back stack.
        if (sharedPref.getBoolean("voz", true)) {
            String textoSiguiente = getResources().getString(R.string.pausa);
            String nextName = ejercicioNext;
            ttsManager.initQueue(textoSiguiente+nextName);
        }
        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //==========================================================================================
    //FULL ADS BANNER
    //===============
    private void setUpBottomBanner() {
        // Builds the banner ad request, registering DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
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
    //ON RESUME AND PAUSE FULL BANNER
    @Override
    public void onResume() {
        super.onResume();
        // Passes this activity's resume, pause and destroy lifecycle on to the banner AdView.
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




    //INTERSTITIAL
    //=============
    //REQUEST
    private void requestNewInterstitial() {
        // Loads a fresh interstitial on the same AdRequest setup as the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //DIALOG CERRAR RUTINA
    //====================
    private class DialogCerrarRutina {
        /**
         * Builds and shows the close dialog inside its constructor. Callers never keep the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {
            //=================================
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside tap only closes the dialog, and the countdown stays
            // paused.
            dialog.setCancelable(true);

            //TRANSPARENCIA
            Window window = dialog.getWindow();
            // A transparent window background lets the dialog layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //OnButtonClosePress
            //==================
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in its task affinity,
                    // then C5N1E12 is started fresh.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C5N1E12.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step cancelled, so onStop does not arm resumeOnStart while the app
                    // moves on.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown resumes only when the Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
