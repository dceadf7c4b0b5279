/*
 * Runs a 10-second rest screen inside a workout sequence, shown before the man_m2_9 exercise. A
 * custom CountDownTimer updates a text counter and a progress bar, then on finish optionally
 * whistles and speaks the exercise name before opening MainActivity10. Pausing is cooperative:
 * buttons, dialogs and onStop set isPaused or isCanceled, and the next tick cancels the timer,
 * leaving the last value in timeRemaining. The continue button, or onStart after an interrupted
 * stop, builds a new timer from that value. Subscription flags in a private preference file decide
 * whether the banner and interstitial ads are used, while "pito" and "voz" in the default
 * preferences control the sounds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // TESTING PURPOSE ID
    /**
     * Rest length in seconds. It sets the timer's length and is also the divisor that scales
     * remaining milliseconds to progress, so both stay consistent when it changes.
     */
    private int duration;
    private ProgressBar progressBar;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Shared between the listeners, the timer callbacks and the lifecycle methods. isPaused stops
     * ticking until a resume, isCanceled marks the screen as being left, and timeRemaining holds
     * the milliseconds left at the last tick that ran.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer mCountDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart knows to restart it. A
     * countdown the user paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds only the subscription flags, separate from
     * the default preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An id that was never saved reads as false, meaning not subscribed, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemID){
        return getPreferenceObject().getBoolean(itemID, false);
    }
    public void saveSubscribeItemValueToPref(String itemID, boolean value){
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // The previous exercise's name, spoken by the left arrow. Here it holds the same string as
        // ejercicioName.
        ejercicio0Name =  getResources().getString(R.string.man_m2_9);
        ejercicioName =  getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the screen runs without an
        // animation. The countdown is unaffected.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // The exercise icon is tinted with the colour resource using SRC_IN, which keeps the
        // icon's shape and replaces its colours.
        ejer10.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Opening the detail screen sets isPaused before leaving. As a result, onStop does not arm
        // resumeOnStart, and the countdown stays paused on return until continue is pressed.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                // The four values were copied into locals above so that this anonymous listener
                // can capture them.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when it is true, the banner is hidden, and the
        // nested checks only hide it again. When it is false, a banner ad is requested no matter
        // what the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // These default preferences are separate from PREF_FILE. Both "pito" and "voz" default to
        // true when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned half a turn so that it empties in the opposite direction from its
        // default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The 10-second duration becomes 10000 ms for the first timer, which ticks every 100 ms.
        long countDownTimer = (duration)*1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The superset dialog is shown over the rest screen with the countdown paused. Closing it
        // does not resume the countdown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet ITB = new DialogInfoSuperSet(Pause_10.this);
            }
        });

        mCountDownTimer = new CountDownTimer(countDownTimer,100) {
            @Override
            public void onTick(long millisUntilFinished) {


                // Worked example: at 7450 ms left, the text shows 7 (integer division by 1000),
                // and progress is 7450 / (10 * 10) = 74, so the bar runs from 100 down toward 0
                // over the rest.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progresonOfDuration = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresonOfDuration);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once either flag is set, the timer cancels itself on its next tick, so a
                    // pause takes effect within about one 100 ms interval. timeRemaining keeps the
                    // last value from the branch above.
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name are each controlled by their own
                // preference.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String welcomeText = ejercicioName;
                    ttsManager.initQueue(welcomeText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() finishes this activity and the ones beneath it with the same
                // affinity, so back from MainActivity10 does not return to this rest screen or
                // earlier steps.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown is paused. Choosing continue in that
                // dialog only dismisses it, so the countdown is still paused until the continue
                // button is pressed.
                DialogCerrarRutina ITB = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the share chooser opens. Because isPaused is
                // already set, onStop will not arm an automatic resume.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This listener is also run through performClick() from onStart, so an automatic
                // resume also speaks this phrase when "voz" is on.
                if (sharedPref.getBoolean("voz", true)){
                    String welcomeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcomeText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is always built from the value saved at the last tick. If no tick
                // ran before the pause, this value is still 0.
                long timeRemainingInCountDown = timeRemaining ;
                // The old timer is cancelled first, so two timers never drive the same views at
                // once.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                mCountDownTimer = new CountDownTimer(timeRemainingInCountDown, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progresonOfDuration = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresonOfDuration);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }


                    }

                    @Override
                    public void onFinish() {

                        // This resumed finish checks "pito" and "voz" before the whistle and the
                        // exercise name, like the first timer's finish.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String welcomeText = ejercicioName;
                            ttsManager.initQueue(welcomeText);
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

        // Pausing only sets the flag; the running timer stops itself on its next tick.
        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String welcomeText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcomeText);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before navigating, so the timer stops on its next tick and
                // cannot reach onFinish and open MainActivity10 after this screen has already
                // left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String welcomeText = ejercicio0Name;
                    ttsManager.initQueue(welcomeText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown. Unlike the natural finish, this path uses
                // finish() rather than finishAffinity() and plays no whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String welcomeText = ejercicioName;
                    ttsManager.initQueue(welcomeText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded early so it is ready when the user leaves through the close
        // dialog. After each showing is closed, another ad is requested.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));



        mInterstitialAd.isLoaded();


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


        gifImageView.startAnimation();



        // The flag is cleared before the simulated click, so one stop leads to at most one
        // automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. If it was already paused or
        // cancelled, it is left as it is, so it stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            mCountDownTimer.cancel();
        }


        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed(){
        // Back is replaced by the close dialog, which pauses the countdown; this screen is left
        // only through that dialog's exit button.
        DialogCerrarRutina ITB = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * An inner class, so its listeners can reach the outer activity's flags, preference helpers
     * and interstitial. As with the superset dialog, the constructor builds and shows the dialog
     * itself.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // The exit button opens the class list, shows the interstitial for users without the
            // monthly flag, sets isCanceled so the paused timer cannot resume, and finishes this
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(Pause_10.this.getApplicationContext(), Clase2ActivityNivel_2.class);
                    startActivity(intent);

                    // Only monthlyId matters here. When it is true, the nested checks do nothing
                    // and no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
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
                    dialog.dismiss();
                }
            });


            dialog.show();

        }



    }
    /**
     * Builds a fresh request each time it is called. It runs once from onCreate and again after
     * every interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)		  //Real Device
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only for users without the monthly flag. The listener just forwards to the default
     * callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)		  //Real Device
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the banner so it pauses, resumes and releases along
        // with the activity. The null checks guard these calls in case the banner view was not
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

}
