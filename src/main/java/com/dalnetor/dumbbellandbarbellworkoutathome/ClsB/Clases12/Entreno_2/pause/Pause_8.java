/*
 * Runs a 10-second rest countdown before an exercise: it shows the exercise name, an animated GIF
 * from assets and a seconds label with a progress bar. When the countdown ends it plays a whistle
 * and speaks the exercise name, as the default preferences allow, then opens MainActivity8 and
 * closes the task's activities. Every button steers one shared pair of flags, isPaused and
 * isCanceled; each timer's onTick checks them and cancels itself. Continue builds a fresh timer
 * from timeRemaining, and onStop/onStart use resumeOnStart to pause a running countdown in the
 * background and resume it afterwards. Subscription flags in a private preference file decide
 * whether the banner loads and whether the interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads PREF_FILE; the subscription flags live here,
     * apart from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Defaults to false, so a key that was never saved counts as not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns a success flag, which is
     * dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The progress bar and seconds label are written from every tick of whichever timer is
     * currently running.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; onCreate sets it to 10 and the progress formula divides by
     * duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;

    //TEXT TO SPEECH
    private TTSManager ttsManager = null;

    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled also marks that
     * the screen is being left, so onStop must not schedule an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-until-finish seen by a tick; it starts at 0 and continue restarts from it.
     * A tick that sees a flag cancels without updating it, so the paused value is the one from the
     * tick before.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once the
     * countdown is resumed.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Filled in onCreate; ejercicioName is spoken at the end and on next, ejercicio0Name on prev.
     * Both come from the same string resource here.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,
            ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and its running
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //nombres ejercicios
        ejercicio0Name= getResources().getString(R.string.man_m2_9);
        ejercicioName= getResources().getString(R.string.man_m2_9);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif= "man_m2_9.gif";
        ejercicioVideo= "ZtcHYLIKiho";

        //NOMBRE DEL EJERCICIO
        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //LEEMOS LA GIF DE ASSETS
        try {
            // Reads the whole asset into memory for GifImageView. On IOException the GIF view
            // stays empty and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView tablet = (ImageView) findViewById(R.id.ejer8);
        tablet.setImageResource(R.drawable.ic_ejercicios);
        tablet.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous info listener can capture them as extras for DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
//INFO--------------------------------------------------------
        LinearLayout a1 = (LinearLayout) findViewById(R.id.info);
        a1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Pauses before leaving for the detail screen. Because isPaused is already true,
                // onStop will not set resumeOnStart, and the countdown stays paused on return
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent pos4 = new Intent(Pause_8.this,DetailActCls.class);
                pos4.putExtra ("titulo", titulo);
                pos4.putExtra("desc", desc);
                pos4.putExtra("gif", gif);
                pos4.putExtra("video", video);
                startActivity(pos4);
            }
        });

//--------------------------------------------------------------------------------------------------------------------------------------------------
//COMPROBAR SUBS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the inner checks set the
        // same visibility again. If the monthly flag is false, the banner ad is loaded instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

//--------------------------------------------------------------------------------------------------------------------------------------------------
        TextView teuPause = (TextView) findViewById(R.id.textPausa);
        teuPause.setText(R.string.preparate);
//--------------------------------------------------------------------------------------------------------------------------------------------------
        //TIEMPO Y TIMER PROGRESO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 10 seconds; timeX below becomes 10 * 1000 = 10,000 ms.
        String durMin = "10";
        duration = Integer.parseInt(durMin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //--------------------------------------------------------------------------------------------------------------------
        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // One TTS manager serves the finish announcement and the pause, continue, prev and next
        // announcements.
        ttsManager.init(this);
//------------------------------------------------------------
//TIEMPO
        final long timeX = duration * 1000;
//infoclases_pause--------------------------------------------------------
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and the GIF before handing over to DialogInfoSuperSet with
                // this activity as context.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_8.this);
            }
        });
//-------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(timeX, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 7,500 ms remaining shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10,000 ms gives 100, 7,500 ms gives 75,
                    // and the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    Pause_8.this.progressBar.setProgress(progress);

                    //controla el tiempo
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PLAY AUDIO
                    String exc = ejercicioName;
                    ttsManager.initQueue(exc);
                }

                // Clears the bar, since the last tick usually leaves a small nonzero value.
                progressBar.setProgress(0);

                Intent pos1 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(pos1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task with
                // the same affinity, so back from MainActivity8 does not return to this pause or
                // the screens before it.
                finishAffinity();
            }
        }.start();

//--------------------------------------------------------------------------------------------------------------------------------------------------
// DIALOG CERRRAR RUTINA
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing here keeps the
                // countdown from ending while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
//--------------------------------------------------------------------------------------------------------------------------------------------------
//BOTON COMPARTIR
        ImageView send = (ImageView) findViewById(R.id.buttonShare);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens. The countdown stays paused afterwards, because
                // onStop sees isPaused and schedules no resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//--------------------------------------------------------------------------------------------------------------------------------------------------
//CONTINUAR: resume the countdown from the remaining time
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PLAY AUDIO
                    String TTSSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTSSpeak);
                }

                gifImageView.startAnimation();
                // Clearing both flags before the new timer starts lets its first tick run instead
                // of cancelling at once.
                isPaused = false;
                isCanceled = false;

                long reTime = timeRemaining;
                // Cancels the previous timer first, so only the new timer ticks and reaches
                // onFinish to open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from the
                // remaining time. For example, paused at 4,300 ms, it restarts at 4,300 with the
                // bar at 43 and the label at 4.
                countDownTimer = new CountDownTimer(reTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            Pause_8.this.progressBar.setProgress(progress);

                            //controla el tiempo
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        //PLAY AUDIO
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exc = ejercicioName;
                            ttsManager.initQueue(exc);
                        }

                        progressBar.setProgress(0);

                        Intent pos1 = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(pos1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//--------------------------------------------------------------------------------------------------------------------------------------------------
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "NewApi"})
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PLAY AUDIO
                    String TTSSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTSSpeak);
                }
            }
        });
//--------------------------------------------------------------------------------------------------------------------------------------------------
        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume while this activity is finishing.
                isCanceled = true;
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PLAY AUDIO
                    String exc0 = ejercicio0Name;
                    ttsManager.initQueue(exc0);
                }

                // Opens the previous exercise screen. finish() closes only this activity, unlike
                // the finishAffinity used when the countdown ends.
                Intent pos1 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(pos1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Skips the rest of the countdown. Both flags stop the running timer so its
                // onFinish cannot open MainActivity8 a second time.
                isCanceled = true;
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //PLAY AUDIO
                    String exc = ejercicioName;
                    ttsManager.initQueue(exc);
                }

                Intent pos1 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(pos1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//--------------------------------------------------------------------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so the next show has a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }
    //----------------------ON START ON STOP-----------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so nothing else happens. After an interrupted
        // countdown, clicking continue reuses its whole path: the voice cue, flag reset,
        // cancelling the old timer and restarting from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts the countdown only if it was running. A countdown the user paused, or a
        // screen being left, keeps resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Also cancels directly instead of waiting for the next tick, because a tick may not
            // arrive before the activity is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
//DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it; like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Only dismisses. The opener already set isPaused, so the countdown resumes
                    // only through the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Returns to Clase12ActivityEntreno2. The interstitial shows only when the
                    // monthly flag is false, and the inner checks only read values.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so onStop does not set resumeOnStart for a screen that
                    // is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //--------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Replaces the default back action, since super is not called. Back opens the close dialog
        // and pauses the countdown instead of leaving at once.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Every interstitial load uses a request built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
//--------------------------------------------------------------
    private void setUpBottomBanner() {
        // Loads the banner only for non-subscribers; the listener callbacks do nothing.
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBanner);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Checks for null before passing onResume, onPause and onDestroy to the banner view, as
        // the ads library expects for AdView.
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
}
