/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds in a text view and a progress bar. Ticks of the countdown
 * and the buttons share state through isPaused, isCanceled and timeRemaining. A tick that sees
 * either flag set cancels its own timer, and the play control builds a new timer from the last
 * stored timeRemaining. Spoken cues and a whistle follow the default-preference switches "voz" and
 * "pito", while subscription flags in a separate preference file decide whether ads load and show.
 * Leaving goes to Pause_24 through the left control, or to Clase10ActivityEntreno19 through the
 * close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {


    /**
     * Name of the preference file holding subscription flags; it is separate from the default
     * preferences that hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built here, for both the interstitial and the
     * banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, fixed at 35 in onCreate; it is also the base of the progress
     * divisor, so 35 gives 350 and 17500 ms left shows 50.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, help, share and close controls and by back; the next tick of the
     * running timer then cancels it, freezing timeRemaining at its last value.
     */
    private boolean isPaused = false;
    /**
     * Set by the left control and by dialog exit; it stops ticks like isPaused, and only the play
     * control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the play
     * control starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens PREF_FILE in private mode through the application context on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked because onCreate always builds and starts a new full-length timer
        // whenever the activity is created.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

         ejercicioName = getResources().getString(R.string.barra_m6_10);
         ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
         ejercicioGif = "barra_m6_10.gif";
         ejercicioVideo = "2UcTzFrPGJ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array for the GIF view; if the asset is missing or
        // unreadable the IOException is swallowed and no animation plays.
        try {
            InputStream gifStream = getAssets().open(ejercicioGif);

            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the exercise details.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reloads the default preferences, then pauses so the running timer cancels itself
                // while the detail screen is in front.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent i1 = new Intent(MainActivity24.this, DetailActCls.class);
                i1.putExtra("titulo",title);
                i1.putExtra("desc",desc);
                i1.putExtra("gif",gif);
                i1.putExtra("video",video);
                startActivity(i1);
            }
        });

        ImageView ejer = (ImageView) findViewById(R.id.ejer24);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration comes from a fixed literal, so every run lasts 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoVermehrung = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoVermehrung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the countdown stays stopped after the help dialog closes
                // until play is pressed.
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity24.this);
            }
        });


        // ADS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // checks are only reached in that case; the banner is set up only when the monthly flag is
        // false, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Setup Ads
            setUpBottomBanner();

        }

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resuming restarts the GIF and clears both flags before the new timer is built,
                // so its first tick is not cancelled at once.
                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;

                // Resume the timer with the remaining time
                long remainingTime = timeRemaining;

                // Resumes from the last value stored by a tick, not from the full duration. Any
                // earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same 100 ms interval and the same tick rule as the first timer, but
                // counts from the stored remainder, e.g. 12000 ms left gives a display of 12 and
                // progress 12000 / 350 = 34.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The default of true means cues are spoken until "voz" is saved as false;
                // ttsManager already exists by the time any click can run, because it is created
                // later in onCreate.
                if (sharedPref.getBoolean("voz", true)){
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);}
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and the flag change here; the timer stops on its next tick,
                // at most 100 ms later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String d = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(d);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels, then the pausa string plus the
                // exercise name is spoken before Pause_24 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String k = getResources().getString(R.string.pausa);
                    String l = ejercicioName;
                    ttsManager.initQueue(k+l);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // A zero transition makes the switch instant, and finish removes this screen so
                // back from Pause_24 does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen offers no forward control.
        right.setVisibility(View.GONE);


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina builds and shows the dialog, so the local
                // reference is not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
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

                /*Compartir*/

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

   progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized only after all listeners are attached; the listeners use it only when
        // clicked.
        ttsManager.init(this);
        //Timer
        final long totalTime = duration * 1000; // in milliseconds
        final long interval = 100; // in milliseconds
        countDownTimer = new CountDownTimer(totalTime, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause or leave takes effect,
                    // because the click handlers only set flags.
                    cancel(); // Cancel the timer

                }
            }

            public void onFinish() {
                // Either timer ends through onCountdownFinish, so both share the end behaviour.
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        //Intestital
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Another interstitial is requested after each close, so a later exit from the
                // dialog has one to show.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }

     @Override
     protected void onStart() {
         super.onStart();
         // Only the animation restarts when the screen becomes visible again; the countdown stays
         // as isPaused left it.
         gifImageView.startAnimation();
     }

     // Method to stop the GIF animation
     @Override
     protected void onStop() {
         super.onStop();
         gifImageView.stopAnimation();
     }
     @Override
     public void onBackPressed() {

         // Back does not leave directly; it opens the close dialog and pauses the countdown.
         DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
         gifImageView.stopAnimation();
         isPaused = true;
     }

    /**
     * Sets the bar to 0 and the timer text to the end string, then plays a whistle if "pito" is on
     * and speaks the end string if "voz" is on, both defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String salida = getResources().getString(R.string.end);
            ttsManager.initQueue(salida);
        }

    }

    private void requestNewInterstitial() {

        // The interstitial loads once from onCreate and again after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //BANNER
    private void setUpBottomBanner()
    {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity; mBottomBanner is null only if the
        // layout lacks the view.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the first or the latest one built by play, so
        // no tick updates views after destroy.
        countDownTimer.cancel();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * An inner class, so its handlers reach the activity's flags, ad and preferences; all its work
     * is done in the constructor, which ends by showing the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it without
            // changing isPaused, so the countdown stays stopped until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts the class list first, then shows the interstitial only when the
                    // monthly flag is false, since the nested subscriber branches do nothing.
                    startActivity(new Intent(getApplicationContext(),
                            Clase10ActivityEntreno19.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }
                    // Set so no tick of the timer can run after the screen finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue only closes the dialog, and the countdown still waits for the play
                    // control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
