/*
 * Runs one timed superset exercise screen. It shows the exercise title and an animated GIF read
 * from assets, then counts down 35 seconds in 100 ms ticks, updating a number label and a progress
 * bar. Pausing works through the shared isPaused and isCanceled flags: buttons and dialogs only
 * set them, and the next tick cancels the running timer, leaving the last remaining time in
 * timeRemaining for the continue button to restart from. Voice prompts and the end whistle follow
 * the "voz" and "pito" entries of the default preferences. Subscription flags in a separate
 * preference file decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * PANTALLA DE EJERCICIO SUPERSET
 **/
public class MainActivity24 extends AppCompatActivity {
    /**
     * Exercise length in seconds; it also forms the divisor of the progress formula, so it must be
     * nonzero before any tick runs.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting action and read by onTick, which cancels the timer when it is
     * true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel the timer, and the
     * continue button clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which the continue button restarts from; it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default preferences holding the "voz" and "pito" switches, kept apart from the subscription
     * flags in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Preference file holding the subscription flags read and written by the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 opens PREF_FILE as private to the app, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref (String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Title and description come from string resources, the GIF name is an asset path, and the
        // video string is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_07);

        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened,
        // the IOException is swallowed and no animation plays.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        // Final copies so the anonymous listener below can capture them.
        final String finalNombre = ejercicioName, finalDesc = ejercicioDesc,  finalGif = ejercicioGif, finalVideo = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pausing before opening the detail screen makes the next tick cancel the timer;
                // on return the user restarts it with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", finalNombre);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so totalTime below becomes 35000 ms.
        duration = Integer.parseInt( "35" );

        // Cuadro de Dialogo de informacion SuperSet
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The dialog is created only for its side effect; the reference is not kept.
                final DialogInfoSuperSet dialogInfoSuperSet= new DialogInfoSuperSet(MainActivity24.this);
            }
        });

        //LLAMAMOS AL BANNER
        mBottomBanner= (AdView)findViewById(R.id.av_bottom_banner);
        // verify that the "plus" has been purchased or not
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides the outcome. When it is set, the banner is hidden and
            // no ad is requested, and the nested biyearly and yearly checks repeat the same
            // hiding. When it is unset, the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer is built, otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Inicia un temporizador de cuenta regresiva con un tiempo restante
                long remaining = timeRemaining;
                // Resuming cancels the old timer and starts a new one from the saved
                // timeRemaining rather than restarting it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Convierte el tiempo restante en milisegundos a segundos
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Same progress formula as the first timer; with 17500 ms left, 17500
                            // / (35*10) = 50, halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante
                        } else {
                            cancel(); // detiene el temporizador
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken only when "voz" is true or unset, since the default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause button only sets the flag; the timer stops at its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Canceled as well as paused, so no tick of this timer updates the views before
                // finish() closes the screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String Ejercicio = ejercicioName;
                    ttsManager.initQueue(text + Ejercicio);
                }
                // Opens the pause screen with no transition animation and finishes this one, so
                // back from there does not return here.
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building DialogCerrarRutina shows the dialog at once; the object is not stored.
                DialogCerrarRutina dlgClose = new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();

                // The timer stays stopped while the dialog is open, and its Continue button only
                // dismisses, so the countdown restarts only through the continue control.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Sends a plain-text store link through the system chooser, with the timer paused
                // while the chooser is up.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, so the bar shrinks from the other side as the progress value falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // The label, bar and TTS manager are assigned before the timer starts because onTick and
        // the button listeners use them.
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia un temporizador de cuenta regresiva con la duracion del ejercicio
        long totalTime = (long) (duration * 1000);

        // Ticks every 100 ms; only unpaused ticks update the views and store timeRemaining.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Convierte el tiempo restante en milisegundos a segundos
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Progress is remaining ms divided by duration*10. At the start, 35000 / 350 =
                    // 100, and it falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; timeRemaining
                    // keeps the value of the last unpaused tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Shared with the resumed timer, so both end the same way.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loaded once here; the listener requests a fresh ad after each close so another can be
        // shown on a later exit.
        mInterstitialAd = new InterstitialAd((getApplicationContext() ));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The GIF animation follows visibility: it starts in onStart and stops in onStop.
     */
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

    /**
     * Back does not call super, so it never leaves directly; it opens the close dialog and pauses
     * the timer instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dlgClose = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; its buttons act on the
     * enclosing activity's flags, ad and lifecycle.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the level's class list, shows the interstitial only when the
                    // monthly flag is unset, marks the timer canceled, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    //verify that the "plus" has been purchased or not
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            // Only dismisses; isPaused stays true, so the countdown remains stopped until the
            // continue control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish; it sets the bar to 0, shows the end text and stops the
     * GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        // The whistle plays when "pito" is true or unset, and the spoken end text depends on "voz"
        // the same way.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    //InterstitialAd
    private void requestNewInterstitial() {
        // Every interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //BANNER
    private void setUpBottomBanner() {
        // The banner uses the same request setup as the interstitial, including the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so this listener does not change how the banner behaves.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Forwards resume to the banner, which is assigned in onCreate even when it is hidden.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Forwards pause to the banner alongside the activity.
     */
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, first or resumed, so no tick touches the views after
        // destruction.
        countDownTimer.cancel();
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
