/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF read
 * from the app assets, then counts down 35 seconds with a seconds label and a progress bar. The
 * flags isPaused and isCanceled are the shared state behind every control: each timer tick cancels
 * the timer once either is set, and otherwise records timeRemaining, which the continue button
 * uses to build a replacement timer. onStop and onStart use resumeOnStart to pause and later
 * resume a running countdown. Finishing the countdown or pressing right opens Pause_12, left opens
 * Pause_11, and the close dialog returns to Clase10ActivityEntreno22, showing an interstitial ad
 * when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    ///////////////////////////////NECESARIO//////////////////////////////////
    private TTSManager ttsManager = null;
    /**
     * Set by every control that covers or leaves the screen; the running timer only stops when its
     * next tick reads this flag.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good; together with isPaused it keeps onStop from
     * arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a live tick, and the starting length of the timer built
     * by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a timer that was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets the first timer's total milliseconds and the
     * progress divisor.
     */
    private int duration;
    ////////////////////////////////////////////////////////////////////////////////

    private InterstitialAd mInterstitialAd;

    ////SHARE
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false); }
    /**
     * commit writes synchronously and returns a success boolean, which is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit(); }
    //////SHARE



    ////DATOS EJERCICIO
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    private GifImageView gifImageView;
    ////DATOS EJERCICIO


    ////BANNER
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    ////BANNER


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Screen in portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //DATOS EJERCICIO
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        // Asset file name, opened at the try block below and also sent to the detail screen.
        ejercicioGif = "barra_m8_7.gif";
        // Sent unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "ArEkpNtyN3k";
        // Spoken after the pause phrase when the screen moves forward to Pause_12.
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        //imagen
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);
        //título
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view gets it; if the asset cannot be
        // opened, the exception is swallowed and the view stays blank.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;  //DATOS EJERCICIO
        final String des = ejercicioDesc;  //DATOS EJERCICIO
        final String gif = ejercicioGif;  //DATOS EJERCICIO
        final String video = ejercicioVideo;  //DATOS EJERCICIO

        ImageView ico = findViewById(R.id.ejer11);
        ico.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer itself is not cancelled here; it stops on its next tick because this
                // flag is set.
                isPaused = true; //pause timer
                gifImageView.stopAnimation();
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
///////////////////////////////////////////////NECESARIO/////////////////////////////////////////////////////
        // get read preference settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");  //Aquí se pone el tiempo del ejercicio para que aparezca en la pantalla, y si hay preferencias de sonido y voz que por defecto salen activadas

        ImageView btnInfoTr = findViewById(R.id.buttonInfoClases);  //DIALOGO INFORMATIVO SOBRE LA CLASE
        btnInfoTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gifImageView.stopAnimation(); isPaused = true; //pause timer
                new DialogInfoClase9Entreno11(MainActivity11.this);
            }});
////////////////////////////////////////////////////////////////////////////////

        ////////BANNERS Y ANUNCIOST/////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad is requested; when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
        ////////BANNERS Y ANUNCIOST////////

        ImageView img1 = findViewById(R.id.continuar);
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; //continue timer
                isCanceled = false;
                // The earlier timer is cancelled first. This one continues from the saved
                // remaining time, with the same tick handling as the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same 100 ms interval as the first timer, but it runs only for the saved
                // remainder, e.g. 12400 ms if the pause came with 12.4 s left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // calculate the percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // update progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken cue on resume, only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String t0 = getResources().getString(R.string.sn_weiter);
                    String talk = t0 ;
                    ttsManager.initQueue(talk);
                }
            }
        });
        ImageView img2 = findViewById(R.id.pausa);
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String t0 = getResources().getString(R.string.sn_pause);
                    String talk = t0 ;

                    ttsManager.initQueue(talk);
                }
                // Set last, after the spoken cue; the timer cancels itself on its next tick.
                isPaused = true;}});
        ImageView img3 = findViewById(R.id.left);
        img3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finishing, so any tick that fires before destruction
                // cancels, and onStop does not arrange a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t0 = getResources().getString(R.string.pausa);
                    String t1 = ejercicioName;
                    String talk = t0 + t1;

                    ttsManager.initQueue(talk);}
                // No animation is used, so the pause screen replaces this one without a visible
                // transition.
                Intent intent3 = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent3);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }});
        ImageView img4 = findViewById(R.id.right);
        img4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t0 = getResources().getString(R.string.pausa);
                    String t1 = ejercicioNext;
                    String talk = t0 + t1;

                    ttsManager.initQueue(talk);}
                // Same destination as a finished countdown, so skipping forward and running out of
                // time lead to the same screen.
                Intent intent2 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent2);
                overridePendingTransition(0, 0); //0 for no animation
                finish();}});
        ImageView btnClose = findViewById(R.id.buttonClose);  //DIALOGO PARA CERRAR LA CLASE Y VOLVER AL MENÚ
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so the countdown stays paused
                // until the continue image is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true; //pause timer
            }});
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; //pause timer
                // The timer is paused first because the share chooser covers this screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ///////////////////////////////////////////NECESARIO//////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill start from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // init TTS
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);
        // 35 * 1000 gives a 35000 ms countdown.
        long totalMilli = duration * 1000;
        // create and start the countdown timer
        countDownTimer = new CountDownTimer(totalMilli, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // stop the timer once it is paused or canceled
                if (isPaused || isCanceled) {
                    // Once cancelled, this timer is never restarted; resuming always builds a new
                    // one from timeRemaining.
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // update progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //////ANUNCIOS Y BANNER Y SHARE/////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed ad is followed by a fresh load, so a later exit has one ready.
                requestNewInterstitial();}});
        requestNewInterstitial();
        ////////////////hasta aquí///////////////////

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts here. A timer paused by the info screen stays paused until
        // continue is pressed; one paused by onStop resumes.
        gifImageView.startAnimation();
        // Cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler: GIF restart, a new timer from timeRemaining and the
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a timer that was actually running arranges a resume; one already paused by a button
        // stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to read isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // When the back button is pressed, show the close dialog and pause the timer
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true; //pause timer
    }

    /**
     * Called from onFinish of whichever timer is running, the first or a resumed one.
     */
    private void onCountdownFinish() {

        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
// Start Whistle sound
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when the "pito" switch is on.
            SoundPool.playWhistle(getApplicationContext());}

        //this startActivity will take you to the next screen.
        if (sharedPref.getBoolean("voz", true)) {
            String t0 = getResources().getString(R.string.pausa);
            String t1 = ejercicioNext;
            String talk = t0 + t1;
            ttsManager.initQueue(talk);
        }
        // The countdown ends by moving forward, the same as pressing the right arrow.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();}



    /**
     * Building an instance shows the close dialog straight away; callers only create it and do not
     * keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the custom layout is
            // visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses; the timer stays paused.
                    dialog.dismiss();
                }});
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class menu is started before the ad is shown and before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }} else {
                        // Shown only when the monthly flag is false; the listener set in onCreate
                        // then requests the next ad.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop does not arrange a resume while
                    // the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
            }});
            // Returns to the exercise still paused; the continue image restarts the timer.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ///////BANNERS Y ANUNCIOS//////////
    private void setUpBottomBanner() {
        // Requests built with this device registered as a test device, the same way as the
        // interstitial requests.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener callbacks are empty, so loading or closing the banner triggers nothing
        // here.
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}});
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }}
    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build(); mInterstitialAd.loadAd(adRequest);}}
