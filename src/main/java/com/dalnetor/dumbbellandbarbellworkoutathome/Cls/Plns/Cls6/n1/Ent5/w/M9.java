/*
 * Runs one timed exercise step of a workout: it shows the exercise title and animated GIF, counts
 * down 40 seconds on a progress bar and a numeric display, and then opens the next step, P10. All
 * buttons drive a single countdown through the isPaused and isCanceled flags. The running
 * CountDownTimer checks these flags on each 100 ms tick and cancels itself when either is set,
 * while timeRemaining keeps the last running value so the resume button can start a fresh timer
 * from that point. onStop and onStart pause and resume the countdown through resumeOnStart.
 * Subscription flags in a private preferences file decide whether the bottom banner loads and
 * whether an interstitial is shown on exit, and the default preferences "voz" and "pito" gate the
 * spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen. Back and forward arrows lead to the neighbouring steps P9 and P10, and the
 * close dialog leads back to the Clase6Nivel1Entreno5 screen.
 */
public class M9 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while neither flag was set. The resume
     * button starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically.
     * A countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, not in the
        // default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseID) {
        // A purchase id that was never stored reads as false, so the user counts as not subscribed
        // and ads are shown.
        return getPreferenceObject().getBoolean(purchaseID, false);
    }


    public void saveSubscribeItemValueToPref(String purchaseID, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(purchaseID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built from this activity. The countdown is paused first, and the
                // running timer cancels itself on its next tick.
                new DialogInfoClases6Nivel1Entreno5(M9.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView intensidad = (ImageView) findViewById(R.id.image);
        intensidad.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise is shown without animation when the asset can't be read
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer9);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infooo = (LinearLayout) findViewById(R.id.info);
        infooo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, GIF asset name and video string to the detail
                // screen under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length in seconds. The timers convert it to milliseconds, and the progress
        // formula is scaled by it.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is set, and only the else branch
        // requests an ad.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resuming starts a new timer for the time left at the last tick. Any earlier timer is
        // cancelled first.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming after a pause uses whatever the last running tick stored. For example,
                // if that tick reported 23,400 ms, the new timer runs for 23.4 s.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // The old timer may still be alive if it hasn't ticked since the pause.
                    // Without this cancel, two timers would update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, the divisor is 400, so 40,000 ms maps to progress
                            // 100 and 12,000 ms to 30. The bar runs from 100 down to 0 over the
                            // step.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how a pause or cancel takes effect. The timer stops itself
                            // on its first tick after a flag is set, so it can run up to one 100
                            // ms interval after the button press.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String errorString = getResources().getString(R.string.sn_weiter);
                    // Spoken only when "voz" is on or was never set. The cue is queued after the
                    // new timer has already started.
                    ttsManager.initQueue(errorString);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String errorString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(errorString);
                }
                // Only the flag is set here. The timer keeps running until its next tick sees the
                // flag and cancels itself, and timeRemaining keeps the last running value for
                // resuming.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops even if this activity
                // is still ticking before finish() takes effect.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String errorString = getResources().getString(R.string.pausa);
                    String errorString2 = ejercicioName;
                    // Announces the R.string.pausa text followed by the current exercise name,
                    // then goes back to the previous step.
                    ttsManager.initQueue(errorString + errorString2);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // A zero transition makes the step change look instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String errorString = getResources().getString(R.string.pausa);
                    String errorString2 = ejercicioNext;
                    // Announces the R.string.pausa text followed by the next exercise name. This
                    // matches what onCountdownFinish says when the time runs out.
                    ttsManager.initQueue(errorString + errorString2);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // The dialog shows itself from its constructor, so keeping the object isn't needed.
               // The countdown is paused while it is open.
               DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side from which it fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Init
        ttsManager = new TTSManager();
        // Created after every listener is attached but before any can run, because the listeners
        // use ttsManager only when clicked.
        ttsManager.init(this);

        // 40 s becomes 40,000 ms. progressBar and textView are assigned above because onTick
        // writes to them from the first tick.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so a later show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the interstitial so it can be shown when the user leaves through the close
        // dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, which cancels any old timer, starts a new one
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is stopped only if it was running. A countdown the user paused or
        // cancelled stays that way, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The back key doesn't leave the screen directly. It opens the close dialog and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog built and shown entirely by its constructor. Both the close icon and
     * the continue button only dismiss it, which leaves the countdown paused until the resume
     * button is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button b2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button b3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            b2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closes this activity and the ones below it in the task, then opens the
                    // Clase6Nivel1Entreno5 screen as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    // Monthly subscribers skip the interstitial. Other users see it only if it has
                    // finished loading by now.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Ensures the countdown, if still ticking, cancels itself instead of reaching
                    // onCountdownFinish and opening P10.
                    isCanceled = true;
                }
            });
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only when a timer runs to zero without being paused or cancelled. It zeroes the bar,
     * plays the whistle if "pito" is enabled, announces the next exercise if "voz" is enabled, and
     * replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String errorString = getResources().getString(R.string.pausa);
            String errorString2 = ejercicioNext;
            ttsManager.initQueue(errorString + errorString2);
        }
        Intent intent = new Intent(this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only for users without the monthly flag. The listener callbacks are empty, so loading
     * or closing the banner has no further effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. mBottomBanner comes from findViewById in onCreate, so
     * the null check guards a layout without that view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources together with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading. It is called once
     * from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
