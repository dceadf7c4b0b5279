/*
 * Runs one timed exercise step: it plays an exercise GIF from assets, counts down 25 seconds on a
 * timer text and progress bar, and then opens P6. The pause, resume, previous (P5), next (P6),
 * info and close controls all steer the countdown through the shared fields isPaused, isCanceled
 * and timeRemaining. Each tick cancels its own timer once either flag is set, and resume replaces
 * the timer with a new one. The default preferences "voz" and "pito" turn the spoken prompts and
 * the whistle on or off, and a monthly subscription flag in MyPrfDB decides whether the banner and
 * interstitial ads appear. onStop and onStart pause a running countdown and then resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Passed as the test device to both the banner ad request and the interstitial ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Length of the step in seconds, set to 25 in onCreate. It sets the timer length and also the
     * progress scale: millis / (duration * 10) maps 25000 ms to 100 and 12500 ms to 50.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Created near the end of onCreate, after the click listeners are registered; the listeners
     * only use it when clicked, by which time it exists.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Default preferences, which hold the "voz" and "pito" switches. These are separate from the
     * MyPrfDB file read by getPreferenceObject for subscription flags.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Filled once in onCreate; ejercicioNext is the name spoken when the step moves forward to P6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so an unknown subscription is treated as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItemPrefKey){
        SharedPreferences settingsPref = getPreferenceObject();
        return settingsPref.getBoolean(purchaseItemPrefKey, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseItemPrefKey, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before it returns.
        editor.putBoolean(purchaseItemPrefKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialog = this.findViewById(R.id.buttonInfoClases);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses: isPaused makes the running timer cancel itself on its next tick,
                // and the workout stays paused until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(M5.this);
            }
        });

        // PARA los datos detail
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        // PARA TRABASJAR CON LOS GIF
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView nombre = this.findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory. If the asset can't be opened, the exception is
            // swallowed and the view shows no animation while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        // PARA info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img5 = this.findViewById(R.id.ejer5);
        img5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise data through the extras "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds; this is turned into 25000 ms for the first timer.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is set, the banner is hidden (the nested
        // checks hide it again); if it is not set, the banner loads even when the biyearly or
        // yearly flag is set.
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

        ImageView resume = this.findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume cancels the old timer and starts a fresh one from the saved timeRemaining.
                // If no tick has run yet, timeRemaining is still 0, so this timer finishes at once
                // and moves on to P6.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The timer ticks every 100 ms. For example, 7400 ms left with
                            // duration 25 gives 7400 / 250 = 29, and the integer division drops
                            // the fraction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause it holds the last
                            // value shown, which is where resume restarts.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling inside onTick stops later ticks, and onFinish is not
                            // called, so a paused step never moves on to P6.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pause = this.findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // The timer object is left alive. It stops itself within one tick, and resume
                // cancels it before making a new one.
                isPaused = true;
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arranging a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String jump = ejercicioName;

                    // The two strings are joined with no separator between them.
                    ttsManager.initQueue(pause + jump);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String jump = ejercicioNext;

                    ttsManager.initQueue(pause + jump);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView dialogClose = this.findViewById(R.id.buttonClose);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the confirm dialog also pauses the step. Closing or cancelling the
                // dialog does not resume it.
                new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareClose = this.findViewById(R.id.buttonShare);
        shareClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the step the same way, so the countdown does not run while the
                // share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so its progress runs in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25000 ms, ticking every 100 ms. Its tick logic matches the timer that resume
        // creates.
        int milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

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
                onCountdownFinish();
            }

        }.start();

        // The ad unit id comes from resources. The first load is at the end of onCreate, and the
        // onAdClosed listener loads a new ad after each close, so a later exit can show one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        } else {
        }

        // Load a fresh interstitial whenever the current one is closed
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
        // resumeOnStart is set only by onStop when the countdown was running. performClick runs
        // the resume listener, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume, so a step the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Read by onTick of whichever timer is current and by onStop; the click listeners set them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Called from onFinish of either timer. A paused or cancelled timer cancels itself before
     * finishing, so this runs only when a countdown reaches zero unpaused.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String jump = ejercicioNext;

            ttsManager.initQueue(pause + jump);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @SuppressWarnings("unused")
    private void setUpBottomBanner() {
        // Each call builds a new request with the test device. The listener callbacks do nothing.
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
        // These three overrides pass the activity's resume, pause and destroy lifecycle on to the
        // banner.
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

    private void requestNewInterstitial() {
        // A new request is built on every call, both at startup and after each interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its listeners can call finishAffinity, startActivity and mInterstitialAd
     * on the enclosing activity. The constructor builds and shows the dialog, and the object
     * itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, and the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it in the task that share its affinity,
                    // then opens C9ActN1. The interstitial is shown only when the monthly flag is
                    // unset.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            C9ActN1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled, so no timer tick runs the countdown further and
                    // onStop does not arrange a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the step stays paused until the resume button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
