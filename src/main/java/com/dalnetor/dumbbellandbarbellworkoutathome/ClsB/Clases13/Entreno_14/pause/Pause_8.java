/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and animated
 * GIF, then opens MainActivity8 when the time runs out. onCreate wires everything: it loads the
 * GIF from assets, hides or loads the banner based on three subscription flags, starts a
 * CountDownTimer that ticks every 100 ms, and attaches handlers for info, share, pause, continue,
 * previous, next and close. Pausing is cooperative: handlers only set isPaused or isCanceled, and
 * the running timer cancels itself on its next tick, leaving timeRemaining as the resume point.
 * Continue, or onStart after onStop interrupted a running count, builds a fresh timer from
 * timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private GifImageView gifImageView;

    // Banner adds
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    // Interstitial Adds
    private InterstitialAd mInterstitialAd;
    // Shared preference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default preferences holding the "pito" and "voz" toggles, a different store from PREF_FILE,
     * which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds, used both to build the first timer and as the fixed divisor
     * for the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused, isCanceled and timeRemaining are shared by every timer instance and click handler;
     * timers never stop themselves except by reading these flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; it stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, so onStart knows to resume
     * automatically.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc;
    String ejercicioGif,ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE, so the flags are read from this app's PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //region INFO EJERCICIO
            ejercicio0Name = getResources().getString(R.string.man_m3_5);

            // ejercicioName and ejercicio0Name hold the same text, so previous and next speak the
            // same name.
            ejercicioName = ejercicio0Name;
            ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
            ejercicioGif = "man_m3_5.gif";
            ejercicioVideo = "i4hJLPsjNgU";
            ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //endregion

        //region CLAVES EN LAS PAUSAS

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // Any IOException from opening or reading the asset is swallowed, leaving the GIF view
            // without animation while the countdown still runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                // The whole GIF is read into memory because GifImageView takes its data as a byte
                // array.
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView icono = findViewById(R.id.ejer8);
            icono.setImageResource(R.drawable.ic_ejercicios);
            icono.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
            ImageView img = findViewById(R.id.image);
            img.setImageResource(R.drawable.clases_b_09);

            // Final local copies let the anonymous click listener below capture these values.
            final String titulo = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            final LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the detail screen pauses the count; since isPaused is already true
                    // when onStop runs, the count does not resume on return and the user must
                    // press continue.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent i = new Intent(Pause_8.this, DetailActCls.class);
                    i.putExtra("titulo",titulo);
                    i.putExtra("desc", desc);
                    i.putExtra("gif", gif);
                    i.putExtra("video", video);
                    startActivity(i);
                }
            });

        //endregion

        //region AddMob
            // BannerAdds
            mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
            // Any one of the three subscription flags hides the banner; only when all three are
            // false is an ad requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE );
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE );
                }else {
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE );
                    }else{
                        setUpBottomBanner();
                    }
                }
            }
        //endregion

        // region PAUSA

            TextView mTextView = findViewById(R.id.textPausa);
            mTextView.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // "60" parses to 60, giving a 60000 ms rest below.
            String unit = "60";
            duration = Integer.parseInt(unit);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Rotating the bar 180 degrees makes it fill and drain from the opposite side.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 60 * 1000 is computed as an int and then widened, giving 60000.
            long milisPause = duration * 1000;

            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClase9Entreno7 rateDialog = new DialogInfoClase9Entreno7(Pause_8.this);
                }
            });

            // Counts down from 60000 ms with a tick every 100 ms.
            countDownTimer = new CountDownTimer(milisPause, 100) {
                @Override
                public void onTick(long milisPause) {
                    // A pause takes effect at the next tick, up to 100 ms later; timeRemaining
                    // keeps the value from the tick before, so resuming recounts that last
                    // interval.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates, so 59950 ms shows as 59.
                        textView.setText(String.valueOf(milisPause / 1000));

                        // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 gives
                        // 50 and 599 gives 0: the percentage of the full rest still left.
                        int milisPorc = (int) (milisPause / (duration * 10));
                        progressBar.setProgress(milisPorc);
                        timeRemaining = milisPause;
                    }
                }

                @Override
                public void onFinish() {
                    // Both preferences default to true, so the whistle and speech play unless the
                    // user switched them off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String msgTTS = ejercicioName;
                        ttsManager.initQueue(msgTTS);
                    }
                    progressBar.setProgress(0);

                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, so back from MainActivity8 cannot return to this rest
                    // screen.
                    Intent intento = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intento);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();

            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The constructor builds and shows the dialog itself; the reference is not
                    // kept.
                    DialogCerrarRutina rateDialog = new DialogCerrarRutina(Pause_8.this);

                    // Pausing after the dialog is shown is fine because both run on the UI thread
                    // before the next tick can fire.
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            // Share
            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The count is paused before the share chooser opens, so it does not run on
                    // while another app is in front.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(i, "Share with"));
                }
            });

            ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spoken cue plays before the timer restarts, including when onStart
                    // triggers this handler through performClick.
                    if (sharedPref.getBoolean("voz", true)) {
                        String msgTTS = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(msgTTS);
                    }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The old timer is cancelled before the field is replaced, so two timers never
                    // update the same views.
                    long mileSeconds = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, only starting from the saved
                    // remaining time.
                    countDownTimer = new CountDownTimer(mileSeconds, 100) {
                        public void onTick(long millisUntilFinish) {
                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinish / 1000));

                                // Still divided by the full duration, so resuming at 30000 ms
                                // shows 50, not 100, and the bar continues where it stopped.
                                int milis = (int) (millisUntilFinish / (duration * 10));
                                progressBar.setProgress(milis);
                                timeRemaining = millisUntilFinish;
                            }
                        }

                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String msgTTS = ejercicioName;
                                ttsManager.initQueue(msgTTS);
                            }

                            progressBar.setProgress(0);

                            Intent intento = new Intent(Pause_8.this, MainActivity8.class);
                            startActivity(intento);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            // Pause only raises the flag; the running timer cancels itself on its next tick.
            ImageView pause = (ImageView) findViewById(R.id.pausa);
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String msgTTS = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(msgTTS);
                    }
                }
            });

            ImageView anterior = (ImageView) findViewById(R.id.left);
            anterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags stops the timer at its next tick and keeps onStop from
                    // scheduling an automatic resume.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String msgTTS = ejercicio0Name;
                        ttsManager.initQueue(msgTTS);
                    }

                    // Going back uses finish() rather than finishAffinity, so only this screen is
                    // removed.
                    Intent intento = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(intento);
                    overridePendingTransition(0, 0);
                    finish();
                }

            });

            ImageView siguiente = (ImageView) findViewById(R.id.right);
            siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flag handling as the previous button, so skipping ahead stops this
                    // countdown instead of letting it also launch MainActivity8 at zero.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String msgTTS = ejercicioName;
                        ttsManager.initQueue(msgTTS);
                    }

                    Intent intento = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intento);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        // endregion

        // Interstitial Adds
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            // The ad unit id comes from resources; the ad is loaded later by
            // requestNewInterstitial.
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            // Reloading after each close keeps an ad ready for the next time the exit dialog shows
            // one.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    requestNewInterstitial();
                }
            });
            // The first load starts here so an ad may be ready by the time the user leaves through
            // the exit dialog.
            requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart(); // Always call the superclass method first

        // The GIF restarts each time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it rebuilds the timer from
            // timeRemaining and speaks the continue cue when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped here; one paused by the user stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced: no super call, the count is paused, and the exit
        // dialog decides whether to leave.
        DialogCerrarRutina rateDialog = new DialogCerrarRutina(Pause_8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation whose constructor builds and shows the dialog; it works on the outer
     * activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or a touch outside only closes the dialog; the count stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog; neither restarts the timer, so the
            // user must press continue on the rest screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The workout screen is started before the interstitial is shown and before
                    // this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));
                    // Same three-flag check as the banner: the interstitial is shown only when no
                    // subscription flag is true.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        }else{
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }else{
                                mInterstitialAd.show();
                            }
                        }

                    }

                    // Marking the count cancelled keeps onStop from setting resumeOnStart while
                    // the activity is being finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Adds
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device before building.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Adds
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd starts; both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Adds
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity's lifecycle; the null checks guard
        // the lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Adds
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Adds
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
