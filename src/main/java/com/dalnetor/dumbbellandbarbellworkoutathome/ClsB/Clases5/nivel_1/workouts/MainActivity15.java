/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from assets, and
 * a 35-second countdown that drives a seconds readout and a reversed progress bar. The countdown,
 * the screen's buttons and the lifecycle callbacks coordinate through the isPaused, isCanceled and
 * timeRemaining fields. Pausing flags the running timer so that its next tick cancels it, and
 * resuming builds a fresh timer from the remaining milliseconds. Spoken cues and the whistle
 * follow the "voz" and "pito" default preferences. Ads are skipped when any of three subscription
 * flags is stored as true in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Progress runs on a 0–100 scale, derived from the remaining milliseconds and the duration.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds, fixed at 35 in onCreate. It is used both to build the
     * first timer and as the divisor in the progress formula.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Every tick reads these two flags. Setting either one does not stop the timer directly; the
     * timer cancels itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last remaining time seen by a running tick. The continue button starts its new
     * timer from this value, so pausing and resuming keeps the elapsed time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    // BOTTOM BANNER ADS
    private AdView mBottomBanner;

    //FULLSCREEN ADS
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device in every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * This file is separate from the default preferences that hold "voz" and "pito". It stores
     * only the subscription flags, and mode 0 keeps it private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return  getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously. Its success result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicioName = getResources().getString(R.string.barra_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_15);
        ejercicioGif = "barra_m8_15.gif";
        ejercicioVideo = "rQ8Frwc9Yb8";


        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        ImageView portada= (ImageView) findViewById(R.id.image);
        portada.setImageResource(R.drawable.clases_b_05);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array before being handed to the view. If the file
        // cannot be opened, the exception is caught and the view shows no animation, while the
        // rest of the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are kept so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout detail= (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen sets isPaused, so the running timer cancels itself on its next
        // tick. Returning from that screen does not resume it; only the continue button does.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        ImageView recursos= (ImageView) findViewById(R.id.ejer15);
        recursos.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 35 seconds, so the first timer covers 35 × 1000 = 35000 ms.
        int parsedDuration = Integer.parseInt("35");
        duration = parsedDuration;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        // The info dialog pauses the GIF and the timer the same way the detail screen does.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity15.this);
            }
        });

        // BOTTOM BANNER ADS; CHEQUEAR SI SUSCRIPCION ON SI NO CARGAR AVISOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true. An ad
        // request is made only when all three are false.
        boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (m) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            boolean by = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (by) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (y) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    //cargar avisos, no hay suscripción
                    setUpBottomBanner();
                }
            }
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the workout. Both flags are cleared before the new timer starts; otherwise its
        // first tick would cancel it at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Any earlier timer is cancelled first, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing the remaining ms by duration × 10 maps the range onto
                            // 0–100. For example, 17500 / (35 × 10) = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            // Cancel the timer if it is paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues default to on when "voz" has never been set.
                if(sharedPref.getBoolean("voz", true)){
                    String platesValue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(platesValue);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only raises the flag and speaks the cue. The timer stops itself on the next
        // tick, and timeRemaining keeps the last value it recorded.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String platesValue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(platesValue);
                }
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        // Both flags are set so that the running timer cancels itself. The pause word and the
        // exercise name are joined without a separator before being spoken. The pause screen then
        // opens with no transition animation, and this activity finishes.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // This screen hides the forward arrow; only the back arrow is available.
        siguiente.setVisibility(View.GONE);


        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // The close button opens the confirmation dialog and pauses both the GIF and the timer
        // while it is shown.
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina evento = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the workout and offers a plain-text link through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it drains in the
        // reversed direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Inicializar el TTS Manager que maneja la cola
        ttsManager = new TTSManager();
        // The manager is created here, after the listeners above are set. Clicks only arrive after
        // onCreate returns, so the listeners never see it as null.
        ttsManager.init(this);
        long millisInFuture = duration* 1000;

        // The first timer starts as soon as the screen is created. It uses the same tick logic as
        // the continue button, so the two must be changed together.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancel the timer if it is paused or canceled
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // FULL SCREEN ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded whatever the subscription state; only showing it
        // is gated, in the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each ad is closed, a new one is requested so the next show call has content ready.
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
        // Only the animation restarts here. A paused timer stays paused until continue is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    //dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Building this object creates and shows the dialog immediately, so callers do not need to
         * keep the reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the workout stays
            // paused until continue is pressed on the main screen.
            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                // Leaving returns to the class screen. The interstitial is shown only when none of
                // the three subscription flags is true. isCanceled is set before finish, so a
                // still-running timer stops on its next tick.
                public void onClick(android.view.View v) {
                    Intent i = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                    startActivity(i);
                    boolean m = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (m) {

                    }else{
                        boolean by = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (by) {

                        }else{
                            boolean y = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (y) {
                                //no mostrar nuncios

                            } else {
                                //cargar interstitial
                                mInterstitialAd.show();
                            }

                        }
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * The back key asks for confirmation through the close dialog instead of leaving the screen
     * directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina evento = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // When the timer runs out, the bar and readout show the finished state and the GIF stops.
        // The whistle plays before the spoken end cue is queued.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle defaults to on when "pito" has never been set.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String terminar = getResources().getString(R.string.end);
            ttsManager.initQueue(terminar);
        }


    }

    //ADS METHODS
    private void requestNewInterstitial() {
        // Each interstitial request marks the device as a test device. It is called once from
        // onCreate and again after every closed ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //ADS METHODS
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called. Both of its overrides only call the
        // superclass.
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
        // The banner is null only if the view was not found. When it was hidden for subscribers,
        // it still receives resume and pause.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }


    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels whichever timer is current, either the first one or the latest one built by
        // continue. After onCreate it is never null.
        countDownTimer.cancel();

        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
