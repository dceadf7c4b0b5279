/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 50 seconds with a progress bar and a seconds
 * label. Pause, info, share, close and back stop the GIF and set isPaused rather than cancelling
 * the timer directly; the countdown sees the flag on its next 100 ms tick, cancels itself and
 * keeps timeRemaining as the point to restart from. Continue builds a new timer from
 * timeRemaining, and onStop/onStart use that same path to halt and resume a running countdown.
 * When the countdown ends, or on skip, the screen can whistle and speak and then starts M2; the
 * left arrow starts M1 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Added as a test device to every AdRequest built here, for both the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate. ejercicioName is spoken on finish and skip, and ejercicio0Name is
     * spoken when going back with the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Length of the countdown in seconds. It sets the start time and also the divisor that scales
     * the progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by every control that leaves or interrupts the exercise, and cleared only by the
     * continue handler. While it is true the countdown cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set by left, skip and the dialog's exit button. Like isPaused, it makes the next tick cancel
     * the timer, and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue handler restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a countdown was running, so that onStart resumes it just once.
     */
    private boolean resumeOnStart = false;
    // Subscription
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode. Subscription flags live in this file, separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, and its success result is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //-----------INFO
        final ImageView infoi = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown. Nothing restarts it when the dialog closes, so the
        // user has to tap continue.
        infoi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(P2.this);
            }
        });
//----------NEXT
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
//----------TITULO
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
//----------IMAGEN
        gifImageView = findViewById(R.id.gifImageView);
        //<----------SYNC TASK------------->
        try {
            // Reads the whole GIF asset into memory, because the view takes raw bytes and not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
//----------ICON
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
//-----------INFO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
//--------ELEJIDO EJERCICIO
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If user has already subscribed remove the Google ads.
        // Else, set the Google ads up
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
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (voice). Both count as enabled
        // when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50"); //TIEMPO DEL UP
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initializing TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //------------COUNTER
        final long startTime = duration * 1000;
        final long interval = 100;
        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, back and skip only set the flags, and the next tick cancels it, up
                // to 100 ms later. Cancelling here keeps onFinish from opening M2 after the user
                // has paused or left.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 12,900 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 500, so 50,000 ms gives 100 and 25,000 ms gives 50. The bar
                    // shows the percentage of the full 50 seconds left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only if no tick cancelled the timer first, which means the whole countdown ran
            // with both flags false.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, while skip
                // and left call only finish().
                finishAffinity();
            }
        };
        countDownTimer.start();
        //-------------CERRAR
        ImageView cerrarBt = findViewById(R.id.buttonClose);
        cerrarBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                P2 clase = P2.this;
                // Building DialogCerrarRutina shows the dialog at once. The flag set below stops
                // the countdown on its next tick while the dialog is open.
                DialogCerrarRutina dialogR = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //----------SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until continue is tapped.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //-----------CONTINUE
        ImageView continuarBt = (ImageView) findViewById(R.id.continuar);
        continuarBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume plays the
                // same spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String resu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resu);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new countDownTimer with the time left when paused
                // Continue cancels any earlier timer and builds a fresh one from the time saved at
                // the last tick.
                final long startTime = timeRemaining;
                final long interval = 100;
                // Cancelling the old timer keeps two timers from running side by side if continue
                // is tapped while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate. Any change to one
                // must be made to the other.
                countDownTimer = new CountDownTimer(startTime, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(P2.this.ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //-----------PAUSE
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself within 100 ms, and
                // timeRemaining keeps the value from its last running tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resu = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resu);
                }
            }
        });
        //-------------INICIO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set first, so a timer tick that arrives before this activity
                // finishes cancels the timer instead of reaching onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //-------------SKIP
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a new ad, so one can be ready the next time the exit button shows
        // it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown itself
        // is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is cleared before the click so that the resume happens once. The click
            // reuses the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // A countdown that was already paused or cancelled is left as it is, so the user still has
        // to tap continue after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        // Stops the GIF while the screen is not visible. A running countdown pauses until
        // onStart resumes it.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialogR = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation from its constructor. The caller keeps no useful
     * handle to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with back or an outside tap, like its close and continue
            // buttons, only hides it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities before starting the workout screen, so going
                    // back from there does not return to this exercise.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class);
                    startActivity(intent);
                    // If user has already subscribed skip the Google ads.
                    // Else, show the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Set after the exit steps so that any timer still pending cancels on its next
                    // tick instead of starting M2.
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
    /* <-------------------------BANNERAD---------------------- */
    private void setUpBottomBanner() {
        // Requests an ad only. The listener below reacts to no events.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner's pause, resume and destroy calls follow the activity's own lifecycle. Each
        // call is guarded in case the view was never found.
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
    // Interstitial ADS
    private void requestNewInterstitial() {
        // Called at creation and after each close, so the interstitial used on exit has had a load
        // requested.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
