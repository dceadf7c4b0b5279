/*
 * Runs one timed exercise step of the workout. It shows the exercise title and its GIF, then
 * counts down 40 seconds on a text label and on a rotated progress bar. At zero it may whistle and
 * queue the exercise name for speech, then moves on to M10. Pause, info, share, close and back all
 * set isPaused, and a running countdown timer cancels itself on its next tick once it sees that
 * flag; continuar builds a fresh timer from timeRemaining, the value saved by the last tick.
 * onStop and onStart reuse that path to halt and resume a running countdown, and subscription
 * flags in the MyPrfDB store decide whether banner and exit ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * State is shared through fields among onCreate's listeners, the two timer bodies and the
 * lifecycle callbacks; the flags below are the only link between a button press and the running
 * timer.
 */
public class P10 extends AppCompatActivity {

    /** This is the name of the shared store use to store the subscription info **/
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Whole seconds, set to 40 in onCreate; used both to build the first timer and as the divisor
     * of the progress percentage.
     */
    private int duration;
    /**
     * Read by each timer's onTick, where true makes the timer cancel itself; only the continuar
     * listener sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the exit dialog's salir, and cleared only by continuar; while it is
     * true, onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick. It starts at 0 and only onTick updates it, so
     * continuar resumes from the last tick seen before the pause.
     */
    private long timeRemaining = 0;
    /**
     * Always the most recently started timer (assigned in onCreate and in continuar), so onStop
     * and continuar cancel the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going left to M9; ejercicioName is this screen's title and is
     * spoken when the countdown finishes or when going right to M10.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * This gets the shared store for the app
     * @return Handler to the application's shared preferences
     *
     */

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; PREF_FILE is public, so other code can open the same
        // store by name.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuItemName)
    {
        SharedPreferences pref = getPreferenceObject();
        return (pref.getBoolean(skuItemName, false));
    }

    public void saveSubscribeItemValueToPref(String skuItemName, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes before returning; its boolean result is not used here.
        editor.putBoolean(skuItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //___ AT THE BEGINNING ___ Info dialog ___//
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown through isPaused; dismissing that dialog
        // does not resume it, so the user has to press continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(P10.this);
            }
        });

        //___ EXERCISE ___ INFO ___//
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        // The same asset name is used for this screen's GIF and is passed on to DetailActCls under
        // the "gif" extra.
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //___ EXERCISE ___ GIF ___//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the IOException is swallowed and the screen runs without
        // animation; the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but replaces its colour with colorRojo.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous info listener capture these values.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //___ EXERCISE INFO ___//
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The timer is paused before the detail screen opens, so isPaused is already true when
        // onStop runs; the countdown therefore stays paused on return instead of resuming by
        // itself.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks set the same GONE state again. With monthly false, setUpBottomBanner loads an ad
        // whatever the other two flags say.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        //___ TIME ___ THE BEGINNING ___//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored while its value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // ttsManager is initialised here, before the timer starts and before any button can queue
        // text.
        ttsManager.init(this);
        // With duration 40, durationMs is 40000.
        long durationMs = duration * 1000;

        // Built with durationMs and a step of 100; onTick receives millisUntilFinished.
        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished){

                // Pausing works by polling: setting isPaused leaves the timer alive until its next
                // onTick, which cancels it and skips the update, so timeRemaining keeps the value
                // from the tick before.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);

                    // duration * 10 is 400 for 40 s, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0, which is a percentage of the full duration.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // "pito" and "voz" live in the default shared preferences, not in MyPrfDB, and a
                // missing key counts as on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // After signalling, the bar is cleared and M10 starts with no transition
                // animation; finishAffinity then closes this activity together with the activities
                // below it in the task that share its affinity.
                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//(nextAnim, prevAnim)
                finishAffinity();
            }

        }.start();

        //___ CERRAR ___ DIALOG ___//
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Close and back open the same confirmation dialog, and both pause the countdown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //___ SHARE ___ INFO ___//
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sharing pauses the countdown and sends a plain-text link through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //___ CONTINUAR ___//
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resuming queues the resume phrase if voice is on, restarts the GIF, and clears
                // both flags before the new timer is built, so its first onTick does not cancel
                // it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs only the remaining time: a pause at 23400 ms restarts at
                // 23400 ms. Progress still divides by duration * 10, so that value shows 58
                // percent. The previous timer is cancelled first so it does not keep running
                // alongside the new one.
                long durationMs = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's, so any change to tick or finish behaviour
                // must be made in both places.
                countDownTimer = new CountDownTimer(durationMs, 100) {
                    public void onTick(long millisUntilFinished){
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Like the first timer, this finish path follows the "voz" and "pito"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);//(nextAnim, prevAnim)
                        finishAffinity();
                    }

                }.start();
            }
        });

        //___ PAUSA ___//
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pause only sets the flag; the timer stops at its next tick, and timeRemaining
                // keeps the last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //___ LEFT ___//
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set so the running timer stops at its next tick and onStop does
                // not arm a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Going left queues ejercicio0Name and opens M9; finish() closes only this
                // activity, unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//(nextAnim, prevAnim)
                finish();
            }
        });

        //___ RIGHT ___//
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going right queues this screen's own exercise name and opens M10, the same
                    // target as a finished countdown.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);//(nextAnim, prevAnim)
                finish();
            }
        });

        // The interstitial is created and loading starts during onCreate, so an ad can be ready
        // when the user leaves through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each close the listener requests a new ad, so a later show has one loading or
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();// Load the next interstitial.
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused, for example
        // after returning from DetailActCls.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener: it rebuilds the timer from timeRemaining
            // and queues the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; a user pause or
        // cancel is left as it is. The timer is cancelled directly here rather than waiting for a
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //___ AT EXIT ___ PAGE ___//
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen by itself; it opens the exit dialog
        // and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can reach the activity's finishAffinity, startActivity, the
     * subscription lookup and mInterstitialAd.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // Exit closes the affinity stack and starts Clase6Nivel3Entreno11. It shows the
            // interstitial only when the monthly flag is false, then marks the run as cancelled.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            // Continuing here only closes the dialog; the countdown stays paused until the
            // screen's continuar button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /***
     *
     * ADS
     *
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    /**
     * Each request is built with addTestDevice(DEVICE_ID); results reach the AdListener set in
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /***
     *
     * ADS
     *
     */
    private AdView mBottomBanner;
    /**
     * Starts loading a banner ad, then attaches a listener whose callbacks do nothing.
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
        // The banner follows the activity's resume, pause and destroy even when it is hidden for
        // subscribers, because it is always assigned in onCreate.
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
