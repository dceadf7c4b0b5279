/*
 * Runs one timed exercise of a workout sequence. The screen shows the exercise name and GIF and
 * counts 40 seconds down with a progress bar. On finish it whistles and speaks the name (each when
 * its preference is on or unset), then opens M10. Pause, info, share, close and back set isPaused,
 * so the running timer's next tick calls cancel(); continuar then builds a fresh timer from
 * timeRemaining, and onStop and onStart do the same through resumeOnStart while the screen is
 * hidden. left and right jump to M9 or M10, and DialogCerrarRutina leaves to C5N2E12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /**
     * Private preferences file holding the subscription flags; the pito and voz switches live in
     * the separate default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as the test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    final public static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Filled once in onCreate. The name is spoken on finish and on right, and all four values are
     * forwarded to DetailActCls from the info row.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the preceding exercise, spoken only when left moves back to M9.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds. It also serves as the divisor in the progress formula, so
     * resumed timers still scale progress against the full length.
     */
    private int duration;
    /**
     * Checked on every tick of both timers. isPaused is set by every interrupting action, and
     * isCanceled by left, right and salir; continuar is the only code that clears either flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar starts its new
     * timer from this, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it; a
     * countdown the user paused stays paused across a stop and start.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no saved flags is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses rather than cancels; timeRemaining keeps the
                // point that continuar resumes from.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(P10.this);
            }
        });

        // z32 and z64 match slots 09 and 10 of DialogInfoClases5Nivel2Entreno12; ejercicioGif must
        // name an asset file, because it is read from assets below.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read leaves the GIF view empty, but the screen and timer still start.
        try {
            byte[] mBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(mBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels with colorRojo, marking ejer10 in red.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView imageViewRutina = findViewById(R.id.image);
        imageViewRutina.setImageResource(R.drawable.clases_05);

        // The info listener reads these final copies, so later changes to the fields would not
        // reach DetailActCls.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only repeat GONE. Otherwise setUpBottomBanner loads an ad, including when only
        // biyearlyId or yearlyId is true, since those two are read only inside the monthly branch.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The pito and voz keys default to true when absent, so the whistle and speech stay on
        // until they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 40, which must match the "40" shown in the info dialog's secs
        // views.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the falling progress value drains it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init receives this activity as context before the timer or any button queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and widened to long, so 40 gives 40000 ms; a tick
        // is requested every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInteval = 100;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInteval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39. Progress divides by
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 gives 50 and 0 gives 0. A
                    // paused or canceled tick only calls cancel() and leaves the text, the bar and
                    // timeRemaining as they were.
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The finish steps run in a fixed order: whistle, speech, progress reset, then M10
                // starts with no transition animation. finishAffinity then closes this activity
                // and those below it in the task that share its affinity, so back from M10 cannot
                // return here.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final CharSequence text = ejercicioName;
                    ttsManager.initQueue(text.toString());
                }
                progressBar.setProgress(0);

                Intent activity = new Intent(P10.this, M10.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built first and the GIF and timer are paused behind it; dismissing
                // the dialog leaves them paused until continuar.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses in the same way as the info button; the chooser title is a fixed
                // English string.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks sn_weiter when voz is on, restarts the GIF and clears both flags before
                // the new timer is built, so that timer's first tick does not cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    final CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text.toString());
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer is only as long as the time left. Pausing at 23450 ms resumes with
                // 23450 ms, and because duration is unchanged the progress continues from 58
                // (23450 / 400) instead of restarting at 100.
                final long millisInFuture = timeRemaining;
                final long countDownInteval = 100;

                // Apart from the countdown length, this copy matches the first timer. Changes to
                // the tick or finish logic need to be made in both.
                if (countDownTimer != null) {
                    // Cancelling first stops a still-running timer, for example when continuar is
                    // tapped twice, from ticking alongside the new one and overwriting
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInteval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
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
                            final CharSequence text = ejercicioName;
                            ttsManager.initQueue(text.toString());
                        }
                        progressBar.setProgress(0);

                        Intent activity = new Intent(P10.this, M10.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausarCronometro = findViewById(R.id.pausa);
        pausarCronometro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag, so the timer stops at its next tick, about 100 ms
                // later, and timeRemaining keeps the last running value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text.toString());
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the old timer's next tick. finish()
                // closes only this activity, unlike the finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final CharSequence text = ejercicio0Name;
                    ttsManager.initQueue(text.toString());
                }
                Intent activity = new Intent(P10.this, M9.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens M10, the same target as onFinish, but announces it at once and closes only
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final CharSequence text = ejercicioName;
                    ttsManager.initQueue(text.toString());
                }
                Intent activity = new Intent(P10.this, M10.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created from the application context with the ad unit id from resources and loaded once
        // below. The close listener reloads it, so a later salir has a fresh ad to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialId);
        mInterstitialAd.isLoaded();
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
    protected void onStart() {
        // Runs on the first show and on every return. The GIF always restarts, while the timer
        // restarts only when onStop set resumeOnStart; clearing the flag before performClick makes
        // the simulated continuar tap run once.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // A running countdown is paused and cancelled when the screen stops, and resumeOnStart
        // records that it should resume. If the countdown is already paused or canceled nothing
        // changes, so it stays paused on return.
        super.onStop();
        gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Back opens the close dialog instead of finishing, and pauses the GIF and timer as the close
     * button does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID as the test device and loads it; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest bottomAdBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdBannerRequest);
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these forwards also
        // reach a banner that never loaded an ad.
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
     * Builds a new request on each call; it runs once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its listeners can call the activity's finishAffinity, startActivity and
     * preference helpers and can set isCanceled. Creating an instance shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it that share its affinity, and opens
                    // C5N2E12. It shows the interstitial only when the monthlyId flag is false,
                    // then sets isCanceled so the paused timer stays stopped.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //SHOW INTERSTITIAL AD
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's own
            // continuar button is tapped.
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
