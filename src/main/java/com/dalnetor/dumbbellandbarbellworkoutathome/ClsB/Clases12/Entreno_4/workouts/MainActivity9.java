/*
 * Runs one timed exercise screen of a workout: it shows the exercise's name, header image and
 * looping GIF, counts down 35 seconds with a label and progress bar, then hands over to the
 * Pause_10 screen with optional whistle and spoken cues. The shared flags isPaused and isCanceled,
 * together with timeRemaining, link the buttons to the timer. Pause, info, share and close set
 * isPaused so the running timer cancels itself on its next tick, and play builds a new timer from
 * the saved remaining time. onStop and onStart pause and resume a running countdown across
 * visibility changes. The banner is loaded only when no monthly subscription flag is stored, and
 * the always-requested interstitial is shown on exit only in that case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate; ejercicioNext is the name spoken when moving on to Pause_10,
     * ejercicioName when going back to Pause_9.
     */
    String ejercicioName, ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the timer's total milliseconds and as the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last running tick; the play button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    /*Obtener métodos suscrición*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /*Fin obtener métodos suscrición*/

    /*Obtener valor id de suscripción*/
    public boolean getSubscribeItemValueFromPref(String subId) {
        SharedPreferences pref = getPreferenceObject();
        // Any id never saved reads as false, so a fresh install counts as unsubscribed.
        return pref.getBoolean(subId, false);
    }
    /*Fin Obtener valor id de suscripción*/

    /*Save subscribe item to pref*/
    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subId, value);
        // commit writes synchronously before returning, so a read right after this call sees the
        // new value.
        editor.commit();
    }
    /*Fin Save subscribe item to pref*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not recreate the activity, which
        // would rerun onCreate and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        // The same asset name is loaded below and passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);
        ImageView header;
        header = findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_b_09);
        TextView header_titulo;
        header_titulo = findViewById(R.id.titulo);
        header_titulo.setText(ejercicioName);

        /*gif*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array; if opening or reading fails, the exception is ignored and no animation is
            // shown.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){}
        /*fin gif*/

        ImageView ic_tool_img_dif_9 = (ImageView)findViewById(R.id.ejer9);
        ic_tool_img_dif_9.setImageResource(R.drawable.ic_tool_8);

        // Final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoEjer;
        infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen hides this one, onStop
                // does not set resumeOnStart, so on return the timer stays paused until play is
                // pressed.
                isPaused = true;
                Intent detail = new Intent(MainActivity9.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                MainActivity9.this.startActivity(detail);
            }
        });

        // Default preferences hold "voz" (spoken cues) and "pito" (whistle); each reads as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; later multiplied by 1000 for the timer and by 10 for the progress divisor.
        duration = Integer.parseInt("35");


        ImageView info;
        info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity9.this);
            }
        });

        //** Bottom Banner mBottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: without it the banner is set up, and with it
        // the banner is hidden whatever the biyearly and yearly flags hold, since the nested
        // checks only repeat the same GONE setting.
        boolean monItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monItem) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyItem) {
                mBottomBanner.setVisibility(View.GONE);
                boolean anuItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (anuItem) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView play;
        play = findViewById(R.id.continuar);
        // Set up a click listener for the play button
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a CountDownTimer object and start the timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the time the last running tick saved.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the label with the remaining seconds
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how pause and cancel take effect: the flags are checked on
                            // the next tick, so the countdown stops at most about 100 ms after
                            // they are set, and timeRemaining keeps its last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks arrive only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause;
        // Set up a click listener for the pause button
        pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer cancels itself on its next tick, and play
                // resumes from timeRemaining.
                isPaused = true;
            }
        });

        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause text followed by the current exercise name, whereas the
                    // forward paths speak the next exercise name.
                    ttsManager.initQueue(text + next);
                }
                // Redirige a la actividad Pause_9
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero transitions switch screens without animation, and finish removes this
                // screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right;
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                // Redirige a la actividad Pause_10
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarEntre_Activity;
        cerrarEntre_Activity = findViewById(R.id.buttonClose);
        cerrarEntre_Activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows the dialog itself, so the instance is
                // not kept.
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share;
        share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareIt_desc = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareIt_desc);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set up the progress bar and label
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually drain from the opposite end as its value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up before the first timer starts, so cues can be queued as soon
        // as the user presses a button.
        ttsManager.init(MainActivity9.this);
        // Calculate the duration of the timer in milliseconds
        long durationInMillis = duration * 1000;
        // Create a CountDownTimer object and start the timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the label with the remaining seconds
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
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
        countDownTimer.start();

        //** INTERSTITIAL ADS REQUEST
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value of isLoaded is not used here; loading starts in requestNewInterstitial
        // below.
        mInterstitialAd.isLoaded();
        // Interstitial Adds listener notifying when InterstitialAds is Closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested after each close so another one can be ready for the
                // next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //** FIN INTERSTITIAL ADS REQUEST
    }
    // Override the onStart and onStop methods to ensure that the GifImageView only animates when the activity is visible on-screen
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is still false then, so only the GIF is
        // started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's listener, which resumes the GIF, rebuilds the timer from
            // timeRemaining and queues the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused or
        // cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, because the
            // screen is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Method called when countdown finishes
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" setting is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        // Redirige a la actividad Pause_10
        Intent intent = new Intent(this, Pause_10.class);
        // Finishing always leads to Pause_10, the same screen the right arrow opens.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of leaving, and pauses the countdown
        // while it is shown.
        new MainActivity9.DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//** BOTTOM BANNER
private void setUpBottomBanner() {

        // The test device id is added so that device can receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty; the banner needs no reaction to load or close events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
//** FIN BOTTOM BANNER

//**Adds Methods
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Lifecycle calls are forwarded to the AdView so it pauses, resumes and releases along
            // with this screen, even when it is hidden for subscribers.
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
//**Adds Methods fin

//** Dialog Cerrar Rutina
private class DialogCerrarRutina {

    /**
     * Builds and shows the dialog in one step; each button's listener closes over the local dialog
     * reference.
     */
    private DialogCerrarRutina(Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main routine screen is started before this activity finishes, so it takes
                // the place of this screen.
                Intent main = new Intent(getApplicationContext(), Clase12ActivityEntreno4.class);
                startActivity(main);
                // Interstitial only for users without a monthly subscription
                boolean monItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                if (monItem) {
                    boolean biyItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                    if (biyItem) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
                // Setting isCanceled stops its timer on the next tick, so onCountdownFinish cannot
                // later open Pause_10 over the main screen. The dialog is then dismissed and this
                // activity finished.
                isCanceled = true;
                // Dismissing before finish removes the dialog window while this activity still
                // exists.
                dialog.dismiss();
                finish();
            }
        });


        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog; the countdown stays paused, since opening the dialog
                // set isPaused, until play is pressed.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
//** Fin Dialog Cerrar Rutina

    //** INTERSTITIAL ADS Request Method
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads a new interstitial; this runs once from onCreate and again after every close.
        mInterstitialAd.loadAd(adRequest);
    }
    //** Fin INTERSTITIAL ADS Request Method



}
