/*
 * Runs one timed exercise step of a giant-set workout. It shows the exercise title, a GIF loaded
 * from assets, and a 35-second countdown on a circular progress bar, with optional voice and
 * whistle cues. One CountDownTimer field is replaced whenever the countdown restarts. Pausing sets
 * isPaused or isCanceled so the running timer cancels itself on its next tick, while timeRemaining
 * keeps the last remaining milliseconds for the play button to resume from. When the countdown
 * ends or an arrow is pressed, the screen announces the next step, opens Pause_3 or Pause_4 and
 * finishes itself. Subscription flags in a private preference file decide whether banner and
 * interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. The voice and whistle
     * settings live apart from it, in the default preferences read through sharedPref.
     */
    public static final String PREF_FILE ="MyPrfDB"; //preference
    /**
     * Opens the file with mode 0 (private) on each call; the caller must commit or apply the
     * returned editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String valueToGet){

        return getPreferenceObject().getBoolean(valueToGet, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * The same test device id is added to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";    private AdView mBottomBanner;


        /**
         * Milliseconds left at the most recent tick that ran while not paused; the play button
         * builds its new timer from this value.
         */
        private long timeRemaining = 0;
        /**
         * Holds whichever timer is current; onCreate, the play button and onStop all replace or
         * cancel it through this field.
         */
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when a countdown was running, so onStart knows to resume it rather
         * than leave it paused.
         */
        private boolean resumeOnStart = false;

        private TTSManager ttsManager = null;
        /**
         * Exercise length in whole seconds, used both to size the first timer and to scale ticks
         * to progress.
         */
        private int duration;
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * isPaused stops the countdown but keeps timeRemaining for resuming; isCanceled marks that
         * the screen is leaving. Either flag makes the next tick cancel the timer.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        private SharedPreferences sharedPref;

        /**
         * ejercicioNext holds the name of the following exercise, which is spoken when this step
         * ends or the forward arrow is pressed.
         */
        String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext, ejercicioVideo;

        private GifImageView gifImageView;

        /**
         * Shown only from the exit dialog, and only when the monthly subscription flag is false.
         */
        private InterstitialAd mInterstitialAd;




        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Locking portrait keeps rotation from recreating the activity, which would run
            // onCreate again and restart the countdown from the full duration.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName   = getResources().getString(R.string.man_m8_13);
        ejercicioDesc   = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";
        ejercicioNext   = getResources().getString(R.string.man_m8_1);
        // Final copies let the anonymous click listener below read the values it passes to the
        // detail screen.
        final String title=ejercicioName;
        final String description=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId= ejercicioVideo;

         ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);
         ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if the asset
        // cannot be opened, the screen still loads without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException e) {
        }
                 ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise. Setting isPaused stops the countdown on its
        // next tick, and because onStop then sees it paused, it does not set resumeOnStart, so the
        // user must press play after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);


                startActivity(intent);
            }
        });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            String tiempoPrepa = "35";
            duration = Integer.parseInt(tiempoPrepa);


            //Info
            View button=findViewById(R.id.buttonInfoClases);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is paused before the info dialog opens and stays paused until
                    // play is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoGiantSet dialogInfoClases = new DialogInfoGiantSet(MainActivity3.this);
                }
            });

            //banner
            mBottomBanner = findViewById(R.id.av_bottom_banner);

            // The banner is hidden whenever the monthly flag is true, whatever the biyearly and
            // yearly flags hold; only when the monthly flag is false is a banner ad requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            }else {
                setUpBottomBanner();
            }

            // play
            ImageView continuar=(ImageView)findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Resume builds a fresh timer from the saved remaining time instead of
                    // restarting the full duration; the old timer is cancelled
                    // first.
                    long countdownDuration = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(countdownDuration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Progress stays scaled to the full duration, not to the resumed
                                // span, so the bar continues from where it stopped instead of
                                // jumping back to full.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // Cancelling from inside the tick is how a pause or exit actually
                                // stops this timer; timeRemaining keeps the value from the last
                                // unpaused tick.
                                cancel();
                            }
                        }
                        @Override
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();


                    // A true value means voice is enabled, and it is
                    // the default.
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String s = getResources().getString(R.string.sn_weiter);
                        // ttsManager is assigned later in onCreate, but click handlers only run
                        // after onCreate has returned, so it is set by then.
                        ttsManager.initQueue(s);
                    }
                }
            });

            // pausa
            ImageView pausa=(ImageView)findViewById(R.id.pausa);
            // Pause only sets isPaused; the timer cancels itself on its next tick, within about
            // 100 ms, and timeRemaining keeps the value the play button resumes from.
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String s = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(s);
                    }
                    isPaused = true;
                }
            });

//izquierda

            ImageView left=(ImageView)findViewById(R.id.left);
            // Back arrow: stops the countdown for good and announces the pausa string followed by
            // the current exercise name. It then opens Pause_3 without a transition animation and
            // finishes this screen.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isPaused = true;
                    isCanceled = true;
                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String s = getResources().getString(R.string.pausa);
                        String sitem =ejercicioName;
                        String s_tts = s + sitem;

                        ttsManager.initQueue(s_tts);
                    }
                    Intent intentpause = new Intent(MainActivity3.this,Pause_3.class);
                    startActivity(intentpause);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

