/*
 * Runs one timed 40-second exercise step of a workout: it shows the exercise title, an animated
 * GIF read from assets and a countdown with a progress bar, and speaks prompts through TTSManager.
 * A CountDownTimer started in onCreate ticks every 100 ms and stores the remaining time in
 * timeRemaining. Pausing only sets a flag, so the next tick cancels the timer, and the continue
 * button builds a fresh timer from timeRemaining. Leaving goes either straight back to P15 or,
 * through a confirm dialog, to C5N2E9. A bottom banner loads, and an interstitial is shown on
 * exit, only when the monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose fields isPaused, isCanceled and timeRemaining are shared by every click handler
 * and by both timer instances it creates.
 */
public class M15 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription booleans, keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed through addTestDevice to both AdRequest builders below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Any onTick that sees either flag true cancels its own timer, so setting a flag stops the
     * countdown within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    ImageView
            ejer8,
            ejer9,
            ejer10,
            ejer11,
            ejer12,
            ejer13,
            ejer14,
            ejer15;

    /**
     * Mode 0 is Context.MODE_PRIVATE; reads and writes go through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A product id that was never saved reads as false, so an absent key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(productId, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(M15.this);
            }
        });
        // The same four values are later handed to DetailActCls as extras by the info button.
        this.ejercicioName = getResources().getString(R.string.z64);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z64);
        this.ejercicioGif = "z64.gif";
        this.ejercicioVideo = "kJTcAzsC1Go";

        // Of the tool slots only ejer10 gets an icon; ejer11 to ejer15 are set to GONE so they
        // take no layout space.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the view as bytes; if opening or
            // reading throws IOException, the exception is swallowed and the view gets no GIF.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        // Final locals so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des =ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoE = findViewById(R.id.info);
        infoE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is only paused here, so after returning from DetailActCls the
                // countdown stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView toolImage = findViewById(R.id.ejer10);
        toolImage.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds and drives both the initial timer length and the progress
        // divisor.
        String time = "40";
        this.duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the nested biyearly and yearly
        // checks only repeat the hide. setUpBottomBanner runs only when the monthly flag is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }}}else {setUpBottomBanner();}

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it. Any older timer is cancelled first so only one is
                // left ticking.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el CountDownTimer está pausado o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a 0 to 100 value: with duration 40 the divisor is 400,
                            // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el CountDownTimer
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference, defaulting to true, gates every spoken prompt in this
                // activity.
                if (sharedPref.getBoolean("voz", true)) {
                    final String mText11 = getResources().getString(
                            R.string.sn_weiter);
                    ttsManager.initQueue(mText11);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the running timer cancels itself on its next tick, leaving
                // timeRemaining at the last unpaused value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String mText11 = getResources().getString(
                            R.string.sn_pause);
                    ttsManager.initQueue(mText11);
                }
                isPaused = true;
            }
        });
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick. The activity
                // then opens P15 with no transition animation and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String mText11 = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    final String mText1 = mText11 + nombre + "";
                    ttsManager.initQueue(mText1);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derecha = findViewById(R.id.right);
        // There is no forward navigation from this step.
        derecha.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog with continue or close does not resume the timer; isPaused
                // stays true until the continue button on the screen is pressed.
                new DialogCerrarRutina(M15.this);
                M15.this.gifImageView.stopAnimation();
                M15.this.isPaused = true;

            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sends a plain-text ACTION_SEND through a chooser and pauses the countdown first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                M15.this.isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value drains from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the click handlers are registered; those handlers reach ttsManager only on
        // a click, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run of the countdown: duration * 1000 = 40000 ms with a 100 ms tick, using the
        // same tick and finish logic as the timer built by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el CountDownTimer está pausado o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el CountDownTimer
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The listener reloads the interstitial after each close so one can be loaded for the next
        // exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Only the animation restarts here; isPaused is untouched, so a paused countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer runs to zero: empties the bar, shows the end text, stops the GIF, plays
     * the whistle if "pito" is true and speaks the end text if "voz" is true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers discard the instance, and the
     * dialog stays alive through its own window. setCancelable(true) also lets back or an outside
     * tap dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens C5N2E9, shows the interstitial only when the monthly flag is false,
                    // sets isCanceled so any running timer stops on its next tick, then closes the
                    // dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C5N2E9.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }}else {mInterstitialAd.show();}
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a fresh interstitial; called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner in the background; the listener callbacks are empty, so load and close
     * events cause no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity; the null checks skip the call when
        // the view was not found.
        if (mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish callback updates views after the activity
        // is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
