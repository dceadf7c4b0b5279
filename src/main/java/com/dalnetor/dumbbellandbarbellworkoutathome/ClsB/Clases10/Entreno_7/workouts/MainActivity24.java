package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    // Device id for admob test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;

    // Timer
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE= "MyPrfDB" ;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold "voz"
     * and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeName) {
        return getPreferenceObject().getBoolean(subscribeName, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeName, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(subscribeName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Putting a image held in drawable
        ImageView image = (ImageView) findViewById(R.id.image);
        int showear = R.drawable.clases_b_09;
        image.setImageResource(showear);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        {
            try {
                // If the asset cannot be read, the exception is ignored and the view stays without
                // animation.
                InputStream inputStream = getAssets().open(ejercicioGif);// check ".GIF" file in assets.
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Reassigned to the default preferences, the same object set in onCreate.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                isPaused = true;

                // Open the exercise detail screen.
                Intent i = new Intent(MainActivity24.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        ImageView img_click24 = (ImageView) findViewById(R.id.ejer24);
        int showimg_click24 = R.drawable.ic_tool_8;
        img_click24.setImageResource(showimg_click24);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used both for the countdown length and for the progress
        // scaling.
        duration = Integer.parseInt("35");

        // For click para info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClase9Entreno3(MainActivity24.this);

            }
        });

        /******************* Banner View ************************/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        final String monthlyId = SubsActivity.monthlyId;
        final String biyearlyId = SubsActivity.biyearlyId;
        final String yearlyId = SubsActivity.yearlyId;

        // Only the monthly flag decides here. If it is set the banner is hidden and the other
        // checks change nothing; if it is not, the banner is loaded.
        if(getSubscribeItemValueFromPref(monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Resume timer
                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from the last value saved by a tick, after cancelling
                // the old one. If no tick ran before the pause, timeRemaining is still 0 and this
                // timer finishes straight away.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Both flags are cleared by the continue button, so a pause or cancel
                        // lasts until then.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText("" + millisUntilFinished / 1000);

                            // Progress runs from 100 down to 0: with duration 35, 35000 ms / 350 =
                            // 100 at the start, 17500 / 350 = 50 halfway. Duration must stay above
                            // zero, since duration * 10 is the divisor.
                            int valor =(int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(valor);

                            // Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // Voice prompts are on unless "voz" was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text3);
                }
            }
        });

        // Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause the timer
                isPaused = true;
            }
        });

        // Izquierda
        ImageView previo = (ImageView) findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the timer
                isPaused = true;
                // isCanceled is set as well as isPaused, so a timer that is still running stops
                // even though this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text4 = getResources().getString(R.string.pausa);
                    String text5 = ejercicioName;
                    ttsManager.initQueue(text4+text5);
                }

                // Intent to navigate to the pause activity.
                Intent tonext = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(tonext);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // For Right
        ImageView next = (ImageView) findViewById(R.id.right);
        // This is the last exercise shown here, so there is no next screen and the button is
        // hidden.
        next.setVisibility(View.GONE);

        //For Close
        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //For Share
        ImageView shareBut = (ImageView) findViewById(R.id.buttonShare);
        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                final String text2 = "Share with";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, text2));
            }
        });

        // ProgressBar
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as the value
        // falls toward 0.
        progressBar.setRotation(180);
        // The timers read progressBar and textView from their first tick, so both must be set
        // before the countdown at the end of onCreate starts.
        textView = (TextView) this.findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int lengthInSecond = duration;
        // Started only after progressBar, textView and ttsManager are assigned, because onTick and
        // onCountdownFinish use all three.
        countDownTimer = new CountDownTimer(lengthInSecond * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing does not stop a running timer directly, so every tick checks the flags
                // and cancels itself. Pausing therefore takes effect on the next tick, within
                // about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    // Same scaling as the resume timer: remaining ms divided by duration * 10
                    // gives 100 at the start and 0 at the end, e.g. 35000 / 350 = 100.
                    int valor =(int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(valor);

                    // Update timeRemaining
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Load the next interstitial once this one closes, so a later show() has an ad ready.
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
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer reaches zero without having been cancelled. It resets the bar, shows the
     * end text, and plays the whistle and voice only if "pito" and "voz" are not set to false.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Adding text when its completed.
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // Pito
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            final String text2 = getResources().getString(R.string.end);
            ttsManager.initQueue(text2);
        }
    }

    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded(){
            }
        });
    }

    // AdMob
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
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Show Dialog Close Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the layout show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar_preguntar_rutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir_rutina = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar_rutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar_preguntar_rutina.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }
            );

            salir_rutina.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));

                            // The interstitial is shown only when the monthly flag is not set. The
                            // nested checks read the other flags but do not change that outcome.
                            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else {
                                mInterstitialAd.show();
                            }

                            // This stops the running countdown at its next tick, so it does not go
                            // on after leaving for the routine list.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }

                    }
            );

            continuar_rutina.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    }
            );

            dialog.show();
        }
    }

}
