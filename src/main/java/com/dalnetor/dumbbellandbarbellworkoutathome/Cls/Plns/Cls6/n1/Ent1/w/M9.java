/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds on a timer label and progress bar before moving on to P10.
 * The timer callbacks, the buttons and the lifecycle methods coordinate through the shared
 * isPaused and isCanceled flags and timeRemaining. Pausing lets the running timer cancel itself on
 * its next tick, and continuing builds a new timer from the saved remainder. Spoken prompts and a
 * whistle depend on the "voz" and "pito" default preferences. Banner and interstitial ads are used
 * unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this activity.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise data filled in onCreate; the name and the next exercise's name are also spoken when
     * moving between screens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;
    /**
     * Name of the preference file holding the subscription flags, separate from the default
     * preferences in sharedPref that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Total exercise time in seconds; also the base of the divisor used to turn remaining
     * milliseconds into a progress value.
     */
    private int duration;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Run-state flags read on every timer tick: while either is true the timer cancels itself on
     * its next tick. isPaused is cleared by the continue button, and isCanceled marks that the
     * screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick; the continue button builds a fresh timer from
     * this value, so pausing keeps the position. It stays 0 until the first unpaused tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it; a timer the user had
     * already paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Mode 0 equals MODE_PRIVATE, used by the editor helper below, so both helpers read and write
     * the same private file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Activity.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionKey) {
        return getPreferenceObject().getBoolean(subscriptionKey, false);
    }

    public void saveSubscribeItemValueToPref(String subscriptionKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, and its boolean result is ignored.
        editor.putBoolean(subscriptionKey, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick while the info dialog is open. Nothing here restarts it, so the
                // continue button is needed afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(M9.this);
            }
        });

        this.ejercicioName = this.getResources().getString(R.string.z32);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        this.ejercicioGif = "z32.gif";
        this.ejercicioVideo = "PCZJbQdYpsI";
        this.ejercicioNext = this.getResources().getString(R.string.z64);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read from assets into memory. If opening or reading fails, the
            // exception is swallowed and the view stays without animation while the rest of the
            // screen works.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo total
        duration = Integer.parseInt("35");

        //Anuncios
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same visibility again. When it is false an ad is
        // requested, whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, because its onTick
                // cancels at once while either is true. Any previous timer is cancelled so two
                // never tick together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350. So 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0: a value falling from 100 to 0.
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the prompt is spoken unless the user turned it off.
                // ttsManager is assigned later in onCreate, but click listeners can only fire
                // after onCreate returns.
                if(sharedPref.getBoolean("voz", true)){
                    String speechTextContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechTextContinuar);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops at its next tick, and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String speechTextPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechTextPausa);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer still running in this activity cancels itself on
                // its next tick, rather than reaching onCountdownFinish after the screen has been
                // replaced.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String speechTextAnterior = getResources().getString(R.string.pausa);
                    String speechAnterior = ejercicioName;
                    ttsManager.initQueue(speechTextAnterior + speechAnterior);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the previous exercise
                // immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String speechTextSiguiente = getResources().getString(R.string.pausa);
                    String speechSiguiente = ejercicioNext;
                    ttsManager.initQueue(speechTextSiguiente + speechSiguiente);
                }
                // Same destination as onCountdownFinish, reached early by the user.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. Stopping the GIF and pausing
                // freezes the exercise while the user decides.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar, driven by the falling progress value, empties in the
        // mirrored direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before any listener can run and before the first timer starts, since every
        // spoken prompt calls initQueue on it.
        ttsManager = new TTSManager();

        ttsManager.init(this);

        //Countdown
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

            // The interstitial is loaded in advance so the exit dialog can show it. Reloading
            // after each close keeps one ready for the next show.
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            mInterstitialAd.setAdListener(new AdListener() {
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
        // onStart also runs right after onCreate. resumeOnStart is false then, so the initial
        // timer is not duplicated.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue tap reuses its logic: it restarts the timer from
            // timeRemaining and speaks the continue prompt if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume. A paused or cancelled one is left
        // alone, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it opens the exit dialog and pauses
        // the exercise.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless turned off.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String speechTextSiguiente = getResources().getString(R.string.pausa);
            String speechSiguiente = ejercicioNext;
            ttsManager.initQueue(speechTextSiguiente + speechSiguiente);
        }

        // Finishing after starting P10 keeps back navigation from returning to the completed
        // exercise.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Both callbacks are empty, so load and close events of the banner trigger nothing.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed(){}
            @Override
            public void onAdLoaded(){}
        });
        mBottomBanner.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null checks guard the period before
        // onCreate assigns it.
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

    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Anuncio interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. It is shown by its constructor and no reference to it is kept.
     */
    private class DialogCerrarRutina {
            private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the exercise resumes only through the activity's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this task's activities, then the workout overview is
                    // started. The interstitial is shown unless the monthly flag is set, matching
                    // the banner rule in onCreate. isCanceled makes the timer stop on its next
                    // tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
