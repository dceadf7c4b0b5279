/*
 * Runs one timed exercise screen: it shows the exercise name, a looping GIF read from assets and a
 * 35-second countdown with a progress bar, and lets the user pause, resume, open details or info,
 * share, or leave. Pausing works through the isPaused and isCanceled flags, which each timer
 * checks on every 100 ms tick. timeRemaining carries the last ticked value so the continue button
 * can start a new timer from there. Spoken cues go through TTSManager and the end whistle through
 * SoundPool, each gated by default preferences. Ads load only when the monthly subscription flag
 * in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Created in onCreate before any click handler can run, because handlers only fire after
     * onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick. Set by pause, info, details, share, close and back, and cleared only
     * by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set by the left button and by the leave choice in the close dialog. Either flag makes a tick
     * cancel its timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It holds 0 until such a tick writes
     * it, and it is the start value for the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the divisor base that scales remaining time
     * into progress.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Mode 0 is a private store. Subscription flags live here, apart from the default preferences
     * that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String base64EncodedPublicKey) {
        return getPreferenceObject().getBoolean(base64EncodedPublicKey, false);
    }

    /**
     * commit writes synchronously and returns only after the write.
     */
    public void saveSubscribeItemValueToPref(final String base64EncodedPublicKey, boolean value) {
        getPreferenceEditObject().putBoolean(base64EncodedPublicKey, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Fixed name, description, GIF asset and video id for this exercise. All four are also
        // passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset can't be opened or read, the exception is caught and the view is left
        // without a GIF.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Local copies that the details listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.info);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Setting the flag makes the running timer cancel itself on its next tick, so the
                // count stays at timeRemaining while the detail screen is open.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView mImageEjercicio = (ImageView) findViewById(R.id.ejer24);
        mImageEjercicio.setImageResource(R.drawable.ic_tool_8);



        // The default preferences hold "voz" and "pito", which are read by the handlers and by
        // onCountdownFinish.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mString = "35";
        // Parses to 35, so the countdown lasts 35 seconds.
        int findTime = Integer.parseInt(mString);
        duration =findTime;

        // Paso 2: Botón info clases
        ImageView mImageInfoClases = findViewById(R.id.buttonInfoClases);
        mImageInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity24.this);
            }
        });

        //Paso 3: Banderolas
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when it is false does setUpBottomBanner load an ad.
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

        // Paso 4: Animación Pulsado
        ImageView myImageView = findViewById(R.id.continuar);
        myImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // The value saved by the last unpaused tick, so the count resumes where it
                // stopped.
                long timeInMillis = timeRemaining;

                // Cancels any older timer, then starts a fresh one from the last value saved by
                // a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer from outside; it cancels itself within one
                        // 100 ms tick once either flag is set, so resuming needs a new timer.
                        if (!isPaused && !isCanceled){
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Integer division maps the time onto 100 down to 0. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so spoken cues play unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });

        ImageView myImageViewx = findViewById(R.id.pausa);
        myImageViewx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

                // The timer is not cancelled here. It stops itself on its next tick once it sees
                // this flag.
                isPaused=true;
            }
        });

        ImageView mImageleft = findViewById(R.id.left);
        mImageleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself before this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;
                    ttsManager.initQueue(name + name2);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero animation ids swap to the pause screen without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mImageright = findViewById(R.id.right);
        // This screen offers no forward button, so it is hidden.
        mImageright.setVisibility(View.GONE);

        ImageView mImageSalir = findViewById(R.id.buttonClose);
        mImageSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog builds and shows it at once.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView mImageShare = findViewById(R.id.buttonShare);
        mImageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store page, sent through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Both views must be found before the first timer below starts, because every tick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes its fill drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager  = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first run.
        long timeInMillis = duration * 1000;

        // First timer. Its tick logic matches the one the continue button builds.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Runs only if no tick cancelled the timer first.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Paso 5: Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After each close, the listener requests a fresh ad so a later show has one ready.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load happens at creation, so an ad can be ready when the user leaves through the
        // dialog.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen comes back to the foreground.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses the count.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets progress to 0 and shows the end text. It plays the whistle if "pito" is on and speaks
     * the end text if "voz" is on; both default to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.end);
            ttsManager.initQueue(name);
        }
    }

    // Paso 6: Dialogo cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, cancelable dialog. The close and continue buttons only
         * dismiss it, so isPaused stays true and the user must press continue to resume the count.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Leaving opens the routine screen, then shows an interstitial when the
                    // monthly flag is false, then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno7.class);
                    startActivity(intent);

                    // With the monthly flag true, no interstitial is shown, whatever the other
                    // flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that any timer still running cancels itself on its next
                    // tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Registers DEVICE_ID as a test device in the request. Called at creation and after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
    public void onResume() {
        super.onResume();
        // Resumes the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest timer, since continue replaces the field each time, so no tick or
        // onFinish runs after the screen is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
