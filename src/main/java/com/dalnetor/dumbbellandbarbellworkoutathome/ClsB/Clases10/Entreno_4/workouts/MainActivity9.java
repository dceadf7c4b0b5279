/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a circular countdown of 35 seconds, then moves on to the next pause
 * screen. A helper countdown timer drives the display. The isPaused and isCanceled flags are
 * shared by every button and lifecycle callback, and the next timer tick cancels the timer when
 * either flag is set. That leaves timeRemaining at its last value, so Continue can start a new
 * timer from there. Spoken cues and a whistle depend on default preferences, while subscription
 * flags in a separate preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Display and hand-off data for the current exercise, all set in onCreate; ejercicioNext is
     * the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif, ejercicioVideo, ejercicioNext;
    //deviceID para el entorno de desarrollo
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share, close and back actions; the timer does not stop at once but
     * cancels itself on the next tick that sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it is cleared only by Continue, and
     * onStop checks both flags before deciding to auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from each running tick; Continue builds its new timer from this
     * value, so it holds the resume point after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can restart it through the
     * Continue button.
     */
    private boolean resumeOnStart = false;
    //buil in interstitial RL
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file holding one boolean per subscription SKU, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor used in both
     * timers.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Opens the subscription preference file in private mode (0) on each call rather than caching
     * it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the SKU was never stored, so a user with no stored flag is treated as
     * unsubscribed and shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit writes synchronously, so the flag is stored when the call returns.
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With orientation fixed, rotating the device does not recreate the activity, which would
        // rebuild the timer from the full duration in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //vertical or portrait
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        //titulo
        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //gif
        try {
            // The whole GIF asset is read into memory because GifImageView takes a byte array; on
            // IOException the empty catch leaves the view blank and the rest of the screen still
            // works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //enviar al detalle por variable local
        final String titulo = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        //imagen de herramienta
        ImageView equipo = (ImageView) findViewById(R.id.ejer9);
        equipo.setImageResource(R.drawable.ic_tool_8);

        //info
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the workout: the flag makes the next tick
                // cancel the timer, and onStop will not set resumeOnStart, so returning needs a
                // press on Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // obtain shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration of the timer in seconds
        duration = Integer.parseInt("35");
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity9.this);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested biyearly and yearly checks set the same visibility), and when it is false a
        // banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE);
            //App Monthly subscription code.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //App Biyearly subscription code.
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    //App Yearly subscription code.
                }
            }
        }else {
            setUpBottomBanner();
        }
        //Start Imagen
        //boton Start
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining rather than from the full duration; both flags are
                // cleared first so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //add time to timer
                if (countDownTimer != null) {
                    // Cancelling the earlier timer stops two timers from writing to the same views
                    // and to timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are shown by integer division, so 34999 ms left
                            // displays 34 even though the timer ticks every 100 ms.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer: with duration 35 the
                            // divisor is 350, so 35000 ms left gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Code for when the countdown is finished goes here
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" key is absent from the default
                // preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruccion);
                }
            }
        });

        //boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and keeps the last stored timeRemaining.
                gifImageView.stopAnimation();
                //add voz para pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruccion);
                }
                isPaused = true;
            }
        });
        //botones next y back
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any pending tick cancels the timer before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioName;
                    // The spoken cue is the "pausa" string followed directly by the exercise name,
                    // with no separator added.
                    String champ = instruccion + ejerc;
                    ttsManager.initQueue(champ);
                }
                // Back goes to the previous pause screen; finishing this activity keeps the back
                // stack from growing as the user steps through the exercises.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);//do not transitions
                finish(); // call this to finish the current activity
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioNext;
                    String champ = instruccion + ejerc;
                    ttsManager.initQueue(champ);
                }
                // Forward goes to the same pause screen that onCountdownFinish opens when the time
                // runs out.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0); //do not transitions
                finish(); // call this to finish the current activity
            }
        });

        //boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close shows the confirmation dialog and pauses; choosing to continue there only
                // dismisses it, so the timer stays stopped until Continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system share chooser after pausing
                // the workout.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // initializing our views.
        progressBar = findViewById(R.id.progressBar);
        // modify progressBar for the anti clock rotation
        progressBar.setRotation(180);
        // These views must be assigned before the first timer starts below, because its ticks
        // write to them.
        textView = findViewById(R.id.timer);

        // on below line we are initializing our text to speech object.
        ttsManager = new TTSManager();
        // The listeners above use ttsManager, which is null until this line; they can only fire
        // after onCreate returns, so the assignment is in place by then.
        ttsManager.init(MainActivity9.this);

        // duration is an int, so 35 * 1000 is computed in int arithmetic before it is widened to
        // long; 35000 fits easily.
        long millisInFuture = duration * 1000;
        //****************CountDown Timer*****************
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same pause test as in Continue: a paused or cancelled timer stops itself here
                // and leaves timeRemaining at the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Code for when the countdown is finished goes here
                onCountdownFinish();
            }
        }.start();

        //************* Interstitial RL **************

        /* Interstitial built */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now so it can be ready if the user leaves through the close
        // dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // After each ad closes a new one is requested, so a later exit can show an ad
                // again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //GIF IMAGE
        gifImageView.startAnimation();
        // Restarts the timer only when onStop stopped a running countdown; a pause made by the
        // user before leaving stays in place. performClick runs the same Continue listener,
        // including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; cancel is called directly
        // instead of waiting for the next tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //GIF IMAGE
        gifImageView.stopAnimation();
    }

    //dialog cerrar rutina y parar cronometro y gif

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-countdown step for both timers: it clears the ring, plays cues according to
     * the "pito" and "voz" preferences (both default on), then replaces this activity with the
     * next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // add sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // add voz para next
        if (sharedPref.getBoolean("voz", true)) {
            String instruccion = getResources().getString(R.string.pausa);
            String ejerc = ejercicioNext;
            String champ = instruccion + ejerc;
            ttsManager.initQueue(champ);
        }
        // Redirect to a different activity after countdown finishes
        Intent pause = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(pause);
        overridePendingTransition(0,0);//do not transitions
        finish(); // call this to finish the current activity
    }

    //ADS
    private void setUpBottomBanner(){
        // The request names the test device ID, so that device receives test ads.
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
        // The banner field is null-checked before each lifecycle call is forwarded to the ad view.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    //build in interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, so creating an instance is enough to
         * show it and callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The list screen is started; the dialog is then dismissed and this activity
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                    // Same rule as the banner: only the monthly flag matters, and users without it
                    // are shown the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //No any ads after the user has bought the product from Google Play
                        //App Monthly subscription code.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //No any ads after the user has bought the product from Google Play
                            //App Biyearly subscription code.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //No any ads after the user has bought the product from Google Play
                                //App Yearly subscription code.
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any remaining tick from updating the views while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the caller already set isPaused, so the
                    // timer stays stopped until the Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

}
