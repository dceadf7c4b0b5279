/*
 * Runs one timed exercise screen of a workout plan, showing the exercise title, a GIF read from
 * assets, and a 40-second countdown with a progress bar and a seconds label. Each countdown tick
 * reads the shared isPaused and isCanceled flags. Every control that interrupts or leaves the
 * exercise sets those flags so the running timer cancels itself, and resuming builds a fresh timer
 * from timeRemaining. When the countdown ends or the right arrow is pressed, the screen opens P4
 * and finishes; the left arrow opens P3. Voice text and a whistle depend on preference flags, and
 * ads load unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Exercise length in seconds. Both timers derive their millisecond length and their progress
     * scale from it, so changing it changes both.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read on every tick; once true, the next tick cancels whichever timer is running.
     */
    private boolean isPaused = false;
    /**
     * Set by every path that leaves the screen. onStop also checks it so it does not arm
     * resumeOnStart for an exercise that is already being abandoned.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the start length of the timer rebuilt on
     * resume. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, separate from the default preferences held in
     * sharedPref that store the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a fresh install counts as not subscribed and shows ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is forced here; the SuppressLint on this method covers this call.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only sets the flag, so the timer stops at its next tick and stays stopped
                // until the continue button builds a new one.
                isPaused=true;
                DialogInfoClases5Nivel3Entreno12 dialogInfo = new DialogInfoClases5Nivel3Entreno12(M3.this);
            }
        });



        //setear ejercicio actual
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        //setear ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.z01);
        ImageView imgPreview = findViewById(R.id.image);
        imgPreview.setImageResource(R.drawable.clases_05);

        TextView tvHeader = findViewById(R.id.titulo);
        tvHeader.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset name in ejercicioGif must exist in assets; otherwise the IOException is
            // caught and the GIF view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        // Final copies let the anonymous listener below capture the current values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgTool = findViewById(R.id.ejer3);
        imgTool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout vInfo = findViewById(R.id.info);
        vInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so on return the user must press
                // continue to resume.
                isPaused=true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);

        // Gives 40, which yields a 40000 ms timer and a progress divisor of 400.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}
        } else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer from timeRemaining, the value stored at the last tick
                // before the pause. The old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the tick logic of the first timer, so edits to one tick
                // body must be mirrored in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Same scale as the first timer: 20000 ms left divided by 400 gives
                        // progress 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }


                };
                countDownTimer.start();

                // A missing voz key reads as true, so voice output is on by default.
                if (sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }

                // The flag is set after the voice call; the timer itself keeps running until its
                // next tick sees the flag.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick that fires before finish cancels the timer and
                // cannot reach onFinish, which would also start P4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise name, whereas going forward
                    // announces ejercicioNext.
                    String siguiente = ejercicioName;

                    ttsManager.initQueue(pausa+siguiente);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0, 0 switches screens without a transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;

                    ttsManager.initQueue(pausa+siguiente);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it; no reference is needed afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS Service
        ttsManager = new TTSManager();
        // ttsManager must be set before any click handler or onCountdownFinish calls initQueue,
        // and this line runs before the timer starts.
        ttsManager.init(M3.this);

        // 40 seconds times 1000 gives 40000 ms, ticking with a 100 ms interval argument.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: the tick itself cancels the timer.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Integer division floors the value, so 39999 ms shows as 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Maps the remaining time onto 0 to 100: 40000 / 400 = 100 at the start, 400 / 400
                // = 1 near the end.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }


        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so another can be shown
                // later.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation restarts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resumed exercise restarts from
            // timeRemaining exactly as a manual resume does.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Applies only when the countdown was running; an exercise the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }



    /**
     * Reached only when a timer runs to zero without seeing either flag.
     */
    private void onCountdownFinish() {

        // Sets 0 directly because the last tick can leave a small positive value, for example 1 at
        // 400 ms.
        progressBar.setProgress(0);
        // A missing pito key reads as true, so the whistle plays by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;

            ttsManager.initQueue(pausa+siguiente);
        }

        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Builds and shows the confirm-exit dialog inside its constructor; the continue and close
     * buttons only dismiss it and leave the exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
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
                    // Clears this task's activities before opening C5N3E12, so back does not
                    // return to the exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }}
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Stops any tick that fires while the activity is finishing.
                    isCanceled=true;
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

    }
    private void setUpBottomBanner() {
        // Requests are built with DEVICE_ID registered as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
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

        // The null check guards the banner calls in case onCreate did not reach the line that
        // assigns the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Lets the banner pause its work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after each close, so the show call in the exit
        // dialog depends on a load having finished.
        mInterstitialAd.loadAd(adRequest);
    }
}
