/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF from assets, counts down
 * 35 seconds on a text view and progress bar, and then opens the next pause screen. The
 * countdown's onTick checks the shared isPaused and isCanceled flags and cancels the timer once
 * either is set. It stores the last remaining milliseconds in timeRemaining so the continue button
 * can start a fresh timer from there. onStop and onStart use resumeOnStart to halt a running
 * countdown while hidden and restart it when shown. Voice prompts and a whistle follow default
 * preferences, and ads appear only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every control on the screen works by setting or clearing the two flags, or by replacing the
 * timer; no timer is ever resumed in place.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Opens the same private (mode 0) file PREF_FILE as getPreferenceObject, so flags saved here
     * are the ones getSubscribeItemValueFromPref reads back.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * Returns false for a key that was never stored, so a device with no saved flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        return getPreferenceObject().getBoolean(Item, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /*-----------------------------------------------------------------------------------------*/

    //Anuncio Banner
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Test-device identifier added to every AdRequest built in this class, banner and interstitial
     * alike.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds only the subscription flags; the voice and whistle switches are read from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /*-----------------------------------------------------------------------------------------*/
    private SharedPreferences sharedPref; //Para la voz
    private TTSManager ttsManager = null; //para la voz
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;

    /*-----------------------------------------------------------------------------------------*/

    private int duration;
    /**
     * Set by every action that interrupts the countdown; the running timer sees it on its next
     * tick and cancels itself, so setting it is enough to stop the clock.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another screen or closed; like isPaused it stops the timer
     * at its next tick, and onStop schedules no resume while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, used by the continue button as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, telling onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    String   ejercicioName;
    String   ejercicioDesc;
    String   ejercicioGif;
    String   ejercicioVideo;
    String   ejercicioNext;
    /*-----------------------------------------------------------------------------------------*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif =  "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        // Taken from the same string resource as ejercicioName, so the forward and backward
        // announcements speak the same name.
        ejercicioNext = getResources().getString(R.string.man_m3_21);



        ImageView image =  (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo =  (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into memory and handed to the view as bytes; if opening or
        // reading throws, the exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer  =   (ImageView)findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info =   findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF asset name and video
        // id. Because isPaused is set first, onStop sees the countdown as paused and does not
        // schedule a resume, so on return the timer stays stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity13.this.startActivity(intent);
            }
        });

			/*-----------------------------------------------------------------------------------------*/

        //Para la voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			/*-----------------------------------------------------------------------------------------*/
        //segundos del ejercicio

        duration = Integer.parseInt("35");

		/*-----------------------------------------------------------------------------------------*/

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown before the class information dialog is created.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 CustomDialog = new DialogInfoClase9Entreno3(MainActivity13.this);
            }
        });

        /*------------------------------------------------------------------------------------------*/

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        //Ejecuta Anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner stays hidden whatever the
            // biyearly and yearly flags hold, and when it is false the banner ad is loaded.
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

        /*------------------------------------------------------------------------------------------*/

        // Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes the countdown by clearing both flags and starting a new timer for the time that
        // was left, then plays the resume prompt if voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Milisegundos que quedan de la cuenta atrás
                final long secsPerFn = timeRemaining;

				/*------------------------------------------------------------------------------------------*/


                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking at once
                    // and both reaching onCountdownFinish.
                    countDownTimer.cancel();
                }
                // Example: paused with 12400 ms left gives a new 12400 ms timer ticking every 100
                // ms, so the display carries on from 12.
                countDownTimer = new CountDownTimer(secsPerFn, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on every tick, which is how pause, the arrows and
                        // the close dialog stop this timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down: 12900 ms left
                            // shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining time as a percentage of the full duration:
                            // duration*10 is 350 for 35 s, so 17500 ms left gives 50 and 35000 ms
                            // gives 100.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        MainActivity13.this.onCountdownFinish();
                    }
                }.start();


                // "voz" defaults to true, so voice prompts play unless the setting has been stored
                // as false.
                if (sharedPref.getBoolean("voz", true)) {
                    //La cuenta atrás en seg hara un inicio con información
                    String x =  getResources().getString(R.string.sn_weiter);

                    (ttsManager).initQueue(x);
                }
            }
        });


        /*------------------------------------------------------------------------------------------*/
        //Pause

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag; the timer cancels itself on its next tick, leaving timeRemaining at
        // the value of the last tick it handled.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String x =  getResources().getString(R.string.sn_pause);
                    (ttsManager).initQueue(x);
                }
                isPaused = true;

            }
        });


        /*------------------------------------------------------------------------------------------*/
        //left
        ImageView left = (ImageView)findViewById(R.id.left);
        // Going back: both flags stop the timer, the voice says the pause text plus this
        // exercise's name, and Pause_13 replaces this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String x =  getResources().getString(R.string.pausa);
                    String y = ejercicioName;

                    (ttsManager).initQueue(x+y);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                MainActivity13.this.startActivity(intent);
                // Zero animations make the switch instant, and finish removes this screen from the
                // back stack so Back does not return to a stopped timer.
                overridePendingTransition(0,0);
                finish();

            }
        });

        /*------------------------------------------------------------------------------------------*/
        //right

        ImageView right = (ImageView)findViewById(R.id.right);
        // Going forward skips the rest of the countdown and opens Pause_14, the same screen
        // reached when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String x =  getResources().getString(R.string.pausa);
                    String y =  ejercicioNext;

                    (ttsManager).initQueue(x+y);
                }


                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                MainActivity13.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

		/*------------------------------------------------------------------------------------------*/

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        // Pauses before the close dialog opens; its continue and close buttons only dismiss it, so
        // the countdown stays stopped until the continue button on this screen is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina CustomDialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
			/*-----------------------------------------------------------------------------------------*/
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the exercise first, then sends the store link as plain text through the
        // system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end from its default as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after the listeners are registered but still inside onCreate, so it exists
        // before any of them can be clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer :
        final long secsPerFn = duration * 1000;

        // Initial countdown of duration*1000 ms, 35000 ms here, started as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(secsPerFn, 100){

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                MainActivity13.this.onCountdownFinish();
            }
        }.start();


			/*------------------------------------------------------------------------------------------*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loaded here so it can be shown when the user exits through the close dialog; onAdClosed
        // requests another so a later show has an ad ready.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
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

        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue path: flags cleared, old timer cancelled, new timer
            // from timeRemaining, and the voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    /*-----------------------------------------------------------------------------------------*/


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one already paused
        // or cancelled stays stopped after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate always creates one before the
            // screen can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The Back key shows the same close dialog as the close button instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina CustomDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish: clears the bar, plays the whistle if "pito" (default
     * true) is on, announces the next exercise if voice is on, and replaces this screen with
     * Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String x =  getResources().getString(R.string.pausa);
            String y = ejercicioNext;

            (ttsManager).initQueue(x+y);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        MainActivity13.this.startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /*-----------------------------------------------------------------------------------------*/
    //**********************************************************************
    //**************************** AD ADMOB*********************************

    //Anuncio Banner
    private void setUpBottomBanner() {

        // The banner request carries the test-device id like the interstitial request.
        AdRequest adRequest = new
                AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused, resumed and destroyed along with the activity so it does not keep
        // working while the screen is hidden or gone.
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

    /*------------------------------------------------------------------------------------------*/
    //Interstitial
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed, so a freshly
        // loaded ad is normally waiting.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*-----------------------------------------------------------------------------------------*/
    //Ejecuta Cuadro_Dialogo rutina Cerrar
    private class DialogCerrarRutina {

        /**
         * Building and showing the dialog both happen in the constructor, so creating an instance
         * is all its callers do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogW = new Dialog(context);
            dialogW.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogW.setCancelable(true);
            // A transparent window background leaves only the layout's own content visible.
            dialogW.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogW.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - image and buttons

            ImageView buttonCerrar = (ImageView) dialogW.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogW.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogW.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogW.dismiss();
                }
            });

            // Exit: opens Clase12ActivityEntreno11, shows the interstitial only when the monthly
            // flag is false, marks the countdown cancelled and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(),Clase12ActivityEntreno11.class);
                    startActivity(i);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes onStop skip scheduling a resume as this screen
                    // closes.
                    isCanceled = true;

                    dialogW.dismiss();
                    finish();
                }
            });

            // Dismissing leaves isPaused set, so the countdown resumes only through the continue
            // button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogW.dismiss();
                }
            });

            dialogW.show();

        }
    }

}
