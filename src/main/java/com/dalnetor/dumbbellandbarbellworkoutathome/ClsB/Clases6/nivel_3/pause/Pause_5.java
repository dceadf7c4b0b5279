/*
 * Runs a ten-second rest screen inside a giant-set workout. It shows the upcoming exercise's title
 * and looping GIF, counts down with a text timer and a progress bar, then whistles, speaks the
 * exercise name and opens MainActivity5. The shared flags isPaused and isCanceled link the
 * buttons, dialogs and onStop to the timer: those set the flags, and each tick checks them,
 * cancels its own timer and leaves timeRemaining as the point to resume from. The continue button,
 * also clicked from onStart after onStop paused a running timer, builds a fresh timer from
 * timeRemaining. Subscribers, judged by three boolean preference keys, get no banner ad; everyone
 * else gets a banner whose lifecycle follows the activity's.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Class Pause_5 for Class Level 3
 * Countdown pause before the next exercise of the giant set.
 * Button clicks are handled with anonymous View.OnClickListener instances.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity4.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise, used for the title, the detail screen extras and the speech
     * at the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    //Text to Speech declaration
    private TTSManager ttsManager = null;

    //Preprator declaration
    private ProgressBar progressBar;
    /**
     * Set by every action that should stop the countdown; a running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right or exit), so no timer tick updates
     * the views afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick; the continue button restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart restarts it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    //sound preferences declaration
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;


    //MyPrfDB is the preference file name and constant
    public static final String PREF_FILE = "MyPrfDB";

    //Function gets the preference object from the preference file
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags stored in MyPrfDB.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    //Function get preference edit object
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    //Gets from Preference the Item value
    public  boolean getSubscribeItemValueFromPref(String ITEM_ID){
        // A key that was never saved reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_ID,false);
    }

    //saves into the preference
    public void saveSubscribeItemValueToPref(String ITEM_ID,boolean value){
        // commit() writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(ITEM_ID,value).commit();
    }

    //Bottom Banner Ad
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation does not recreate the activity while the timer is
        // running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Actividades y ejercicios para atrás y siguiente
        ejercicio0Name = getResources().getString(R.string.man_m9_1);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo="P0K-WxUm-OA";

        //Exercise Name
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Exercise from the assets folder
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory because GifImageView takes raw bytes; on
            // IOException the view is left without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //based on the exercise select the image
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Opens the Dialog Details of the exercise
        LinearLayout info = findViewById(R.id.info);
        // Final copies let the anonymous listener pass the values as they are now to the detail
        // screen.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown; returning from it does not resume, because
                // onStop found isPaused already true and left resumeOnStart false, so the user
                // must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });

        //check if bottom banner to be shown

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscription checking to diplay or hide banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Any one of the monthly, biyearly or yearly flags being true hides the banner, and no
            // ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        //Text pause
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //Preferencias de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds; with the tick interval of 100 ms the first timer runs for 10 * 1000 = 10000
        // ms.
        this.duration = Integer.parseInt("10");

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turned half a circle, so the falling progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180);

        //Timer
        textView = findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        // Initialised with this activity before any timer callback or button can queue speech
        // through it.
        ttsManager.init(this);

        //Calculo del tiempo
        long millisUniTFuture = this.duration * 1000;

        //Open the dialog to see how it looks the workout giantset
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick, and the user must tap continue to restart
                // it.
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_5.this);
            }
        });

        //Countdown before the next exercise begins
        countDownTimer = new CountDownTimer(millisUniTFuture, 100) {
            // Runs about every 100 ms; when a flag is set it cancels this timer instead of
            // updating, so timeRemaining keeps the last value shown.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 4500 ms shows as 4, and the label reads 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives progress 100 and 4500
                    // ms gives 45; the bar drains from 100 to 0 over the rest.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // The "pito" preference controls the whistle and the "voz" preference controls
                // spoken text; both default to on when unset.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity5 does not return to earlier screens.
                finishAffinity();
            }
        }.start();

        //exit and open dialog to confirm exit
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, and isPaused stays
                // true, so the countdown stays stopped until continue is tapped.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share workout
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text ACTION_SEND with the app's store page for this package, and
                // lets the user pick the target app in a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String bodyText = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                sendIntent.setType("text/plain");
                String share = "Share with";
                startActivity(Intent.createChooser(sendIntent,share));
            }
        });

        // continue with workout
        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sound while tap on screen
                if(sharedPref.getBoolean("voz", true)){
                    // The phrase is spoken before the restart so the user hears that the countdown
                    // goes on.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled and a new one is started at the last remaining time,
                // because this timer class is restarted rather than resumed; the countdown
                // continues where the label stopped.
                long timeRemainingCopy = timeRemaining;
                //Countdown
                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking and both opening
                    // MainActivity5 at the end.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    // Same rules as the first timer: flags are checked on every tick, and the
                    // progress divisor uses the full duration, so resuming at 4500 ms shows 45
                    // right away.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same ending as the first timer: optional whistle and spoken name, then
                    // MainActivity5 replaces the task's stack.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pause workout
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself, so up to about 100 ms of countdown can still pass.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Go to the previous exercise workout
        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer stops at its next tick and can't reach
                // onFinish after the activity starts finishing.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finish(), unlike the timer's finishAffinity, leaves earlier activities in the
                // stack.
                finish();
            }
        });

        // Go to the next exercise workout
        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity5, stopping the
                // timer the same way as the left arrow.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for automatic
        // resume; one the user already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     Show confirmation dialog
     */

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: it pauses the countdown and asks for confirmation
        // with the same dialog as the close button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a new exit confirmation dialog each time it is constructed; the caller
     * keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling the dialog by touching outside it or pressing back only closes it; the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Logical Operations
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any tick still pending before the activity finishes and the
                    // class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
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

    /**
     * setUpBottomBanner() functions loaded when the activity created
     * and loads Ad into the Ad view
     */

    private void setUpBottomBanner() {

        // build the ad request with the test device registered
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The request registers DEVICE_ID as a test device so that this device gets test ads.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * Resume, pause and destroy of the layout are
     * synchronized with Ad View lifecycle.
     */
    @Override
    public void onResume(){
        super.onResume();
        // The AdView is checked for null before each lifecycle call, and for subscribers the
        // banner is hidden but still gets these calls.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

}
