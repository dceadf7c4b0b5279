/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 40 seconds on a flipped progress bar, then moves to M4 after an optional
 * whistle and spoken cue. Pause, continue, info, share and close all act through the shared
 * isPaused and isCanceled flags. The running timer checks these flags on every 100 ms tick and
 * cancels itself, while timeRemaining keeps the last ticked value so continue can rebuild the
 * timer from there. onStop and onStart pause and resume a running countdown, and subscription
 * flags in a private preference file decide whether ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Set by every control that halts or leaves the countdown. A running timer only notices it at
     * its next tick and then cancels itself, so the stop can lag by up to 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another exercise or exits the routine. Besides halting the timer,
     * it keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue builds its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart knows to restart it. A
     * countdown the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private (mode 0) preference file holding the subscription flags, which is separate
     * from the default preferences read for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SUBSCRIPTION_ITEM) {
        return getPreferenceObject().getBoolean(SUBSCRIPTION_ITEM, false);
    }

    /**
     * commit writes synchronously, so the flag is stored once this returns.
     */
    public void saveSubscribeItemValueToPref(String SUBSCRIPTION_ITEM, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIPTION_ITEM, Value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause so the countdown halts at its next tick before
                // the info dialog is built.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel2Entreno17 dlgInfoFragment= new DialogInfoClases6Nivel2Entreno17(P4.this);
            }
        });

        ejercicio0Name = (this.getResources().getString(R.string.z23));
        ejercicioName = (this.getResources().getString(R.string.z59));
        ejercicioDesc = (this.getResources().getString(R.string.Desc_z59));
        // Asset file name; the bytes are read from the app's assets below.
        ejercicioGif = "z59.gif";
        ejercicioVideo = "diViHOkOZyg";
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        TextView Ejer = findViewById(R.id.titulo);
        Ejer.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view simply shows no
        // animation while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent detailIntent = new Intent(P4.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif",g);
                detailIntent.putExtra("video",v);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome here. When it is true the banner is hidden
        // whatever the other two flags hold, and when it is false the banner is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings: the "pito" key turns the end whistle on and "voz" the spoken cues. Both
        // default to on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; both timers and the progress scale derive from it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite visual direction as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Initialize countdown timer
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            // Ticks every 100 ms. Once either flag is set, the timer cancels itself instead of
            // updating, so the text, bar and timeRemaining keep their last values.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }
                else {
                    // Shows whole seconds, truncated, so 39 950 ms shows 39. The bar gets millis /
                    // (duration × 10), which for 40 s is millis / 400: 40 000 ms gives 100, 20 000
                    // ms gives 50.
                    textView.setText("" + millisUntilFinished / 1000);
                    //Sets graph progress
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            // At the end: an optional whistle, then the exercise name spoken if voice is on. M4
            // then opens without a transition, and finishAffinity closes this activity together
            // with those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
               if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // The last tick can come before zero, so the bar is cleared explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the exit dialog and pauses. Closing that dialog does not restart the
                // timer; only the continue button does.
                DialogCerrarRutina dlgInfoFragment= new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares the app's store link as plain text through the system chooser. The
                // countdown is paused first so it doesn't run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume, restarts the GIF, clears both flags and starts a new timer
                // from timeRemaining. For example, paused at 23 400 ms, the new timer counts from
                // 23 400 and the bar resumes at 58.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                        // The old timer is cancelled first so the old and new timers don't both
                        // update the same views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if(isPaused || isCanceled){
                                cancel();
                            }
                            else {
                                textView.setText("" + millisUntilFinished / 1000);
                                //Sets graph progress
                                progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                                timeRemaining = millisUntilFinished;
                            }
                        }
                        // Same finish steps as the first timer: whistle, spoken name, cleared bar,
                        // then M4 with finishAffinity.
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String nombre = ejercicioName;
                                ttsManager.initQueue(nombre);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(P4.this, M4.class);
                            startActivity(intent);
                            overridePendingTransition (0, 0);
                            finishAffinity();
                        }
                    }.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself at its next tick and keeps
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops at its next tick and onStop won't schedule
                // a resume. The previous exercise's name is spoken and M3 opens. finish closes
                // only this activity, unlike finishAffinity in the timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameOfEx = ejercicio0Name;
                    ttsManager.initQueue(nameOfEx);
                }

                Intent left = new Intent(P4.this, M3.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button, but speaks this exercise's name and opens M4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameOfEx = ejercicioName;
                    ttsManager.initQueue(nameOfEx);
                }

                Intent right = new Intent(P4.this, M4.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is requested up front so it can be shown when the user exits the
        // routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));
        boolean b = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later show has one loaded.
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
        // Resumes by simulating a continue click, which reuses its timer rebuild and spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets an automatic resume. The timer is cancelled
        // directly here rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses, like the close button.
        DialogCerrarRutina dlgInfoFragment= new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The test device id makes requests from that one device receive test ads.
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

    /**
     * Confirmation dialog for leaving the routine, shown as soon as it is constructed. Being
     * cancelable, a tap outside or the back key can also dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting finishes this activity and those below it sharing its affinity, then opens
            // the routine's overview. It asks the interstitial to show only when the monthly flag
            // is false, and sets isCanceled so a later onStop won't arrange a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            // Like the close icon, this only dismisses the dialog; the countdown stays paused
            // until continue is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed along
     * with the screen.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