// derecha
            ImageView right=(ImageView)findViewById(R.id.right);
            // Forward arrow: the same steps as the back arrow, but it announces the next exercise
            // and opens Pause_4, the screen also reached when the countdown ends.
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPaused = true;
                    isCanceled = true;

                    boolean voz = sharedPref.getBoolean("voz", true);
                    if (voz) {
                        String s1 = getResources().getString(R.string.pausa);
                        String sitem =ejercicioNext;
                        String sitem_tts= s1 + sitem;

                        ttsManager.initQueue(sitem_tts);
                    }

                    Intent intentpause = new Intent(MainActivity3.this,Pause_4.class);
                    startActivity(intentpause);
                    overridePendingTransition(0,0);
                    finish();
                }
            });



            //cerrar
            View cerrar_rutina =findViewById(R.id.buttonClose);
            // The dialog shows itself from its constructor. Pausing here means the countdown stays
            // stopped after the user picks continue in the dialog, until play is pressed.
            cerrar_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = MainActivity3.this;
                    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            //compartir
            View share =findViewById(R.id.buttonShare);
            // The countdown is paused first because the share chooser covers this screen; the
            // shared text is only the store link.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String urlapp ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,  urlapp);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
                }
            });




            //Barra Circular
            progressBar = findViewById(R.id.progressBar);
            // Rotates the bar view half a turn, which changes where its fill starts and which way
            // it runs.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            // The speech engine is set up before the first timer starts, so it exists before any
            // tick or button queues speech.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // Create a new CountDownTimer running for the full exercise duration
            long countdownDuration = duration * 1000;
            countDownTimer = new CountDownTimer(countdownDuration, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Worked example: with duration 35, a tick at 17500 ms shows "17" and sets
                        // progress 17500 / 350 = 50, so the bar falls from 100 toward 0 over the
                        // whole exercise.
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

//inter
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so that a loaded ad is ready the
        // next time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override

            public void onAdClosed() {

                requestNewInterstitial();

            }

        });
            // Loads the first interstitial now so that one can be ready by the time the user
            // leaves.
            requestNewInterstitial();
        }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so the countdown resumes from timeRemaining and
            // the resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user had already paused stays paused
        // and does not auto-resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for the next tick, stops the timer at once
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
        public void onBackPressed() {


             // The back key never leaves directly. It shows the exit dialog and pauses the
             // countdown, and only the dialog's leave button finishes the screen.
             DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        }








        /**
         * Ends the step when a timer reaches zero. It empties the bar, plays a whistle if "pito"
         * is on (default true) and announces the next exercise if "voz" is on. It then opens
         * Pause_4 and finishes, the same path the forward arrow takes.
         */
        private void onCountdownFinish() {
            progressBar.setProgress(0);
            boolean pito = sharedPref.getBoolean("pito", true);  //silbato
            if (pito) {
                SoundPool.playWhistle(getApplicationContext());
            }
            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
                String s1 = getResources().getString(R.string.pausa);
                String sitem = ejercicioNext;
                String sitem_tts= s1 + sitem;

                ttsManager.initQueue(sitem_tts);
            }

            Intent intentpause = new Intent(MainActivity3.this,Pause_4.class);
            startActivity(intentpause);
            overridePendingTransition(0,0);
            finish();
        }



        /**
         * Builds and shows the exit confirmation dialog entirely in its constructor, so creating
         * an instance is all a caller does. Its close icon and continue button only dismiss it,
         * leaving the countdown paused.
         */
        private class DialogCerrarRutina{
            private DialogCerrarRutina(final Context context){
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable, so the back key also dismisses the dialog, with the same effect as
                // continue.
                dialog.setCancelable(true);
                // A transparent window background lets only the layout's own drawn shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                Cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens Clase5ActivityNivel_3 before this screen finishes, so the user
                        // lands there after leaving.
                        startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
                        // The interstitial is shown only when the monthly flag is false; when that
                        // flag is true, no ad is shown whatever the other flags hold.
                        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            MainActivity3.this.mInterstitialAd.show();
                        }
                        // Leaving also finishes this screen. Setting isCanceled makes the
                        // running timer cancel itself on its next tick so it cannot reach
                        // onCountdownFinish.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {  dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }


    /**
     * Loads the bottom banner; onCreate calls it only when the monthly subscription flag is false.
     * The listener callbacks do nothing.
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

    @Override

    public void onResume() {

        super.onResume();

        // Forwards the activity lifecycle to the banner so that its ad work resumes with the
        // screen.
        if (mBottomBanner != null) {

            mBottomBanner.resume();

        }

    }


    //pausar

    @Override

    public void onPause() {

        super.onPause();

        // Pauses the banner's ad work while the screen is not in the foreground.
        if (mBottomBanner != null) {

            mBottomBanner.pause();

        }

    }


    //destruir

    @Override

    public void onDestroy() {

        super.onDestroy();

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {

            mBottomBanner.destroy();

        }

    }


    /**
     * Builds a fresh request on each call; onCreate and onAdClosed call it, so a new ad loads
     * after each one is closed.
     */
    private void requestNewInterstitial()
    {
        AdRequest request = new AdRequest.Builder()


                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }

}
