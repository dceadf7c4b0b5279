/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF loaded from assets, counts down 35 seconds on a text label and a progress bar, then moves on
 * to the next step's screen. Pausing works through flags rather than by stopping the timer
 * directly: pause, info, share and close set isPaused, and the timer's next tick sees the flag and
 * cancels itself, leaving timeRemaining at the last active value. Continue builds a fresh timer
 * from timeRemaining, and onStop and onStart use that same path to suspend and resume a running
 * countdown. Voice prompts through TTSManager and a finishing whistle depend on the "voz" and
 * "pito" default preferences, and a bottom banner ad is shown only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding subscription flags, kept apart from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObjectShopp() {
        // Mode 0 is Context.MODE_PRIVATE; using the application context means the same file is
        // read whichever screen asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObjectShopp() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase counts as unsubscribed
        // and gets the banner.
        return getPreferenceObjectShopp().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        getPreferenceEditObjectShopp().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the running timer checks it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this step (previous, next, exit); like isPaused it stops the ticks,
     * and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while active; continue and onStart restart
     * the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it only in
     * that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is flagged paused while the info dialog is up; it restarts only
                // through the continue button.
                new DialogInfoClases5Nivel1Entreno15(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened the screen simply shows no animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener capture the current values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgEjercicios = findViewById(R.id.ejer10);
        imgEjercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infolayout = findViewById(R.id.info);
        infolayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's voice and whistle toggles; they are read at each
        // use, so a changed setting applies at once.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step lasts 35 seconds; duration also scales the progress computation in onTick.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        ImageView btnPause = findViewById(R.id.pausa);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The previous timer is cancelled so two timers never tick at once and both
                    // write timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer covers only what was left: with timeRemaining at 12000 it counts
                // 12 s and then finishes as normal.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350 ms per unit, so 35000 ms left
                            // gives 100 and 17500 ms gives 50: the bar shows the share of time
                            // still left.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;
                        } else {
                            // Cancelling from inside the tick is how a pause takes effect;
                            // timeRemaining keeps the last active value, so resuming loses at most
                            // one tick interval.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonidoText);
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidoText);
                }
                // The timer is not cancelled here; it stops itself at its next tick after seeing
                // the flag.
                isPaused = true;
            }
        });

        ImageView btnPrev = findViewById(R.id.left);
        ImageView btnNext = findViewById(R.id.right);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so the running timer's ticks stop instead of
                // updating a screen that is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoText = getResources().getString(R.string.pausa);
                    // Announces this exercise's own name while returning to the previous step's
                    // screen.
                    String next = ejercicioName;
                    ttsManager.initQueue(sonidoText + next);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // Zero transitions make switching between step screens instant, and finish removes
                // this step so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonidoText = getResources().getString(R.string.pausa);
                    // Announces the name of the following exercise, matching what
                    // onCountdownFinish says when time runs out.
                    String next = ejercicioNext;
                    ttsManager.initQueue(sonidoText + next);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCerrarRutina = findViewById(R.id.buttonClose);
        btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and back both open the exit confirmation and pause the countdown.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser; pausing
                // first keeps the countdown from running out while the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, since finishing the countdown
        // speaks through it.
        ttsManager.init(this);

        // 35 s as 35000 ms; this int product is far from overflowing.
        long l = duration * 1000;

        // Same tick logic as the continue button's timer; a change to one should be made to the
        // other too.
        countDownTimer = new CountDownTimer(l, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so the timer is rebuilt from timeRemaining and
            // the spoken continue prompt plays if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; one the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; leaving goes through
        // the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the full countdown elapses without a pause: it empties the bar, plays whistle and
     * voice per the preferences, and advances to P11 exactly like the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sonidoText = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sonidoText + next);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The dialog is built and shown in the constructor; the instance itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses it like the close and continue
            // buttons, leaving the countdown paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer's ticks; finishAffinity closes this task's
                    // activities, and C5N1E15 is then started as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device, so that device receives test ads instead of
        // live ones.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so attaching it changes no behaviour.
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
        // The banner view is looked up in onCreate even when hidden, so lifecycle calls are
        // forwarded whether or not an ad was requested.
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
