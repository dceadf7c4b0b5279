/*
 * Runs one timed exercise step. It shows the z64 exercise and its GIF and counts sixty seconds
 * down on a label and a progress bar, then optionally whistles and speaks before handing off to
 * M10. Most handlers don't stop the timer themselves; they set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick. timeRemaining holds the last tick, so the
 * continue button can start a fresh timer for what is left. onStop and onStart use resumeOnStart
 * to pause and resume around the activity leaving the screen. Users whose stored monthly flag is
 * false get a banner and a quit interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate. It is used by every voice prompt, and each prompt is
     * gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken when going back to M9. ejercicioName is this step's exercise: it is
     * the title and is spoken on finish or on moving forward. Desc, gif and video go to
     * DetailActCls, and the gif name also loads the main GIF.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * isPaused makes the next tick stop the timer and is cleared only by the continue handler.
     * isCanceled is set when leaving through left, right or the quit dialog, and is also cleared
     * by continue.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. It is also the divisor that scales the remaining milliseconds to a
     * progress value that starts at 100.
     */
    private int duration;
    /**
     * Default shared preferences holding the "pito" and "voz" toggles. This is a separate store
     * from the PREF_FILE file that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last running tick. It starts at 0 and is the length given to
     * every timer the continue handler creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * File for the subscription flags, opened with mode 0, which is private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both helpers open the same named file through the application context, so reads here see
     * what saveSubscribeItemValueToPref writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemValue) {
        return getPreferenceObject().getBoolean(subscribeItemValue, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemValue, boolean b) {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(subscribeItemValue, b).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown. The dialog's close icon does not resume
        // it, so the user must press continue afterwards.
        ImageView buttonInfoSecs = findViewById(R.id.buttonInfoClases);
        buttonInfoSecs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno5 dialog = new DialogInfoClases4Nivel1Entreno5(P10.this);
            }
        });

        // These values fix which exercise this screen runs. The gif name must match an asset file,
        // and the same strings feed the title, the voice prompts and the detail screen.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the view stays empty, but the later start and stop calls
        // still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening DetailActCls means onStop sees isPaused and leaves
                // resumeOnStart false. On return, onStart restarts the GIF while the countdown
                // stays paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check if user subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true, whatever the other two flags
            // hold. Only a false monthly flag loads an ad through setUpBottomBanner.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // no monthly subscription, show the ad banner
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationstring = ("60");
        duration = Integer.parseInt(durationstring);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned half a turn, so as its value falls from 100 it empties from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The string "60" parses to 60 s, which gives millisInFuture = 60 * 1000 = 60000 ms, with
        // ticks requested every 100 ms.
        int duracion = duration;
        long millisInFuture = duracion;
        millisInFuture *= 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: with 45,900 ms left, the label shows 45 and progress is 45900 / (60
                    // * 10) = 76 in long division. At the start it is 60000 / 600 = 100.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Updated only while running, so after a pause it holds the last value shown,
                    // and continue resumes from there.
                    timeRemaining = millisUntilFinished;
                } else {
                    // In a paused or canceled state the timer stops itself from inside its own
                    // tick, and the label and bar keep their last values.
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both toggles default to true, so with no stored settings the step ends with the
                // whistle and the spoken exercise name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String activity2 = ejercicioName;
                    ttsManager.initQueue(activity2);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // M10 is started first, then finishAffinity closes this activity and the ones
                // beneath it in the task, so pressing back from M10 does not return to this step.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close behaves like the back key: it shows the quit dialog and pauses. Choosing
                // continue in that dialog only dismisses it and leaves the countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before sending the app's store page address as plain text through the
                // system chooser, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String activity2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(activity2);
                }

                // Clearing both flags before the new timer starts lets its ticks update the
                // display again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is canceled so that two timers can't both tick and both reach
                // onFinish, which would open M10 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming means starting over with the remaining length. duration is still 60 in
                // the progress formula, so 30000 ms left continues the bar at 50 instead of
                // refilling it. If continue runs before any tick, the length passed is 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Same completion path as the first timer in onCreate; keep both bodies in
                    // step when changing either one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String activity2 = ejercicioName;
                            ttsManager.initQueue(activity2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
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
                // Pause only stops the GIF and sets the flag; the countdown stops on its next
                // tick.
                gifImageView.stopAnimation();
                // Code to pause
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String activity2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activity2);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation buttons set isCanceled, so the old timer stops on its next tick
                // and onStop won't schedule a resume. They use finish(), unlike the timer's
                // finishAffinity, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activity2 = ejercicio0Name;
                    ttsManager.initQueue(activity2);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward opens the same M10 as a finished countdown and speaks the same
                // name, but never whistles.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activity2 = ejercicioName;
                    ttsManager.initQueue(activity2);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial exists per activity. It is first loaded at the end of onCreate and
        // reloaded after each close, so a shown ad is followed by a fresh load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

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
        // Runs after onCreate and on every return to the screen, and restarts the GIF even when
        // the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it also clears the flags, cancels the
            // old timer and speaks the continue prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a paused or canceled one
        // stays that way on return. The timer is canceled directly here instead of waiting for a
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the quit dialog and pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Declared as a non-static inner class so its listeners can call the activity's
     * finishAffinity, startActivity and preference helpers and set isCanceled. Creating an
     * instance shows the dialog.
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
                    // Quits the routine: it closes this activity and those beneath it, opens
                    // C4N1E5, shows the interstitial when the monthly flag is false, and marks the
                    // countdown canceled.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C4N1E5.class);
                    startActivity(intent);

                    // check if user subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // no monthly subscription, show the ad interstitial
                        mInterstitialAd.show();
                    }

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

    /**
     * Loads the bottom banner; it is called only from onCreate, when the monthly flag is false.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it resumes when the activity is back
        // in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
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

    /**
     * Builds a fresh request on each call. It is called from onCreate and from onAdClosed, so a
     * new ad is loading before the next quit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
