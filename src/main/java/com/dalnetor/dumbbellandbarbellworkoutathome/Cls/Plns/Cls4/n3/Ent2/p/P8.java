/*
 * Runs a single timed exercise screen inside a workout sequence. It shows an animated demo loaded
 * from an asset and a 40-second countdown with a text readout and progress bar. The flags
 * isPaused, isCanceled and timeRemaining are shared between the countdown callbacks, the button
 * handlers and the lifecycle methods, so that pausing, resuming, leaving or stopping the app all
 * act on the same timer. When the countdown ends, or the user skips, the screen moves to the next
 * or previous exercise screen. Banner and interstitial ads are shown unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise, with fixed texts, a fixed demo asset and fixed neighbour screens: M7 is
 * the previous one and M8 the next one.
 */
public class P8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Speaks exercise names and pause/continue cues, but only when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the next countdown tick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away, so that any remaining tick stops the timer instead of
     * updating views of a closing screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop halted a running countdown, so onStart resumes it without a button press
     * from the user.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference store that holds the subscription flags. It is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Ad requests register this identifier as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a user with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribe_key, false);
    }

    /**
     * Uses commit, which writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribe_key, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribe_key, flag);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids recreating the activity and its timer on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the dialog opens lets the next tick cancel the countdown, so the
                // timer does not run behind the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        final TextView tituloEntreno = findViewById(R.id.titulo);
        tituloEntreno.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory because the GIF view takes raw bytes. If the asset
        // cannot be read, the view is left without an animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView ejercicioList = findViewById(R.id.ejer8);

        ejercicioList.setImageResource(R.drawable.ic_ejercicios);

        ejercicioList.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_04);

        // Final copies are needed because the anonymous click listener below captures these
        // values.
        final String ejercicioNombre = ejercicioName;
        final String ejercicioInfo = ejercicioDesc;
        final String ejercicioImage = ejercicioGif;
        final String ejercicioV = ejercicioVideo;

        LinearLayout ejercicioInfoLayout = findViewById(R.id.info);
        ejercicioInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the detail screen; returning to this screen
                // requires the continue button to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioNombre);
                intent.putExtra("desc", ejercicioInfo);
                intent.putExtra("gif", ejercicioImage);
                intent.putExtra("video", ejercicioV);
                startActivity(intent);
            }
        });

        // Hides the markers for positions this exercise does not use; ejer8 above is tinted as the
        // current one.
        ImageView ejercicio1 = findViewById(R.id.ejer11);
        ejercicio1.setVisibility(View.GONE);

        ImageView ejercicio2 = findViewById(R.id.ejer12);
        ejercicio2.setVisibility(View.GONE);

        ImageView ejercicio3 = findViewById(R.id.ejer13);
        ejercicio3.setVisibility(View.GONE);

        ImageView ejercicio4 = findViewById(R.id.ejer14);
        ejercicio4.setVisibility(View.GONE);

        ImageView ejercicio5 = findViewById(R.id.ejer15);
        ejercicio5.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner ad is loaded.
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

        final TextView pausado = findViewById(R.id.textPausa);
        pausado.setText(R.string.preparate);

        // Default preferences hold the user's sound settings, "pito" for the whistle and "voz" for
        // speech; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = "40";
        duration = Integer.parseInt(tiempo);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar run in the opposite direction as the time
        // remaining shrinks.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        // Ticks every 100 ms over duration seconds. Each tick either updates the readout or, once
        // the screen is paused or cancelled, stops the timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so for example 39,950 ms left shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the time remaining as a percentage of duration. With duration 40
                    // the divisor is 400, so 40,000 ms gives 100, 20,000 ms gives 50 and 399 ms
                    // gives 0.
                    int tiempo = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(tiempo);
                    // Saved on every running tick so that a later resume starts within about 100
                    // ms of where the pause happened.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle and announces the next exercise name, then clears the bar
                // before leaving.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P8.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String repeat = ejercicioName;
                    ttsManager.initQueue(repeat);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it in the task, so that back from the
                // next exercise does not return through the finished ones.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses; dismissing the dialog does not resume
                // it, only the continue button does.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store address for the app, and pauses
                // the exercise first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume cue before the animation and countdown restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer may still exist in a cancelled state; cancelling it again
                    // stops it from ticking alongside the new one.
                    countDownTimer.cancel();
                }
                // A fresh timer built from timeRemaining, with the same tick and finish behaviour
                // as the first one. Progress still divides by the full duration, so for example
                // resuming at 12,000 ms shows 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinishe) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinishe / 1000));
                            int tiempo = (int) (millisUntilFinishe / (duration * 10));
                            progressBar.setProgress(tiempo);
                            timeRemaining = millisUntilFinishe;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P8.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String repite = ejercicioName;
                            ttsManager.initQueue(repite);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pauses only; the paused timer is stopped by its next tick, and timeRemaining keeps the
        // value from the last running tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so any tick that arrives while the activity
                // closes cancels the timer.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name while moving back to its screen.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this closes only the current activity and leaves the rest of
                // the back stack as it is.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces and opens the same next screen that a completed
                    // countdown opens.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Builds the interstitial that is shown when the user quits the routine from the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial closes, a new one is requested so that one is ready for the
        // next show.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart cannot resume the timer a
        // second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which rebuilds the countdown from
            // timeRemaining and restarts the animation.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer is actually running. A screen the user had already paused stays
        // paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key asks for confirmation through the close dialog instead of leaving directly, and
     * it pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for quitting the routine; it is built and shown as soon as it is
     * constructed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the workout activities and returns to the routine's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown; when it is true the other lookups change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any countdown tick from updating or finishing the screen after
                    // quitting.
                    isCanceled = true;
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

    private void setUpBottomBanner() {

        // Loads the banner only for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards the activity's pause, resume and destroy to the banner; the null check covers a
     * lifecycle call that arrives before onCreate has assigned it.
     */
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
     * Called once at creation and again from onAdClosed, so the same interstitial object is
     * reloaded after each showing.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
