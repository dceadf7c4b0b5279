/*
 * Runs one timed exercise screen: it shows a looping GIF from the assets with the exercise title,
 * counts 35 seconds down on a text view and a rotated progress bar, and then opens the pause
 * screen before the next exercise. Control runs through the shared flags isPaused and isCanceled.
 * Every timer tick checks them, so buttons, dialogs and onStop halt the countdown just by setting
 * a flag. Continue builds a new timer from timeRemaining, the last value an unpaused tick saved.
 * Voice cues and a whistle depend on the default preferences "voz" and "pito", while subscription
 * flags in a private file decide whether the banner loads and whether the interstitial is shown on
 * closing.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by any action that suspends the session; a running timer sees it on its next 100 ms tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; it also stops the timer on its next tick, and it keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue starts its new timer from
     * this value, and it stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. Tick handlers divide by duration * 10, so for 35 the progress
     * runs from 35000 / 350 = 100 down toward 0.
     */
    private int duration;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Private preference file that holds only the subscription flags; the sound options come from
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Get the shared pref object.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Get the shared preference edit object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so a device with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Save whether the subscription item is subscribed or not in SharedPreferences
     *
     * @param itemId : the subscription item id
     * @param value  : true if subscribed, false otherwise
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        // Name spoken when moving forward to Pause_10, either by the right button or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m1_8);

        ImageView header = findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; on an IOException the view stays empty and
            // the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView fotoActividad = findViewById(R.id.ejer9);
        fotoActividad.setImageResource(R.drawable.ic_tool_8);
        /*Exercise info*/
        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen leaves the session paused. onStop then sees isPaused
                // already set and schedules no resume, so after returning the user must press
                // continue.
                isPaused = true;
                Intent ir = new Intent(MainActivity9.this, DetailActCls.class);
                ir.putExtra("titulo", title);
                ir.putExtra("desc", desc);
                ir.putExtra("gif", gifName);
                ir.putExtra("video", videoId);
                startActivity(ir);
            }
        });



        //Get the default shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Exercise duration in seconds
        duration = Integer.parseInt("35");

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 d = new DialogInfoClase9Entreno1(MainActivity9.this);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise it
        // is loaded. The nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining after the old one is cancelled. It uses
                // the same tick and finish handling as the first timer.
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never write to the same views and to
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // Example: paused at 20400 ms, the new timer runs 20400 ms, and its first ticks
                // show "20" and progress 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //Do something in every tick
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Set the progress
                            int propress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(propress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // A missing "voz" key counts as true, so voice cues are on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ptext = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can arrive, so
                    // it is set when this runs.
                    ttsManager.initQueue(ptext);
                }
            }
        });

        //Bottom Buttons
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String stext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stext);
                }
                // Pausing only sets the flag. The timer cancels on its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;
            }
        });




        //Bottom Buttons
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer, and because isPaused is already true, the
                // onStop that follows finish() will not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String stext = getResources().getString(R.string.pausa);
                    final String etext = ejercicioName;
                    // Speaks the pause string followed by this exercise's name, then opens Pause_9
                    // with no transition animation and finishes this screen.
                    ttsManager.initQueue(stext + etext);
                }
                Intent j = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Bottom Buttons
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button, but it speaks the next exercise's name and opens
                // Pause_10, the same screen onCountdownFinish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String stext = getResources().getString(R.string.pausa);
                    final String etext = ejercicioNext;
                    ttsManager.initQueue(stext + etext);
                }
                Intent j = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Top Buttons
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it, so the reference is never used. The timer stays
                // paused behind it, and only the continue button resumes the count.
                DialogCerrarRutina d = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other actions that leave the screen.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //Get the TTSManager instance and init the TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Start the countdown for the exercise duration
        long milli = duration * 1000;
        // Ticks every 100 ms. The text shows whole seconds by truncation, so 34950 ms shows 34.
        countDownTimer = new CountDownTimer(milli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Do something in every tick
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Set the progress
                    int progress1 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress1);
                    timeRemaining = millisUntilFinished;
                }
            }

            //This method work when countdown is finished
            @Override
            public void onFinish() {
                // Reached only if no tick has cancelled the timer first, that is, when the full
                // time ran without a pause.
                onCountdownFinish();
            }
        }.start();



        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is loaded on every create whatever the subscription. The listener below
        // requests a fresh one after each close, so a shown ad is replaced.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted. The resume path clicks continue, so the timer
        // rebuilds from timeRemaining exactly as on a user press, voice cue included.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown schedules a resume. cancel() is called here at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the close dialog and pauses
        // the count.
        DialogCerrarRutina d = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        //set the progress to 0
        progressBar.setProgress(0);
        // A missing "pito" key counts as true, so the whistle plays by default.
        if (sharedPref.getBoolean("pito", true)) {
            //Play the sound
            SoundPool.playWhistle(getApplicationContext());
        }
        //Announce the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            final String etext = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(etext + next);
        }
        //Open the pause activity before the next exercise
        Intent main = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(main);
        overridePendingTransition(0, 0);
        //Finish this activity
        finish();
    }


    private void setUpBottomBanner() {
        // Same request setup as requestNewInterstitial, including the test device.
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


    //Resume, pause and destroy the banner with the activity
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against a missing banner view, and each call follows the matching
        // activity lifecycle step.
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
     * Inner class, so its buttons can reach the activity's flags, startActivity and finish. The
     * constructor builds and shows the dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set up custom buttons
            ImageView buttonNo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonYes = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the class screen and finishes this activity.
            buttonYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exit opens Clase10ActivityEntreno5, shows the interstitial only when the
                    // monthly flag is false, and sets isCanceled so onStop will not resume the
                    // timer before finish().
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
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



    // Request Interstitial Ads
    private void requestNewInterstitial() {
        // Called from onCreate and again after each interstitial closes, so a fresh ad is
        // requested every time.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
