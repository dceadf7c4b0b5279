/*
 * Runs one timed exercise screen of a giant-set routine. It shows the exercise title, a GIF loaded
 * from assets, and a 35-second countdown with a progress bar, plus optional spoken and whistle
 * cues. Countdown state is shared through isPaused, isCanceled and timeRemaining. Each
 * CountDownTimer cancels itself on the first tick after either flag is set, and the resume button
 * builds a fresh timer from the saved remaining time. When the countdown ends, or the user skips
 * ahead, Pause_2 is opened. Banner and exit interstitial ads are shown only while the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is multiplied by 1000 for the timer and by 10 for the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Once set, the running timer cancels itself on its next tick; only the resume button clears
     * it again.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused it stops the timer, but it also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; the resume button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data filled in onCreate and passed to the detail screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    private GifImageView gifImageView;


    /**
     * Subscription flags live in this private file, separate from the default preferences read
     * through sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_id) {
        return getPreferenceObject().getBoolean(subscribe_id, false);
    }

    public void saveSubscribeItemValueToPref(String subscribe_id, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the write completes.
        getPreferenceEditObject().putBoolean(subscribe_id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName =  getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Must match a file name in the assets folder; if the file cannot be opened, the GIF view
        // stays empty.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        // Spoken after the pausa string to announce what comes after the rest.
        ejercicioNext = (getResources().getString(R.string.man_m3_7));


        //TITULO Y IMAGEN//

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF//

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory, because GifImageView takes raw bytes; any
            // IOException is ignored.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //INFO//
        final String title = ejercicioName;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout LlayoutInfo = (LinearLayout) findViewById(R.id.info);
        LlayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and stays stopped after returning, because
                // onStop sees isPaused already true and does not set resumeOnStart.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        //INFO GIANT SET//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // This value is used as seconds by the timers.
        duration = Integer.parseInt(time);
        ImageView buttonInfoGiantSet = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoGiantSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effects; the instance is not kept.
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        //BANNER//
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is set up; the nested biyearly and
        // yearly checks just set GONE again.
        Boolean status = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(status == true){
            mBottomBanner.setVisibility(View.GONE);
            boolean status2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(status2 == true){
                mBottomBanner.setVisibility(View.GONE);
                boolean status3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(status3 == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //BOTONERA//

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the remaining time saved by the last running tick.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer first, so two timers never tick at once and both write
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a 0–100 scale: with duration 35, 35000 ms gives 35000/350 =
                            // 100, and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer from inside its own tick; timeRemaining keeps the
                            // last value written while running.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when the voz preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Sets the flag only; the timer notices it and cancels itself on its next tick,
                // about 100 ms later.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The dialog builds and shows itself in its constructor; this path also sets
                // isCanceled, which the close button does not.
                DialogCerrarRutina dialog= new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                // Both flags stop the timer. This activity stays in the back stack, unlike
                // onCountdownFinish, which calls finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    texto = texto + ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition( 0, 0);

            }
        });

        //ACC//

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog= new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //COUNTER//

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the other end as
        // progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //SET UP TIMER//

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 is computed as an int and then widened to long.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Same tick logic as the resume timer, but it starts from the full duration instead of
        // timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        // The countdown starts as soon as the screen is created, without waiting for a button
        // press.
        countDownTimer.start();


        ////INTERSTICIAL ADD//


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial after one is closed, so a later show() has an ad
                // ready.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so each stop and start cycle resumes only
            // once.
            resumeOnStart = false;
            // Reuses the resume button's handler, which rebuilds the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown that was paused,
        // canceled or skipped stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialog= new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds, wires and shows an exit confirmation dialog; no reference
     * to it is kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialogo11 = new Dialog(context);
            dialogo11.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by tapping outside or pressing back. That
            // leaves the countdown paused, just as the continue button does.
            dialogo11.setCancelable(true);
            dialogo11.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo11.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnAbout = (ImageView) dialogo11.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialogo11.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialogo11.findViewById(R.id.buttonContinuar);

            btnAbout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogo11.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the level screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                    boolean status = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (status == true) {
                        boolean status2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (status2 == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Set before finish() so any tick still pending cancels instead of updating
                    // views.
                    isCanceled = true;
                    dialogo11.dismiss();
                    finish();
                }
            });


            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the user must press the
                    // resume button to restart the countdown.
                    dialogo11.dismiss();
                }
            });
            dialogo11.show();
        }
    }



    /**
     * Runs when a timer reaches zero. It clears the bar, plays the whistle if pito is enabled,
     * announces the next exercise if voz is enabled, then replaces this screen with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle, like the voice cue, defaults to on when the setting was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            texto = texto + ejercicioNext;
            ttsManager.initQueue(texto);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Unlike the skip button, finishing here removes this screen, so back from the pause
        // screen does not return to a finished countdown.
        finish();
    }

    //ADS SET//

    private SharedPreferences sharedPref;

    //BANNER//
    private void setUpBottomBanner(){

        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate, so these null checks matter only if a lifecycle
        // call reaches here before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public  void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; onResume resumes it.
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

    //INTERSTICIAL ADS//

    private void requestNewInterstitial() {
        // Builds a fresh request for every load, both at start-up and after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
