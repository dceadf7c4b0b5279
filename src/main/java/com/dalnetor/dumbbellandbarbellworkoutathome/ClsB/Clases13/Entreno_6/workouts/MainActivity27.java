/*
 * Runs one timed exercise screen: it shows a title, a GIF read from assets, and a 35-second
 * countdown that drives a seconds readout and a rotated progress bar. The pause, info, share,
 * close and back actions set isPaused, and the running timer cancels itself on its next tick. The
 * continue button starts a fresh timer from the last remaining time a tick recorded. When the
 * countdown ends, the screen shows the end text, stops the GIF and, depending on "voz" and "pito"
 * in the default preferences, speaks and whistles; the left arrow opens the rest screen and closes
 * this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {
    /**
     * Named preference file that holds only the subscription flags; the sound settings ("voz",
     * "pito") live in the default preferences held by sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the timer length (duration times 1000 ms) and is the
     * divisor in the progress formula.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; getSubscribeItemValueFromPref reads through this object.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call returns a new editor, so the caller must commit or apply on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        // Asset file name read into bytes below; the video id is only passed on to the detail
        // screen.
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        gifImageView=(GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is dropped and the screen carries on; the
        // later start and stop calls still run on the view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the details sets isPaused, so the countdown cancels on its next tick and
                // stays stopped until continue is tapped.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused=true;
                Intent i = new Intent(MainActivity27.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
            // These fields are set when the listener object is created, so they capture the
            // exercise strings assigned above at that point.
            String titu=ejercicioName;
            String des=ejercicioDesc;
            String gif=ejercicioGif;
            String video=ejercicioVideo;
        });
        ((ImageView) findViewById(R.id.ejer27)).setImageResource(R.drawable.ic_tool_8);

        // Default preferences; this must be set before any timer callback or button reads "voz" or
        // "pito".
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "35";
        // 35 seconds gives the 35,000 ms passed to the first timer below.
        duration = Integer.parseInt(seconds);
        final ImageView Info = (ImageView)findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Only isPaused is set here, so the timer stays stopped after this dialog until
                // continue is tapped.
                DialogInfoGiantSet infoClases = new DialogInfoGiantSet(MainActivity27.this);
            }
        });
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is set, the banner is hidden; otherwise it is
        // requested and shown.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();

                isPaused=false;
                isCanceled=false;
                // The last value a tick stored; the new timer counts down from here rather than
                // from the full duration.
                long timeRemaining = MainActivity27.this.timeRemaining;
                // Resuming cancels the old timer and starts a fresh one from the last remaining
                // time recorded by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer; the outer field is written through
                // MainActivity27.this because the local variable above shadows it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause is not immediate: the flag is only checked on the next 100 ms
                        // tick, which then cancels the timer and leaves timeRemaining at its last
                        // stored value.
                        if (isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            // Integer division truncates: 34,900 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished /
                                    1000));
                            int progress = (int) (millisUntilFinished / (duration *
                                    10));
                            progressBar.setProgress(progress);
                            MainActivity27.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // timeRemaining is left untouched, so continue resumes from the last tick's value.
                isPaused=true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still arriving cancels the timer before
                // finish() removes this screen.
                isPaused = true;
                isCanceled=true;

                // Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String textprev =getResources().getString(R.string.pausa);
                    String text =ejercicioName;
                    // The pause label and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(textprev+text);
                }

                Intent i = new Intent(MainActivity27.this, Pause_27.class);
                startActivity(i);
                // Passing zero for both animations switches off the transition when moving to the
                // rest screen.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // The right arrow is hidden, so the left arrow is the only way on to the rest screen.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The dialog shows itself in its constructor; choosing to continue there only
                // dismisses it, so the timer stays paused until the continue button is tapped.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses first, then sends a plain-text store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are set, but those listeners only use it
        // when clicked, and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long offTime = 1000 * duration;
        // First countdown: 35,000 ms total with a tick every 100 ms.
        countDownTimer = new CountDownTimer(offTime, 100) {
            public void onTick(long millisUntilFinished) {
                //here you can have your logic for updating ui
                if (isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (duration*10) gives 35,000/350 = 100 at the start and
                    // 17,500/350 = 50 at halfway.
                    int progress = (int) (millisUntilFinished / (duration *
                            10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when a timer runs out; this ends the exercise display and plays the
            // optional cues.
            public void onFinish() {
                onCountdownFinish();

            }
        };
        countDownTimer.start();


        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        /////     ADMOB     /////
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close, a new interstitial is requested so that a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }});
        requestNewInterstitial();
    }

    /**
     * State shared by every listener and both timers: isPaused stops ticking, and isCanceled also
     * marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as stored by the most recent tick; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Text To Speech
    private TTSManager ttsManager = null;

    /**
     * Progress is set to 0 here because the last tick can leave a small non-zero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle is on by default when "pito" is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Each request carries the test device id; it runs at startup and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd, and both overrides only call the superclass.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is paused and resumed together with the activity.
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
        // Cancelling here stops the timer callbacks from updating views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Diálogo de cerrar rutina
    private class DialogCerrarRutina {
        // Definición y propiedades de la clase Dialog
        private DialogCerrarRutina(final Context context) {
            // The dialog has no title and can be cancelled, and its window background is
            // transparent so that only the layout's own shapes show.
            final Dialog cuadroDialogo = new Dialog(context);
            cuadroDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadroDialogo.setCancelable(true);
            cuadroDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cuadroDialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView bAceptar = (ImageView) cuadroDialogo.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) cuadroDialogo.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) cuadroDialogo.findViewById(R.id.buttonContinuar);

            bAceptar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    cuadroDialogo.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Exit opens the workout list, shows the interstitial when the monthly flag is
                    // not set, marks the timer cancelled and closes this screen.
                    Intent i = new Intent(MainActivity27.this.getApplicationContext(), Clase13ActivityEntreno6.class);
                    MainActivity27.this.startActivity(i);
                    if(MainActivity27.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(MainActivity27.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(MainActivity27.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    cuadroDialogo.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    cuadroDialogo.dismiss();
                }
            });
            cuadroDialogo.show();
        }
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String id) {

        SharedPreferences rsp = this.getPreferenceObject();
        return rsp.getBoolean(id, false);

    }
    public void saveSubscribeItemValueToPref(String id, boolean value) {

        SharedPreferences.Editor myEditor = this.getPreferenceEditObject();
        // commit() writes synchronously; its boolean result is ignored.
        myEditor.putBoolean(id, value).commit();

    }
}
