/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a GIF read from
 * assets, counts down 40 seconds on a label and a progress bar, then whistles or speaks as the
 * user's settings allow and opens M8. The pause, continue, close, info, detail and share buttons
 * all work through two shared flags, isPaused and isCanceled. Every timer tick checks these flags
 * before it updates the UI, and a tick that finds either flag set cancels the timer, so
 * timeRemaining keeps the last value. Continuing starts a new timer from that value. The arrow
 * buttons jump straight to M7 or M8, and banner and interstitial ads are loaded unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it also scales each tick's remaining milliseconds into a 0–100
     * progress value.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Speech helper, initialised in onCreate and used for the spoken cues on finish, pause,
     * continue and the arrow buttons.
     */
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded in onCreate and reloaded after each close; it is shown only from the close dialog's
     * exit button when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set by pause and by every button that covers or leaves the screen; the running timer's next
     * tick sees it and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the close dialog; like isPaused, it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;

    //billing
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Texts and asset names for this step; ejercicio0Name is the one spoken when going back to M7.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;

    /**
     * Opens the billing preference file in private mode (0); the subscription flags live here,
     * apart from the default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription counts as not
     * purchased.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // billing end

    private long timeRemaining = 0;
    /**
     * Replaced on every continue, and onStop cancels whichever instance is current; timeRemaining
     * holds the milliseconds left as of the last tick.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno18(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays empty while
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView conteo = findViewById(R.id.ejer8);
        conteo.setImageResource(R.drawable.ic_ejercicios);
        conteo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Local copies that the detail-screen listener below captures and sends as extras.
        String nombre = ejercicioName;
        String desc = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", nombre);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise it is loaded. The inner checks only set the same GONE state again.
        boolean purchased_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (purchased_monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean purchased_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchased_biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean purchased_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchased_yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so s below is 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its filled part runs from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int s = duration * 1000;

        // Ticks every 100 ms; the label shows whole seconds left, e.g. 39999 ms / 1000 = 39.
        countDownTimer = new CountDownTimer(s, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is millis / (duration × 10). With 40 s, 40000 / 400 = 100 at the
                    // start and 30000 / 400 = 75 after ten seconds, so the bar drains toward 0.
                    int i = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(i);
                    // Can lag the real remaining time by up to one 100 ms interval, because
                    // continue resumes from this value.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops the timer from inside its own tick; otherwise it would keep counting
                    // while paused and reach onFinish.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and speech happen before the next screen starts; the voice announces
                // this exercise's name.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                P8.this.overridePendingTransition(0, 0);

                // Closes this activity together with those below it in the task, so Back from M8
                // cannot return to a finished step.
                finishAffinity();
            }
        }.start();

        ImageView imageView = findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina();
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

                Intent intent_share = new Intent(Intent.ACTION_SEND);
                intent_share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent_share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent_share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the continue cue, which also plays when onStart resumes through
                // performClick.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long RemainingTime = timeRemaining;
                // Resuming cancels the paused timer and starts a fresh one from the stored time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the first timer's callbacks. For example, pausing with
                // 12340 ms left restarts at 12340 ms, so the label shows 12 and the bar 12340 /
                // 400 = 30.
                countDownTimer = new CountDownTimer(RemainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        P8.this.overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the countdown: the running timer cancels itself on its next
                // tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer cancels itself on its next tick instead of
                // later reaching onFinish and opening M8 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                P8.this.overridePendingTransition(0, 0);

                // Unlike the finish path, only this activity closes here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                P8.this.overridePendingTransition(0, 0);

                finish();
            }
        });

        // The interstitial uses the application context and the ad unit id stored in resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close so that a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every return. If onStop had halted a running countdown, clicking
     * continue programmatically resumes it from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Halts the countdown only if it was running, so a user's own pause stays paused when the
     * screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog and pauses the step; it does not leave the screen directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an untitled dialog with a transparent background. The close icon and the continue
     * button only dismiss it and leave the step paused until the screen's continue button is used;
     * the dialog can also be cancelled with Back.
     */
    private void DialogCerrarRutina() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears this task's activities, then opens Clase6Nivel3Entreno18. The
                // interstitial is shown only when the monthly flag is false.
                finishAffinity();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                boolean purchased_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                if (purchased_monthly) {
                    boolean purchased_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                    if (purchased_biyearly) {
                        boolean purchased_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
                // Set after leaving so that any pending tick cancels the timer instead of
                // finishing the step.
                isCanceled = true;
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

    /**
     * Adding the test device id makes that registered device receive test ads instead of live
     * ones.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner only from onCreate when the monthly flag is false; both listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner(){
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
        // The lifecycle calls are forwarded to the banner so that it pauses and resumes with the
        // screen; the null check covers a layout that has no banner view.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
