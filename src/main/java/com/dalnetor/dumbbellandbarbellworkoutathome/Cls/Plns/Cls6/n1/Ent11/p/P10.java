/*
 * Runs one timed exercise screen in a sequence of workout screens. onCreate shows the exercise
 * name and GIF, uses a subscription flag from a private preferences file to decide whether to load
 * a bottom banner ad, and starts a 45-second countdown that drives a seconds label and a progress
 * bar. The isPaused and isCanceled flags are shared by the click handlers and the timer: a handler
 * sets them and the next tick cancels the timer, while the continue button builds a new timer from
 * the saved timeRemaining. Finishing the countdown or tapping right opens M10, and tapping left
 * opens M9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every ad request built in this class, for both the interstitial
     * and the banner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The tick handlers divide remaining milliseconds by duration *
     * 10 to get a 0 to 100 progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions; the next tick sees it and cancels the
     * timer. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit dialog, so any later tick cancels the timer and
     * leaves the views alone.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file (mode 0 is MODE_PRIVATE) that holds the subscription
     * booleans keyed by the SubsActivity ids. It is separate from the default preferences that
     * hold the sound and voice switches.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never written, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread and returns once the write is done,
     * unlike apply().
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit(); }
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused so the next tick cancels the countdown; the
                // countdown restarts only when the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P10.this);
            }
        });

        // ejercicio0Name is only spoken by the left arrow before M9 opens; ejercicioName is the
        // title shown here and is also spoken when moving on to M10.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen runs with an
        // empty animation view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the opaque pixels of the icon, so the icon keeps its shape and takes
        // the red colour.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView im01 = findViewById(R.id.image);
        im01.setImageResource(R.drawable.clases_06);

        // The anonymous listener captures final copies, which fixes the values passed to
        // DetailActCls at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false an ad is loaded even if the biyearly or
        // yearly flag is true.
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

        TextView textclases = findViewById(R.id.textPausa);
        textclases.setText(R.string.preparate);

        // Default shared preferences hold the "pito" flag, which gates the whistle, and the "voz"
        // flag, which gates speech; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation( 180 );
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 = 45000 ms. The product is computed in int and then widened to long.
        long timer = duration * 1000;
        // The first timer is built with the full 45000 ms and a 100 ms interval argument, and it
        // starts as soon as it is created.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 44999 ms displays 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 this is millis / 450: 45000 gives 100, 22500 gives 50 and
                    // 449 gives 0, so the bar counts down from 100 to 0.
                    int per = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(per);
                    // Recorded only while running, so a paused timer keeps the value from its last
                    // active tick for the continue button to use.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The click handlers only set flags, and the timer is cancelled here when the
                    // next tick sees one of them.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both cues default to on; the whistle plays and then the exercise name is queued
                // for speech, just before M10 opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from M10 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is opened and then the countdown is paused; if the user chooses
                // to continue from the dialog, the screen stays paused until the continue button
                // is pressed.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // After pausing, a fixed plain-text message is sent through the system share
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags, cancels any old timer so two never run at once, and
                // builds a new one from timeRemaining whose tick and finish logic repeat the first
                // timer's. Pressing it while already running restarts from the last recorded tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 45, so progress stays relative to the full length:
                            // resuming at 20000 ms gives 20000 / 450 = 44.
                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(per);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            } }); ImageView pausa = findViewById(R.id.pausa); pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly; the next tick sees isPaused and
                // cancels it, and timeRemaining keeps the last running value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                } }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any further tick cancels the timer instead of updating
                // views. finish() closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so the exit dialog can show it, and onAdClosed
        // requests the next ad so another is loading after each display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            } });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // When onStop interrupted a running countdown, a programmatic click on continue resumes it
        // through the same path, which includes the spoken resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; one the user
        // paused or left stays as it was when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog that, like the info dialog, does all its work in its constructor.
     * As an inner class it calls the activity's finishAffinity, startActivity and preference
     * helpers directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialogLunes = new Dialog(context);
            dialogLunes.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLunes.setCancelable(true);
            dialogLunes.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogLunes.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialogLunes.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialogLunes.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogLunes.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogLunes.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this screen and the activities below it that share its affinity, then
                    // opens Clase6Nivel1Entreno11. The interstitial is shown only when the monthly
                    // flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        } } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any tick still arriving stops the timer
                    // instead of touching views.
                    isCanceled = true;
                } });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only when the continue button on the screen is pressed.
                    dialogLunes.dismiss();
                } });
            dialogLunes.show();
        }
    } @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of calling super, so it never closes the screen
        // directly, and it also pauses the countdown.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked for the test device and starts loading the next interstitial into
     * the same InterstitialAd instance.
     */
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

        // The listener is attached after loadAd has already been called.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, being resumed here, paused in onPause and
        // destroyed in onDestroy. It is resumed even when it was hidden for a subscriber.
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
