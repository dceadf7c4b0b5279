/*
 * Runs a 50-second countdown screen before the exercise at this step, showing its animated GIF
 * from assets, a reversed progress bar and the remaining seconds. A custom CountDownTimer ticks
 * every 100 ms and records the time left in timeRemaining. Pausing works by setting isPaused or
 * isCanceled, which makes the next tick cancel the timer. Resuming builds a new timer from
 * timeRemaining. When the countdown ends, the screen can whistle and speak the exercise name,
 * depending on preferences, and then opens M6. Ads load only when the monthly subscription flag
 * stored in MyPrfDB is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.DialogInfoClases6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Countdown length in seconds, parsed from "50" in onCreate; it is also the divisor that
     * scales progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Speaks the exercise names and the pause and continue phrases whenever the "voz" preference
     * is on, which is its default.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path (pause button, info, share, close dialog, back key, onStop); the
     * next tick then cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; continuar clears it again together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a live countdown was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Preference file where the subscription flags are stored, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item that has never been saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_id, value);
        // commit writes to disk synchronously, unlike apply.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the animation and the countdown and then shows the class info
        // dialog; its constructor handles displaying it.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno14 DialogCerrarRutina = new DialogInfoClases6Nivel3Entreno14(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Hides indicators ejer11 to ejer15.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; on an IOException the view
            // stays empty and the screen goes on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Gives the ejer6 indicator the exercise icon tinted with colorRojo.
        ImageView ejerc = (ImageView) findViewById(R.id.ejer6);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies are needed so the anonymous listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", titleText);
                i.putExtra("desc", descText);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise it is loaded.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String myString = "50";
        duration = Integer.parseInt(myString);

        // progressBar and textView show the progress of the CountDownTimer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // countdown before the exercise starts
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Keep this start timer in step with the copy that continuar builds: both tick, finish and
        // navigate the same way.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself on the first tick after a pause or cancel, so it runs up
                // to one more 100 ms interval. timeRemaining keeps the value from the last live
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 49999 ms shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 500, so 50000 ms gives 100 and 25000 ms gives 50,
                    // a 100-to-0 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String theName = ejercicioName;
                    ttsManager.initQueue(theName);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so M6 starts a clean stack.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the exit dialog; the reference is not used
                // afterwards.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text share of the app's store link through the
                // system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path, also triggered from onStart through performClick after onStop
                // interrupted a running countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    final String theName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time instead of the full duration, for
                // example 23400 ms if the last live tick saw that value.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling the old timer first prevents two timers from ticking and both
                // reaching onFinish, which would start M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String theName = ejercicioName;
                            ttsManager.initQueue(theName);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String theName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theName);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer stops even if continuar was never pressed
                // afterwards.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name before going back to M5; only this
                    // activity is finished, unlike the countdown end.
                    final String theName = ejercicio0Name;
                    ttsManager.initQueue(theName);
                }
                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // Skips the countdown: it speaks the current exercise name and opens M6 just as
                // onFinish does, but calls finish instead of finishAffinity.
                if (sharedPref.getBoolean("voz", true)) {
                    final String theName = ejercicioName;
                    ttsManager.initQueue(theName);
                }
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created for every user but is shown only from the exit dialog, and
        // only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, a new one is requested so one is loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the resume rebuilds the timer from timeRemaining and
            // speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Passed to both AdRequest builders as a test device id.
     */
    public static final String DEVICE_ID =
            "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds and shows the exit dialog from inside its constructor. The close icon and the
     * continue button only dismiss it, so the countdown stays paused until the continuar view is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's stack and returns to the class screen
                    // Clase6Nivel3Entreno14.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the paused timer from being resumed by any later tick or onStart,
                    // since onStop will then skip auto-resume.
                    isCanceled = true;
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reloads the interstitial; called from onCreate and from each onAdClosed.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest_bottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest_bottom);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Overrides the back key without calling super: instead of leaving, it pauses and asks through
     * the exit dialog.
     */
    public void onBackPressed(){
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner pauses, resumes and is
        // released with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
