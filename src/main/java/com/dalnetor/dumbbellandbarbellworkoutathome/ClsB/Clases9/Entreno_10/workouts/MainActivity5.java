/*
 * Runs one timed exercise screen: it loads an exercise GIF from assets, counts down 35 seconds on
 * a text timer and progress bar, and speaks cues through TTSManager, then hands off to Pause_6 on
 * finish or on the right arrow, or to Pause_5 on the left arrow. The running timer is stopped only
 * through the shared flags isPaused and isCanceled, which every tick checks before cancelling
 * itself. timeRemaining records where it stopped, and the continue button builds a new timer from
 * that value. onStop and onStart use resumeOnStart to suspend and later resume a running
 * countdown. The banner and the exit interstitial are shown only when the monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity{

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) toggles; both count
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds; it sets the starting milliseconds and also the progress
     * divisor, so both stay in step.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Written only by ticks that run while both flags are false, so it holds the last shown
     * remaining time after a pause.
     */
    private long timeRemaining = 0; //in millis
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was actually running, so onStart never resumes a countdown
     * the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Reads PREF_FILE in mode 0 (private) from the application context on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a fresh editor each call, so each save is its own edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Missing keys read as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Subscribe_PREF)
    {
        return getPreferenceObject().getBoolean(Subscribe_PREF, false);
    }
    public void saveSubscribeItemValueToPref(String Subscribe_PREF,boolean vale)
    {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(Subscribe_PREF, vale).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //BLOQUEO ORIENTACION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /////////PUT WORKOUT DATA HERE//////////
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "barra_m3_26.gif";
        // Passed as the "video" extra to the detail screen.
        ejercicioVideo = "ImbwIYYQu18";
        // Spoken after "pausa" when moving forward; here it is the same string as the exercise
        // name.
        ejercicioNext = getResources().getString(R.string.barra_m3_26);

        ////////IMAGEN TOOL/////////
        ImageView imageTool = ((ImageView) findViewById(R.id.ejer5));
        imageTool.setImageResource(R.drawable.ic_tool_8);

        ////////IMAGEN CLASE/////////
        ImageView imagenClase = ((ImageView) findViewById(R.id.image));
        imagenClase.setImageResource(R.drawable.clases_b_09);  //PICTURE

        ////////TITULO DEL EJERCICIO/////////
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ////////GIF DEL EJERCICIO/////////

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole asset into memory; if opening or reading fails, the exception is
            // swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ////////BOTON INFO EJERCICIOS/////////
        //para pasar las variables//
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The next tick sees the flag and cancels the timer; because isPaused is already
                // true, onStop will not arm resumeOnStart, so the user resumes with the continue
                // button.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ////////OPCIONES/////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ////////CRONOMETRO/////////
        duration = Integer.parseInt("35");

        ////////DIALOG INFO CLASE/////////
        ( (ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(MainActivity5.this);
            }
        });

        ////////ADMOB/////////
        //BANNER//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only repeat the same hide; when it is false the banner is
        // loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ////////BOTONES/////////
        ( (ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags first means only the explicit cancel below stops an old
                // timer.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long mytime = timeRemaining;
                // Cancels any previous timer so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remembered time with a 100 ms tick, so after a pause at 12400 ms
                // the display restarts at 12.
                countDownTimer = new CountDownTimer(mytime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts to a percentage of the full duration: the divisor is 35 ×
                            // 10 = 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the preference was never set.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created in onCreate before any click can happen, so it is not
                    // null here.
                    ttsManager.initQueue(text);
                }
            }
        });

        ( (ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                // Only raises the flag; the timer stops on its next tick, within about 100 ms.
                isPaused = true;
            }
        });

        ( (ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String exe = ejercicioName;
                    ttsManager.initQueue(text + exe);
                }

                // Goes back to the preceding pause screen without a transition animation, then
                // closes this screen.
                Intent inte = new Intent(MainActivity5.this ,Pause_5.class);
                startActivity(inte);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ( (ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String exe = ejercicioNext;
                    ttsManager.initQueue(text + exe);
                }

                // Skips ahead exactly as a finished countdown does, but without the whistle.
                Intent inte = new Intent(MainActivity5.this ,Pause_6.class);
                startActivity(inte);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ( (ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses behind the confirmation dialog; its continue button only dismisses, so
                // resuming still needs the screen's continue button.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ( (ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving for the share chooser.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ////////CRONOMETRO/////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side as it drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the first timer starts, so any cue from a click or from
        // onCountdownFinish has a manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long mytime = duration*1000;

        // Same tick logic as the continue button, but starting from the full duration.
        countDownTimer = new CountDownTimer(mytime, 100) {
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //////INTERSTITIAL///////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });
        // First load at creation, whatever the subscription state; showing is decided only in the
        // exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is stopped in onStop, so it is restarted on every return to the
        // foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a user pause or cancel is left untouched and is not
        // resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //////////DIALOGO CERRAR RUTINA/////////

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //////Button/////////
            final ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Exit button: opens the class screen, may show the interstitial and finishes this
            // screen.
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continue button: only dismisses the dialog.
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to the class screen; the dialog is dismissed and this activity
                    // finished below.
                    Intent MyWeeekIntent = new Intent(getApplicationContext(),Clase9ActivityEntreno10.class);
                    startActivity(MyWeeekIntent);

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled so that onStop, running as the screen finishes,
                    // does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses like the close button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish, so the countdown ran out without being paused or cancelled.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick can leave a small value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String exe = ejercicioNext;
            ttsManager.initQueue(text + exe);
        }

        // Same next step as the right arrow.
        Intent ninte = new Intent(this,Pause_6.class);
        startActivity(ninte);
        overridePendingTransition(0,0);
        finish();
    }

    /////////ADMOB BOTTOM//////////
    private void setUpBottomBanner() {
        // Every banner request is built with DEVICE_ID registered as a test device.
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
    public void onResume(){
        super.onResume();

        // Pauses and resumes follow the activity lifecycle whether the banner was loaded or
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();

        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // INTERSTITIAL
    private void requestNewInterstitial() {
        // Interstitial requests use the same test-device setup as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
