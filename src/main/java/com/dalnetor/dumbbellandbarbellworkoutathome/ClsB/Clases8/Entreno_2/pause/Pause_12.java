/*
 * Shows a 60-second rest screen before one exercise, with that exercise's title, its GIF from the
 * assets and its description, then opens the next workout screen when the countdown ends. The
 * countdown is driven by isPaused, isCanceled and timeRemaining. Buttons and lifecycle callbacks
 * set the flags, the next tick sees them and calls cancel() while keeping the last remaining time,
 * and the continue button builds a fresh timer from that time. Whistle and spoken cues follow two
 * settings in the default preferences. Subscription flags in a separate private preferences file
 * decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file for the subscription flags, separate from the default preferences
     * read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String itemName) { return getPreferenceObject().getBoolean(itemName, false);}
    /**
     * commit() writes synchronously and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(final String itemName, final boolean flag) { getPreferenceEditObject().putBoolean(itemName, flag).commit();}

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is shown as the title and spoken
     * on finish or next; onCreate sets both from the same string resource.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * isPaused makes the running timer call cancel() on its next tick. isCanceled marks that the
     * screen is being left. Only the continue button clears both.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until such a tick
     * records a value, and the continue button restarts from it.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicio0Name=getResources().getString(R.string.barra_m2_10);
        ejercicioName=getResources().getString(R.string.barra_m2_10);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif="barra_m2_10.gif";
        // Passed on to the detail screen together with the title, description and GIF name.
        ejercicioVideo="E_YTRdNN9Z8";
        TextView textTitulo= (TextView)findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
           // Load GIF image and animate GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if it cannot be opened, the exception is
        // swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer12Image = findViewById(R.id.ejer12);
        ejer12Image.setImageResource(R.drawable.ic_ejercicios);
        ejer12Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_08);
        //onclick info
        final String title=ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick; it only restarts when the continue button
                // is pressed after returning.
                isPaused=true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        //remove ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // The banner is hidden whenever the monthly flag is true, and the nested checks only set
        // GONE again. Otherwise the banner loads an ad, so the biyearly and yearly flags alone
        // never hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){mBottomBanner.setVisibility(View.GONE);
                }}}else{setUpBottomBanner(); }
        TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, used both for the timer length and to scale the progress value.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned half a turn so the bar is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, computed as int and widened to long.
        long differenceInMilliSeconds =duration*1000;
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
       //Open Info
       new DialogInfoWeider(Pause_12.this);
            }
        });

        //countdown timer
        countDownTimer = new CountDownTimer(differenceInMilliSeconds, 100){
            // Each tick either updates the display or, once paused or canceled, calls cancel(). A
            // pause therefore takes effect on the next tick, and timeRemaining keeps the value
            // from the last unpaused tick.
            public void onTick(long millisUntilFinished) {
                // Whole seconds rounded down, e.g. 59999 ms shows 59.
                if (!isPaused && !isCanceled) {textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 = 600 maps the time to a 0 to 100 scale: 60000 ms
                    // gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;}else {cancel();}
            }
            public void onFinish() {
               // Both "pito" and "voz" default to true, so the whistle and voice play until the
               // user turns them off.
               if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {String textExercise = ejercicioName;ttsManager.initQueue(textExercise);}
                progressBar.setProgress(0);
                // go on to the exercise
                Intent intent =new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so pressing back on the exercise screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();
        // cuadro de dialogo cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; choosing to continue in the dialog only
                // dismisses it, so the timer stays stopped until the continue button is pressed.
                new Pause_12.DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed store page address as plain text through the system chooser.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));

            }
        });

        // boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textExercise);
                }
                //time left
                long timeLeft =  timeRemaining;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops the previous timer before a new one starts, so two timers do not update
                // the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the tick and finish logic of the first timer, starting from timeLeft
                // instead of the full duration.
                countDownTimer = new CountDownTimer(timeLeft, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;}else {cancel();}
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {String textExercise = ejercicioName;ttsManager.initQueue(textExercise);}
                        progressBar.setProgress(0);
                        Intent intent =new Intent(Pause_12.this,MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        // boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pausing only sets the flag; the running timer calls cancel() on its own next
                // tick and leaves timeRemaining at its last value.
                if (sharedPref.getBoolean("voz", true)) {String textExercise = getResources().getString(R.string.sn_pause);ttsManager.initQueue(textExercise);}
            }
        });
        // boton atra.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // arranging a resume while the previous exercise screen opens.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {String textExercise = ejercicio0Name;ttsManager.initQueue(textExercise);}
                Intent intent =new Intent(Pause_12.this,MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the finished countdown, this uses finish(), which closes only this
                // activity.
                finish();
            }
        });
        // boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {String textExercise = ejercicioName;ttsManager.initQueue(textExercise);}
                Intent intent =new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Call this to load INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so another is ready for the next exit.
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
        // Start animating gif when activity is started
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts from timeRemaining through the continue button's handler, which also speaks
            // the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animating gif when activity is stopped
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new Pause_12.DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog the same way the close button does, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // calls just read values and discard them.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so that onStop does not arrange a resume for a screen
                    // that is closing.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;

    /**
     * Each request lists DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
        // Both callbacks are empty, so the listener changes nothing about loading or display.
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
        // Passes the activity lifecycle on to the banner; the null checks cover a lifecycle call
        // that comes before onCreate assigned the banner.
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
