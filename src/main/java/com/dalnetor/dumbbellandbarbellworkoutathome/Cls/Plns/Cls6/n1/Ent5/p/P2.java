/*
 * A single timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets and counts down 60 seconds on a text view and progress bar. When the
 * countdown ends, it may whistle and speak the exercise name (depending on the default
 * preferences), then moves on to M2; the side buttons jump to M1 or M2 straight away. Pausing, the
 * info and share buttons, leaving the app and the exit dialog all stop the running timer through
 * the shared isPaused and isCanceled flags. Resuming builds a fresh timer from timeRemaining.
 * Banner and interstitial ads are used only when the monthly subscription flag stored in PREF_FILE
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Subscription flags live in the private PREF_FILE store, while the whistle and voice switches
 * ("pito", "voz") come from the default shared preferences.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class P2 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (resume, pause, exercise names) is
     * queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every timer tick: once true, the next tick cancels the timer, and only the continue
     * button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by the back, forward and exit actions so that any timer still running cancels itself on
     * its next tick instead of updating the screen.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;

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
     * Returns false when the item has never been stored, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    String ejercicioName0,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Builds the screen, wires every button, and starts the first 60 second countdown; all
     * listeners share the pause flags declared above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every button that leaves this screen or covers it (info, details, share,
                        // close) stops the GIF and sets isPaused, which makes the next timer tick
                        // cancel the countdown.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel1Entreno5(P2.this);
                    }
                });

        ejercicioName0 = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView dia = findViewById(R.id.image);
        dia.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the values held at this point.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // DetailActCls receives the exercise through the extras keys "titulo",
                        // "desc", "gif" and "video".
                        Intent a = new Intent(P2.this, DetailActCls.class);
                        a.putExtra("titulo", exerciseTitle);
                        a.putExtra("desc", exerciseDesc);
                        a.putExtra("gif", exerciseGif);
                        a.putExtra("video", exerciseVideo);
                        startActivity(a);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 60, so totalTimeInMillis below is 60 * 1000 = 60000 ms.
        String text = "60";
        duration = Integer.parseInt(text);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors its fill direction, so the bar drains from the
        // other side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTimeInMillis = duration * 1000;

        // Ticks every 100 ms; the same tick and finish logic is repeated in the timer built by the
        // continue button.
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && (!isCanceled)) {
                    // Integer division shows whole seconds, for example 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50,
                    // a percentage of the full duration.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here rather than being cancelled by the button
                    // handlers, so pausing takes effect on the next tick, up to 100 ms later.
                    cancel();
                }
            }

            public void onFinish() {

                // Both switches default to true when they are not set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so M2 becomes the only screen in the workout flow.
                P2.this.finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing does not leave right away; DialogCerrarRutina asks first, and
                        // the countdown stays paused until the continue button is used again.
                        new DialogCerrarRutina(P2.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }

                });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(i, "Share with"));
                    }

                });

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resuming announces itself with the sn_weiter string when voice is on,
                        // including the automatic resume from onStart.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textToSpeak);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // The old timer is cancelled before a new one replaces it, so two timers
                        // never tick against the shared state at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Starts from timeRemaining, for example 42300 ms left after a pause gives
                        // a new 42300 ms countdown; the progress formula still divides by the full
                        // duration, so the bar continues from 70.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && (!isCanceled)) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progressValue);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            // Like the first timer, this one speaks the exercise name only when the
                            // "voz" preference allows it.
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String textToSpeak = ejercicioName;
                                    ttsManager.initQueue(textToSpeak);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(P2.this, M2.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                P2.this.finishAffinity();

                            }
                        }.start();
                    }
                });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(
                new View.OnClickListener() {
                    // Pausing only sets the flag; the running timer cancels itself on its next
                    // tick, and timeRemaining keeps the last value for a later resume.
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(textToSpeak);
                        }
                    }

                });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(
                new View.OnClickListener() {
                    // Sets both flags before navigating so the old timer cannot write to the views
                    // after this screen finishes; it speaks the ejercicioName0 string.
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName0;
                            ttsManager.initQueue(textToSpeak);
                        }
                        Intent intent = new Intent(P2.this, M1.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P2.this.finish();
                    }
                });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(
                new View.OnClickListener() {
                    // Skips the rest of the countdown and goes to M2, speaking ejercicioName just
                    // as a normal finish does, but it uses finish rather than finishAffinity.
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P2.this.finish();
                    }
                });

        // The interstitial is reloaded after each close, so a new ad is requested whenever the
        // previous one has been shown and dismissed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every start; if onStop interrupted a running countdown, it clicks the
     * continue button so the timer resumes from timeRemaining.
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
     * Only a running timer (neither paused nor cancelled) is marked for resuming, so a countdown
     * the user paused stays paused after returning to the app.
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
     * The configured test device identifier is added to each interstitial request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The back key does not close the screen directly; it opens the same confirm dialog as the
     * close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirm-exit dialog built entirely in its constructor: the close icon and the continue
     * button only dismiss it and leave the countdown paused, while the exit button ends the
     * workout flow.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses the dialog.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView close;
            close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir;
            salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar;
            continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

            salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finishAffinity runs before the list screen is started, so the
                            // workout screens are removed and Clase6Nivel1Entreno5 opens as the
                            // next screen.
                            P2.this.finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                            // The interstitial is shown unless the monthly flag is set
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else {
                                mInterstitialAd.show();
                            }
                            // Any timer that might still tick sees isCanceled and cancels itself
                            // instead of touching the finished screen.
                            isCanceled = true;
                        }
                    });

            continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when the monthly flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
    }

    /**
     * Banner lifecycle calls are forwarded from onResume, onPause and onDestroy; the null checks
     * guard against the banner view not being found in the layout.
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

}
