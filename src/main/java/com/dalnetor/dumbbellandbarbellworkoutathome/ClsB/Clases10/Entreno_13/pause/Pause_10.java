/*
 * Runs a 10-second countdown before an exercise. It shows the exercise's name and GIF while a
 * timer counts down on a progress bar and in a text view. When time runs out it whistles and
 * speaks the name if the matching preferences allow it, then opens MainActivity10 with
 * finishAffinity. The handlers share isPaused, isCanceled, timeRemaining and countDownTimer.
 * Pausing works by setting a flag that makes the running timer cancel itself on its next tick, and
 * continuing builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to stop
 * and restart a timer that was running, and the left and right arrows jump to MainActivity9 or
 * MainActivity10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /** For prefs subscribe **/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private preference file "MyPrfDB" (mode 0). This file is
     * separate from the default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName,boolean itemValue){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName,itemValue).commit();
    }
    /** For prefs subscribe **/

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered through addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It sets the total milliseconds and also scales the
     * progress value on every tick.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused is set by pause, info, the routine dialog, close, share, back and onStop.
     * isCanceled is set by the left and right arrows and by exiting. Either flag makes the next
     * tick cancel the timer, and only the continuar button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run while unpaused, so continuing resumes from the last tick,
     * which can be up to one 100 ms interval behind the real moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop catches the timer still running. A pause the user chose therefore
     * survives leaving and returning to the screen.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Both names hold the same string on this screen. ejercicio0Name is spoken by the left
        // arrow, and ejercicioName by the right arrow and at finish.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        // Passed to DetailActCls in the "video" extra along with the title, description and GIF
        // name.
        ejercicioVideo = "ZtcHYLIKiho";

        //info ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //info ejercicio

        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with colorRojo.
        ejercicio10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);

        // Final local copies let the anonymous listener below capture these values as they are at
        // this point.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping here also blocks resumeOnStart, because isPaused is already true when
                // onStop runs. After returning from the detail screen, the timer restarts only
                // when continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //info ejercicio

        // Gets the ad view defined in layout.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is set the banner is hidden, and the nested
        // biyearly and yearly checks only set the same GONE state again. When it is not set the
        // banner is loaded, even if one of the other two flags is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so its falling progress drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, computed in int and then widened to long.
        long totalDuration = duration * 1000;

        //Cuadro dialogo tipo rutina
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The constructor shows the dialog on its own. Closing the dialog leaves
                        // the timer paused until continuar is pressed.
                        DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_10.this);
                    }
                }
        );
        //Cuadro dialogo tipo rutina

        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 100, so 10000 ms gives 100 and 4350 ms gives
                    // 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both "pito" and "voz" default to true when the user has never saved them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sainopausasinvoz = ejercicioName;
                    ttsManager.initQueue(sainopausasinvoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so pressing back from MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        // cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog shows itself when constructed, and the countdown is paused
                        // while it is open.
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        // compartir rutina
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        // The chooser lets the user pick which app receives the shared text.
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built from timeRemaining rather than resuming the old one. The
                // old timer is cancelled first so two timers cannot tick and finish at the same
                // time. duration is left unchanged, so progress keeps the same scale: 4350 ms
                // still maps to 43.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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

                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sainopausasinvoz = ejercicioName;
                            ttsManager.initQueue(sainopausasinvoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only stops the GIF and sets the flag. The countdown stops at its next tick,
                // and only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //Previous exercise left
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the old timer cancel itself on its next tick instead of
                // reaching onFinish and opening MainActivity10. This arrow uses plain finish()
                // rather than finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sainopausasinvoz = ejercicio0Name;
                    ttsManager.initQueue(sainopausasinvoz);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Next exercise right
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same stop rule as the left arrow, but this arrow speaks ejercicioName and goes
                // to MainActivity10.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sainopausasinvoz = ejercicioName;
                    ttsManager.initQueue(sainopausasinvoz);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from the string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so one can be loaded for the next exit through
        // the routine dialog.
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
        // The GIF restarts every time the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continuar handler restarts the timer from timeRemaining, and it also
            // speaks sn_weiter when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic restart. A paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro dialogo para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * A non-static inner class, so its handlers can call the activity's startActivity, finish
         * and preference helpers and set its fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase10ActivityEntreno13. The interstitial is shown only when the
                    // monthly flag is not set, the same rule used for the banner. Setting
                    // isCanceled then stops the paused timer for good before the screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the screen's
                    // continuar button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //Cuadro dialogo para cerrar rutina

    //Interstitial ad
    private void requestNewInterstitial() {
        // Each interstitial request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**  Called when leaving the activity    */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed together with the activity.
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Banner ad
    private void setUpBottomBanner() {

        // The listener is attached after loadAd, and both of its callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    //Banner ad
}
