/*
 * Runs a 60-second countdown for one exercise, showing its title and an animated GIF, and opens
 * MainActivity4 when the time runs out. onCreate wires the screen's buttons and starts a
 * CountDownTimer. The shared isPaused and isCanceled flags make a running timer cancel itself on
 * its next tick, and the continuar button resumes by building a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause and resume the countdown while the activity is
 * hidden. Subscription flags in PREF_FILE decide whether ads are shown, and the default
 * preferences switch the whistle and voice cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by pause, info, the info dialog button, close, share, back and onStop. While it is true,
     * each tick cancels the timer instead of updating the display.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving through left, right or the exit dialog. Like isPaused it stops the timer on
     * its next tick, and only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. continuar restarts from this value, so
     * it is 0 if continuar is tapped before the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running timer, so onStart resumes only countdowns the user
     * had not already paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicio0Name,ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID =  "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the store that holds the subscription flags. It is separate from the default
     * preferences, which hold the pito and voz settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so a product that was never recorded counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not recreate the activity, which
        // would rerun onCreate and start a fresh timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when the user goes left. ejercicioName is the title and is
        // spoken on right or when the time runs out.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo ="WjL79fO2YF4";

        final TextView tvLabel = (TextView) findViewById(R.id.titulo);
        tvLabel.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If the file can't
        // be opened, the view stays empty and setup continues.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}


        ImageView imageView= (ImageView) findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen= (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // The info listener captures these. The extras it sends are fixed when onCreate runs.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String  video=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent2 = new Intent(Pause_4.this, DetailActCls.class);
                intent2.putExtra("titulo",titulo);
                intent2.putExtra("desc",desc);
                intent2.putExtra("gif",gif);
                intent2.putExtra("video",video);
                startActivity(intent2);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: the banner is hidden when it is true and
        // loaded otherwise. The nested checks set the same GONE state.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The pito and voz keys below are read from this store and default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is in seconds. It is turned into 60000 ms for the timer, and the progress
        // divisor becomes 60 * 10 = 600.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn flipped while it empties.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationRutina = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(Pause_4.this);

            }
        });

        // The timer ticks every 100 ms. This lets the paused check stop it within a tenth of a
        // second.
        countDownTimer = new CountDownTimer(durationRutina, 100) {
            public void onTick(long millisUntilFinished) {


                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows 59.
                    String seconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(seconds);
                    // Progress in percent of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // For example, with 30000 ms left, 30000 / 600 = 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                } else {
                    // Pausing cancels the timer outright, so resuming always needs a new timer
                    // built from timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text5 = ejercicioName;
                    ttsManager.initQueue(text5);
                }
                // At the end of the time the whistle and voice cue play first, then the next
                // screen opens with no transition animation.
                progressBar.setProgress(0);
                Intent intent2 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike
                // left and right, which call finish only.
                finishAffinity();

            }
        }.start();

        ImageView imageCerrar = findViewById(R.id.buttonClose);
        imageCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close icon behaves like the back key: it shows the exit dialog and pauses.
                // Dismissing the dialog keeps the timer paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sharing pauses the countdown, and it stays paused after the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The spoken resume cue also plays when onStart resumes automatically by clicking
                // this button.
                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                long durationRutina = timeRemaining;
                // Any timer that is still running is cancelled first. Otherwise two timers could
                // tick and both reach onFinish, opening MainActivity4 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationRutina, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String seconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(seconds);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text5 = ejercicioName;
                            ttsManager.initQueue(text5);
                        }

                        progressBar.setProgress(0);
                        Intent intent2 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing only sets the flag. The running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set so the timer stops before this activity finishes and can't
                // later open MainActivity4 itself.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text4 = ejercicio0Name;
                    ttsManager.initQueue(text4);
                }


                // finish removes only this screen, so activities below it stay on the stack.
                Intent intent4 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same teardown as left, but the screen that opens is MainActivity4, the same one
                // the timer would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text3 = ejercicioName;
                    ttsManager.initQueue(text3);
                }

                Intent intent3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        // The interstitial is loaded up front, so the exit dialog can show it immediately.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // After each close a new ad is requested, so the next show has content.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time, even when the countdown itself stays paused, for example
        // after returning from the info screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar listener. That listener rebuilds the timer from
            // timeRemaining and plays the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume. If the user already
        // paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen directly. It shows the
        // exit dialog and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog inside its constructor. Callers keep no reference; the
     * dialog lives on through its listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // the same way as the X and continuar buttons. All three leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView IvCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            IvCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens Clase12ActivityEntreno12 before finishing. When the user is not
                    // subscribed monthly, the interstitial is shown as well.
                    Intent intent2 = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);
                    startActivity(intent2);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // Setting this flag stops the timer on its next tick, so it can't open
                    // MainActivity4 after this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every interstitial request, including the reloads after each close, registers DEVICE_ID
        // as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly flag is false. The banner's view listeners are attached
        // after loadAd.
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
        // The banner is forwarded to the activity's lifecycle. Pausing it here and resuming it in
        // onResume follows the AdView lifecycle calls.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // The banner is destroyed when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
