/*
 * Runs one timed exercise screen. It shows the exercise's GIF from the assets and a 45-second
 * countdown that updates a seconds label and a progress bar every 100 ms. When the countdown ends
 * it goes on to P14. The pause, continue, info, share, close and navigation handlers share the
 * isPaused, isCanceled and timeRemaining fields: a running timer cancels itself on its next tick
 * once either flag is set, and continue builds a new timer from the last remaining time. Stored
 * subscription flags decide whether the bottom banner is loaded and whether the interstitial is
 * shown on leaving. onStop and onStart pause and later resume a running countdown through the
 * resumeOnStart flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity{

    /**
     * Name of the private preference file that holds the subscription flags; the voice and whistle
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    TTSManager ttsManager =null;

    private GifImageView gifImageView;

    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Shared stop flags read by every countdown tick; setting either one stops the timer at its
     * next tick, and continue clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left, copied on each tick so a new timer can pick up where a stopped one left
     * off; stays 0 until the first tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo;
    String ejercicioNext ;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the same file is read on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed, so ads appear.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clases_info= findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown through isPaused; timeRemaining keeps its
        // last value, so continue resumes from there.
        clases_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno6 alert1 = new DialogInfoClases6Nivel3Entreno6(M13.this);

            }
        });

        ejercicioName = this.getResources().getString(R.string.z28);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif" ;

        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = this.getResources().getString(R.string.z32);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titutlo = findViewById(R.id.titulo);
        titutlo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read the exception is swallowed, and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the current exercise's
        // strings for DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerImage = findViewById(R.id.ejer13);
        ejerImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonAction = findViewById(R.id.info);
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; 45 gives a timer of 45000 ms below.
        duration=Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, whatever the
        // other two flags hold, and when it is false the banner is requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. isPaused is cleared here, so the old timer would no
                // longer stop itself, which is why it is cancelled explicitly before the new one
                // replaces it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick ( long timeFuture){

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeFuture / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 0 ms gives 0; the bar falls from 100 to 0 and is drawn
                            // reversed by the 180° rotation.
                            int progress = (int)(timeFuture / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = timeFuture;
                        }
                    }

                    public void onFinish () {

                        onCountdownFinish();

                    }

                }.start();

                // The "voz" setting defaults to true, so speech is on unless it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = M13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets isPaused; the timer stops at its next tick, within 100 ms, and the
        // remaining time is kept for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = M13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            isPaused = true;}
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer before the previous step P13 is opened without
                // a transition animation; this activity then finishes. The spoken text names the
                // current exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausas = M13.this.getResources().getString(R.string.pausa);
                    String siguite = ejercicioName;
                    ttsManager.initQueue(pausas + siguite);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips to P14 in the same way that the natural end of the countdown does, but
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausas = M13.this.getResources().getString(R.string.pausa);
                    String siguite = ejercicioNext;
                    ttsManager.initQueue(pausas + siguite);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The dialog shows itself from its constructor; the countdown stays paused if the
                 // user stays on this screen.
                 DialogCerrarRutina alert =new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then offers a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them; the same goes for ttsManager, which the finish path uses.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long timeMilli=duration * 1000;
        // The first countdown starts as soon as onCreate runs, with no user action needed.
        countDownTimer = new CountDownTimer(timeMilli, 100) {
            public void onTick ( long timeFuture){

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeFuture / 1000));
                            int progress = (int)(timeFuture / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = timeFuture;
                        }
                    }

             public void onFinish () {

                onCountdownFinish();

            }}.start();


        // The interstitial is always loaded, even for subscribers; only showing it depends on the
        // subscription flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so a later exit can show one again.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer restarts from timeRemaining and the voice
            // prompt plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a user
        // pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly, since super is not called; it pauses and asks for
        // confirmation instead.
        DialogCerrarRutina alert =new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer; it resets the bar, plays the whistle if "pito" is on
     * (default true), speaks the next exercise name and moves to P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausas = M13.this.getResources().getString(R.string.pausa);
            String siguite = ejercicioNext;
            ttsManager.initQueue(pausas + siguite);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    /**
     * Confirmation dialog for leaving the routine; creating an instance builds and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and "continue" only dismiss the dialog; isPaused stays true, so the
            // countdown waits for the continue button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops this activity's countdown, and the activity is finished at
                    // the end.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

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

    /**
     * Requests a banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Called once from onCreate and again after each closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
