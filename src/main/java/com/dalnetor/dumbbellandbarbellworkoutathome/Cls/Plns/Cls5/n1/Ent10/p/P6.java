/*
 * Runs a ten-second "get ready" countdown for one exercise in a workout sequence. It shows the
 * exercise's animated GIF from assets, the seconds left and a reversed progress bar. When the
 * countdown ends it can whistle and speak the exercise name, then opens M6 and finishes this
 * activity's task; the arrow buttons jump to M5 or M6 instead. The fields isPaused, isCanceled and
 * timeRemaining tie pausing and resuming together: each timer cancels itself on a tick once either
 * flag is set, the continue button builds a new timer from timeRemaining, and onStop/onStart pause
 * and resume through that same button. A banner and an interstitial ad are loaded depending on
 * subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity{
    /**
     * Passed to both AdRequest builders through addTestDevice, so the ads SDK treats that device
     * as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both timers also divide by it to get progress, so a resumed
     * timer keeps scaling against the full length.
     */
    private int duration;
    /**
     * Holds the subscription flags. The "pito" and "voz" settings live in the default preferences
     * held by sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the arrows, and cleared only by the continue
     * button. The running timer checks it on every tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit button. Unlike isPaused, it also stops onStop from scheduling
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button starts its new timer from here.
     * It is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart reads it to resume
     * automatically, and then clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Freezes the GIF and pauses the countdown before creating the
                                // info dialog. The running timer stops itself on its next tick.
                                gifImageView.stopAnimation();
                                isPaused = true;
                final DialogInfoClases5Nivel1Entreno10 dialogInfoClases = new DialogInfoClases5Nivel1Entreno10(P6.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView tvTitleEjercicio = findViewById(R.id.titulo);
        tvTitleEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. On an IOException the view stays empty and the
        // rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
        ImageView img = (ImageView) findViewById(R.id.ejer6);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imgFull = findViewById(R.id.image);
        imgFull.setImageResource(R.drawable.clases_05);
        // Copies the exercise fields into finals that the detail-screen click handler below
        // captures.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                // Pauses just as the info button does, so the countdown does not
                                // finish while DetailActCls is on top.
                                gifImageView.stopAnimation();
                                isPaused = true;
                Intent inte = new Intent(P6.this, DetailActCls.class);
                inte.putExtra("titulo", finalEjercicioName);
                inte.putExtra("desc", finalEjercicioDesc);
                inte.putExtra("gif", finalEjercicioGif);
                inte.putExtra("video", finalEjercicioVideo);
                startActivity(inte);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. When it is set, the nested
        // checks just hide the banner again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences holding the whistle ("pito") and voice ("voz") switches. Both are
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so millisInFuture below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the falling progress value shrinks
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. Pausing works by cancelling this timer and later building a new one.
        countDownTimer  = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long timeLeft) {
                // A flag set by any control is noticed within one 100 ms tick, and then the timer
                // cancels itself. timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                                        // Integer division shows whole seconds. For example, 9999
                                        // ms displays "9".
                                        textView.setText(String.valueOf(timeLeft / 1000));
                                                // progress as a percentage of the total duration
                                                int timeElapsed = (int) (timeLeft / (duration * 10));
                                                // With duration 10 the divisor is 100, so timeLeft
                                                // 7500 gives progress 75 and 10000 gives 100.
                                                progressBar.setProgress(timeElapsed);
                                                timeRemaining = timeLeft;
                }
            }
            public void onFinish() {
                                // The whistle and the speech of the exercise name each run only
                                // when their preference is on, or when it is unset.
                                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                                progressBar.setProgress(0);
                // Advances to M6. finishAffinity also finishes the activities below this one in
                // the task, so Back does not return into the finished sequence.
                Intent myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
            }
        }.start();
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina is enough to show the exit dialog, because its
                // constructor calls show(). The countdown is paused alongside it.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
            }
        });
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                // Pauses first, then sends a plain-text ACTION_SEND through a system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Announces the resume by voice if voice is enabled, then clears
                                // both flags so the new timer's ticks are not cancelled right
                                // away.
                                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                // resume the countdown from where it was paused
                                long timeLeft = timeRemaining;
                                // Cancels any timer still running, for example when continue is
                                // tapped without pausing first. This keeps two timers from
                                // updating the same views.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Mirrors the first timer but starts from timeRemaining. Its
                                // onFinish likewise leads to M6.
                                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    public void onTick(long timeLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                                                        textView.setText(String.valueOf(timeLeft / 1000));
                                                                // Still divides by the original duration. For
                                                                // example, resuming at 4300 ms gives progress 43, so
                                                                // the bar continues where it stopped.
                                                                int timeElapsed = (int) (timeLeft / (duration * 10));
                                                                progressBar.setProgress(timeElapsed);
                                                                timeRemaining = timeLeft;
                        }
                    }
                    public void onFinish() {
                                                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                                                if (sharedPref.getBoolean("voz", true)) {
                                                    String text = ejercicioName;
                        ttsManager.initQueue(text);
                                                }
                                                progressBar.setProgress(0);
                        Intent myIntent = new Intent(P6.this, M6.class);
                        startActivity(myIntent);
                                                overridePendingTransition(0, 0);
                                                finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Pauses without cancelling, so isCanceled stays false and
                                // continue or an automatic resume can restart the countdown.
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
                                // Both flags are set, so the timer stops and onStop schedules no
                                // resume. The voice speaks ejercicio0Name before M5 opens.
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(P6.this, M5.class);
                startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Skips the rest of the countdown and opens M6 right away.
                                // finish() closes only this activity, unlike finishAffinity in
                                // onFinish.
                                isPaused = true;
                                isCanceled = true;
                                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(P6.this, M6.class);
                startActivity(myIntent);
                                overridePendingTransition(0, 0);
                                finish();
            }
        });
        // This interstitial is shown only from the exit dialog, and only when the monthly flag is
        // not set.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start. When onStop interrupted a live countdown, it simulates
        // a tap on continue to rebuild the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Acts only when the countdown was actually running. A countdown the user paused stays
        // paused after returning, because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses the countdown, just
        // like the close button.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
    }
    private void requestNewInterstitial() {
        // Called once at the end of onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false. The listener callbacks are left
        // empty.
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner. The null checks cover the banner field before
        // onCreate has assigned it.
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
    // Confirmation dialog shown before leaving the routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog immediately. Outer code keeps no reference to the instance,
         * because the buttons do all the work through the outer activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or by touching outside it.
            // Dismissing leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the task's activities and opens C5N1E10. For non-subscribers it
                    // then shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    // Marks the countdown as cancelled, so its ticks stop and onStop does not set
                    // resumeOnStart.
                    isCanceled = true;
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
