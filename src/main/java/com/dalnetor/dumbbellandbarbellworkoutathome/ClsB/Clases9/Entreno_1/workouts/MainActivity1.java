/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF and title, counts down a
 * fixed 35 seconds with a text timer and progress bar, and then hands off to the Pause_2 rest
 * screen. A single CountDownTimer does the counting. Buttons and lifecycle callbacks never stop it
 * directly; they set the shared isPaused and isCanceled flags, and the next tick cancels the
 * timer. Resuming builds a new timer from the saved timeRemaining. Voice prompts go through
 * TTSManager, and ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Must be created through onCreate before any other callback, because the listeners, the timer and
 * the lifecycle methods all use views and fields assigned there.
 */
public class MainActivity1 extends AppCompatActivity {
    /**
     * Text shown and passed on for the current exercise; ejercicioNext is spoken after the pause
     * prompt when the exercise ends or is skipped.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets both the initial timer span and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that interrupts the exercise (info, dialogs, share, pause, stop), and read
     * by each tick, which cancels the timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Stronger stop than isPaused; set when leaving or skipping, and only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a running tick, in milliseconds; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every banner and interstitial request built below.
     */
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //SUBS

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private preference file, separate from the default
     * preferences used for voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never saved, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    /**
     * commit writes synchronously before returning, so the flag is on disk before the caller goes
     * on.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait, so a rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        Resources res = getResources();



        // inicia info datos
        ejercicioName = res.getString(R.string.barra_m1_3);
        ejercicioDesc = res.getString(R.string.Desc_barra_m1_3);
        ejercicioGif = "barra_m1_3.gif";
        ejercicioVideo = "KI05yvHOIBk";
        ejercicioNext = res.getString(R.string.barra_m1_3);




        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Loads the whole GIF asset into memory and starts it; if the asset cannot be opened, the
        // view stays empty and setup goes on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // set name de action Bar

        TextView texTitle = (TextView) findViewById(R.id.titulo);

        texTitle.setText(ejercicioName);


        // Final copies of the exercise data for the anonymous click listener below to capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g =ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imaton = (ImageView) findViewById(R.id.ejer1);
        imaton.setImageResource(R.drawable.ic_tool_8);


        LinearLayout botonInfoEj = (LinearLayout) findViewById(R.id.info);
        botonInfoEj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it stays paused until the
                // continue button is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // Default preferences hold the user settings "voz" (voice prompts) and "pito" (whistle);
        // both default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration = tiempo de cada ejercicio
        duration = Integer.parseInt("35");

        ImageView butonInfoClaseSerie = (ImageView) findViewById(R.id.buttonInfoClases);
        butonInfoClaseSerie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; constructing it is enough to show it.
                DialogInfoClase9Entreno1 dialogo = new DialogInfoClase9Entreno1(MainActivity1.this);
            }
        });

        //ADD banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true, the banner is hidden whatever
        // the other two flags hold; when it is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subs1
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // subs2

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // subs3
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-subscribers get a banner ad request.
            setUpBottomBanner();
        }

        // Continuar clase

               ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
                botonContinuar.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   // Resumes both the animation and the countdown, and clears both
                                   // stop flags so the new timer's ticks are not cancelled at
                                   // once.
                                   gifImageView.startAnimation();
                                   isPaused = false; // Reinicia la clase
                                   isCanceled = false; // continuar clase
                                   // Cancels any earlier timer, so two timers never tick and write
                                   // timeRemaining at the same time.
                                   if (countDownTimer != null) {
                                       countDownTimer.cancel();
                                   }
                                   // Restarts from the saved remaining time, for example 20000 ms
                                   // if paused with 20 s left, and ticks every 100 ms like the
                                   // first timer.
                                   countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                       public void onTick(long millisUntilFinished) {
                                           if (!isPaused && !isCanceled) {
                                               textView.setText(String.valueOf(millisUntilFinished / 1000));
                                               // Scales remaining time to 0..100 when duration is
                                               // 35: 35000 / 350 = 100 at the start and 17500 / 350
                                               // = 50 at the halfway point.
                                               int track = (int) (millisUntilFinished / (duration * 10));
                                               progressBar.setProgress(track);
                                               timeRemaining = millisUntilFinished;
                                           } else {
                                               cancel();
                                           }
                                       }
                                       public void onFinish() {
                                           onCountdownFinish();
                                       }
                                   }.start();
                                   // Voice prompts play only while the "voz" setting is on, which
                                   // is the default.
                                   if (sharedPref.getBoolean("voz", true)) {
                                       Resources r = getResources();
                                       String message = r.getString(R.string.sn_weiter);
                                       ttsManager.initQueue(message);
                                   }
                               }
        });

        // PAUSE

        ImageView botonPause = (ImageView) findViewById(R.id.pausa);
        botonPause.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       gifImageView.stopAnimation();
                       if (sharedPref.getBoolean("voz", true)) {
                           Resources r = getResources();
                           String message = r.getString(R.string.sn_pause);
                           ttsManager.initQueue(message);
                       }
                       // The timer is not cancelled here; its next tick sees the flag and cancels
                       // itself, so timeRemaining keeps the value from the last running tick.
                       isPaused = true; // Cambia a true para pausar
                   }
               });


        // Cerrar entreno boton

        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Also cancels, so dismissing the close dialog leaves the countdown stopped until
                // the continue button is pressed.
                isCanceled = true;
            }
                                     });

        // next

        ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {

               isPaused = true;
               // Skipping stops the countdown and announces the pause with the next exercise's
               // name, then opens the rest screen without calling onCountdownFinish, so no whistle
               // plays and this activity stays on the back stack.
               isCanceled = true; // Stop the timer
               if (sharedPref.getBoolean("voz", true)) {
                   Resources r = getResources();
                   String message = r.getString(R.string.pausa);
                   String next = ejercicioNext; // Get the next exercise name
                   message += next; // Add the next exercise name to the message
                   ttsManager.initQueue(message);
               }
               // The zero transition animations make the switch to the rest screen instant.
               Intent intent = new Intent(MainActivity1.this,
                       Pause_2.class);
               startActivity(intent);
               overridePendingTransition(0, 0);
}
         });


        // close

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the left button, this only pauses, so the countdown can be continued
                // after the dialog closes.
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Cambia el valor de isPaused a true para pausar la clase cuando se abre el lugar para compartir
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Pauses before opening the system share chooser with the store link as plain
                // text.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        // progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the other side as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds: 35 * 1000 = 35000.
        long mills = duration * 1000;

        // Starts the first countdown right away on creation, firing every 100 ms.
        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long millisUntilFinished) {
                // Any pause or cancel flag stops the timer on the next tick, at most 100 ms after
                // the flag is set.
                if (!isPaused && !isCanceled) { // Stop the timer once paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The same scaling as the resume timer, so both timers fill the progress bar
                    // the same way.
                    int track = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(track);
                    // Saving only on running ticks keeps the resume point at the last time
                    // actually shown.
                    timeRemaining = millisUntilFinished; // track the time able to save
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is loaded at creation, so it can be ready by the time the user
        // exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop always halts.
        gifImageView.startAnimation();

        // Resuming reuses the continue button's handler, which restarts the timer from
        // timeRemaining and speaks the resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for auto-resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it pauses and opens the same confirm dialog as the
        // close button.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // called when the countdown ends
    private void onCountdownFinish(){
        // Clears the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);
        // The whistle plays when the "pito" setting is on or unset.
        if(sharedPref.getBoolean("pito", true) ){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            Resources r = getResources();
            String message =r.getString(R.string.pausa);
            String next = ejercicioNext; // Get the next exercise name
            message += next; // Add the next exercise name to the message
            ttsManager.initQueue(message);
        }
        // Opens the rest screen, then finishes this activity, so back from the rest screen does
        // not return to a completed exercise.
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * A confirmation dialog built and shown entirely inside its constructor, with buttons to
     * dismiss, continue or leave the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Uses the context passed in, which is always this activity in the callers shown.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, and the exercise stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrarDialogoRemove = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonexit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogoRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only; the stop flags set by the caller remain, so the user must
                    // press continue to resume.
                    dialog.dismiss();

                }
            });

            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity stops its timer through isCanceled and is finished
                    // below.
                    startActivity(new Intent(MainActivity1.this.getApplicationContext(), Clase9ActivityEntreno1.class));
                    // As with the banner, the interstitial is shown exactly when the monthly flag
                    // is false; the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {//subs1
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // subs3
                            }
                        }
                    }else{
                        // show the interstitial to non-subscribers
                        mInterstitialAd.show();
                    }
                    // Setting the flag before finishing makes any pending tick cancel the timer
                    // rather than update views.
                    isCanceled = true; // Stop the timer
                    dialog.dismiss();
                    // Finishing removes this exercise from the back stack once the workout screen
                    // has been started.
                    finish();
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog but leaves the countdown paused; only the continue button
                    // restarts it.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /////////////////////////// Banner /////////////////////////////////////

    private void setUpBottomBanner() {

        // Builds a banner request marked for the test device and loads it into the bottom AdView.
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
    //////////////////////////Banner ////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the banner; the null check guards against the view
        // not being found in the layout.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /////////////// add adsInterstitial/////////////////

            private void requestNewInterstitial() {
                // Builds a fresh request each time and loads it into the single interstitial
                // instance shared by the exit path and the close listener.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
}
