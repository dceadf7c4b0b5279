/*
 * Runs the ten-second "get ready" countdown shown between two exercises of a workout sequence,
 * with a looping exercise GIF, a timer, a progress bar, spoken and whistle cues, and ads hidden
 * for subscribers. onCreate wires every control and starts a CountDownTimer. Each tick checks the
 * shared isPaused and isCanceled flags, so the handlers that set them stop the countdown on its
 * next tick, and Continuar builds a fresh timer from timeRemaining. A timer that finishes opens
 * MainActivity2 and closes this screen; the arrows jump to MainActivity1 or MainActivity2
 * directly. onStop and onStart pause a running countdown and resume it through the Continuar click
 * handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences, which hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    /**********ADMOB BANNER INFER ********************/
    private AdView mBottomBanner;

    /**
     * Passed to every ad request built in this class, both banner and interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. The tick handlers also divide by it to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by any action that should halt the countdown. The timer only reads it on each tick, so
     * it stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left, so a timer that is still ticking cancels itself instead
     * of reaching onFinish and opening MainActivity2.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. Continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //****Shared Preferences************//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Read subscription flag
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save subscription flag
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /************************ onCreate**************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_1);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m9_7);
        // Names a file in the app's assets, which is loaded as raw bytes below.
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF image
        gifImageView = findViewById(R.id.gifImageView);

        //Read GIF file
        InputStream inputStream = null;
        byte[] bytes;
        try {
            // The whole GIF is read into memory. If the asset cannot be opened or read, the view
            // stays blank and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);

            bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            //ignore, the GIF is simply not shown
        }

        // Highlight the exercise icon
        ImageView imageView2 = findViewById(R.id.ejer2);
        imageView2.setImageResource( R.drawable.ic_ejercicios);
        imageView2.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Image icon
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

       //Show info & Params
        final String TITULO = ejercicioName;
        final String DESC = ejercicioDesc;
        final String GIF = ejercicioGif;
        final String VIDEO = ejercicioVideo;
        LinearLayout text1 = (LinearLayout) findViewById(R.id.info);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                //stop Animatin GIf
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. The timer discards itself on its
                // next tick, and only Continuar or the onStart resume restarts it.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",TITULO);
                intent.putExtra("desc", DESC);
                intent.putExtra("gif", GIF);
                intent.putExtra("video", VIDEO);
                startActivity(intent);

            }
        });

        /*
        ****************************************************************************************************************
        ********************************************SUBSCRIBE section****************************************************
        ****************************************************************************************************************
         */

        //****Mi BAR****//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. The nested biyearly and yearly checks run only when
        // it is set, and they just hide the banner again. When it is unset, banner ads load
        // whatever the other flags say.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            //si has subscripto apaga
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                //si has subscripto apaga
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    //si has subscripto apaga
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            //Ads
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, and both
        // read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown lasts 10 seconds, so millisInFuture below is 10 * 1000 = 10000.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains from the opposite side to its layout
        // default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;
        /*-----------------------------------------------------Dialog button info ejercicio**************************/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop Animatin GIf
                gifImageView.stopAnimation();
                isPaused = true;

                // Like the other handlers, this sets the flag before the dialog appears, so the
                // countdown stays paused afterwards until Continuar is pressed.
                new DialogInfoGiantSet(Pause_2.this);


            }
        });



        /*-----------------------------------------------------Start Contar Time Desendente**************************/

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction. For example, 7350 ms left shows "7",
                    // and anything under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100 here, so the progress is milliseconds left over 100.
                    // For example, 7350 gives 73, and the value falls from 100 at the start to 0
                    // at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused timer is cancelled, not suspended. Resuming always builds a new
                    // timer from timeRemaining, which still holds the value from the last unpaused
                    // tick.
                    cancel();
                }
            }

            public void onFinish() {
                // At the end the whistle plays and the next exercise's name is spoken, each only
                // if its toggle is on. Then the workout moves on.
                boolean sonido = sharedPref.getBoolean("pito", true);
                if (sonido) {
                    //play whistle
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String mensaje = ejercicioName;
                    //Habla en Speaker
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // With no transition animation, MainActivity2 replaces this screen seamlessly.
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity2 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close asks for confirmation. The flag set next keeps the countdown from
                // finishing and moving on while the dialog is open.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                //stop Animatin GIf
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // ButtonShared declaration
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                //stop Animatin GIf
                gifImageView.stopAnimation();
                // Sharing leaves the screen, so the countdown is paused as for the other actions.
                // Only Continuar resumes it.
                isPaused = true;

                Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
                iShare.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                iShare.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(iShare, "Share with"));
            }
        });


        /**********************Button continuar*******************************************/
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                // Speaks the resume phrase if voice is on. This also happens when onStart triggers
                // this handler automatically.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    //Habla en Speaker
                    ttsManager.initQueue(mensaje);
                }

                //start Animatin GIf
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The flags are cleared before the new timer starts, so its first tick is accepted
                // rather than cancelled.
                long milliseconds = timeRemaining;
                // Resuming builds a new timer from timeRemaining, after cancelling the earlier one.
                // It keeps the same tick rate and flag checks as the first timer.
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the views at once or
                    // both opening MainActivity2.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the progress is still scaled to the full
                            // ten seconds. For example, resuming with 4200 ms left shows 42 on the
                            // bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean sonido = sharedPref.getBoolean("pito", true);
                        if (sonido) {
                            //play whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje =  ejercicioName;

                            //Habla en Speaker
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        // This clears the task the same way as the first timer's finish, since
                        // either timer may be the one that completes.
                        finishAffinity();

                    }
                }.start();
            }
        });

        /*-----------------------------------------------------Button Pausa ejercicio**********************************/
        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                //stop Animatin GIf
                gifImageView.stopAnimation();
                // Pausing only sets the flag, and the next tick cancels the timer. timeRemaining
                // keeps the value from the last tick before the pause.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    //Habla en Speaker
                    ttsManager.initQueue(mensaje);
                }

            }
        });



        /*-----------------------------------------------------Button left********************************************/
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags makes the current timer cancel itself on its next tick
                // instead of firing onFinish after this screen has closed.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // Going back announces the previous exercise, which is ejercicio0Name, not the
                    // upcoming one.
                    String mensaje = ejercicio0Name;
                    //Habla en Speaker
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish, so only this activity closes and
                // the rest of the back stack stays.
                finish();

            }
        });

        /*-----------------------------------------------------Button Right********************************************/
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // As with the left arrow, both flags are set so a pending tick cannot start
                // MainActivity2 a second time.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String mensaje = ejercicioName;
                    //Habla en Speaker
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*-----------------------------------------------------INTERSTICIAL ADD**************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Once a shown interstitial is closed, a new one is requested right away for the next
        // time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the next interstitial
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }/********************************************fin onCreate**************************/




        /*-----------------------------------------------------OnStart, onStop************************/
       @Override
       protected void onStart() {
                    // onStart also runs right after onCreate. At that point resumeOnStart is
                    // false, so only the GIF starts.
                    super.onStart();
                       //Start Animatin GIf
                       gifImageView.startAnimation();

                    if (resumeOnStart) {
                        resumeOnStart = false;
                        // The resume goes through the Continuar handler, so it rebuilds the timer
                        // from timeRemaining and speaks the resume phrase.
                        findViewById(R.id.continuar).performClick();
                    }
                   }
                   @Override
                   protected void onStop() {
                    super.onStop();
                    // Only a running countdown is remembered and stopped. If the user had paused
                    // it before leaving, the screen comes back still paused.
                    if (!isPaused && !isCanceled) {
                        resumeOnStart = true;
                        isPaused = true;
                        // Cancels at once rather than waiting for a tick, since ticks may not
                        // update the UI while the activity is stopped.
                        countDownTimer.cancel();
                    }
                    gifImageView.stopAnimation();
                   }

        /*-----------------------------------------------------BackpressButton*****************************/
        @Override
        public void onBackPressed() {
                   // Back behaves like the close button: it opens the exit dialog and pauses the
                   // countdown instead of leaving straight away.
                   new Pause_2.DialogCerrarRutina(this);
                   //stop Animatin GIf
                   gifImageView.stopAnimation();
                   isPaused = true;

               }

               /*-----------------------------------------------------INTERSTICIAL ADD ********************************************/
               private void requestNewInterstitial() {
            // A new request is built for each load, and each carries the test device id.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

               /*-----------------------------------------------------ADD BAR SUBSCRIBE**************************/

        // show add medio
        private void setUpBottomBanner() {

            // Called only for users without the monthly flag. Both listener callbacks are empty,
            // so the banner's outcome changes nothing else on screen.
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
            // These handlers pass the activity lifecycle to the banner, pausing, resuming and
            // destroying it with the screen. The null checks skip this when no banner view was
            // found.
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
               /*----------------------------------------------DIALOGS button 2***************************************************/
               private class DialogCerrarRutina {

            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Dismissing by Back or a tap outside only closes the dialog. The countdown stays
                // paused until Continuar is pressed.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {

                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Leaving opens Clase13ActivityEntreno6, the routine's own screen, before
                        // this activity finishes.
                        Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno6.class);
                        startActivity(intent);

                        //Show interstitial and back
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            //si has subscripto apaga
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }

                        // The dialog is dismissed and this activity finished below. Setting
                        // isCanceled makes the running timer cancel itself on its next tick, so it
                        // cannot open MainActivity2 after leaving.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        // Continuing just closes the dialog. It does not restart the countdown, so
                        // the main Continuar button is still needed.
                        dialog.dismiss();


                    }
                });

                dialog.show();
            }
        }

        /**
         * Declared last but assigned early in onCreate, before onStart or any click handler can
         * use it.
         */
        private GifImageView gifImageView;
}
