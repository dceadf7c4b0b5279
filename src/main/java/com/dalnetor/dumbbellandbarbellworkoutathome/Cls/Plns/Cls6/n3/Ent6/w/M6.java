/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping animation
 * loaded from an asset, counts down 45 seconds with a text readout and a progress bar, and moves
 * to P7 when the count ends. Pausing works through the shared isPaused and isCanceled flags: each
 * running timer checks them on every 100 ms tick and cancels itself when either is set. The
 * continue button builds a fresh timer from timeRemaining, while onStop and onStart use
 * resumeOnStart to halt a live countdown while hidden and restart it when shown. Voice prompts and
 * the finish whistle depend on the voz and pito flags in the default preferences, and subscription
 * flags in the MyPrfDB file decide whether the bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Created near the end of onCreate, after the listeners that use it are registered; those
     * listeners can only fire once onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    // App preference
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 45 in onCreate; it scales both the initial timer length
     * and the progress formula.
     */
    private int duration;
    /**
     * Preference file holding the subscription flags, kept apart from the default preferences read
     * for voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set by every action that overlays or leaves the countdown; a running timer sees it on its
     * next tick and cancels itself, so the stop can lag by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is moving on or closing, which also
     * keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupts a live countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Get the object of SharedPreferences.
     *
     * @return A reference to the SharedPreferences object.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Get the editor object of the SharedPreferences.
     *
     * @return A reference to the Editor object of the SharedPreferences.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so an unknown subscription counts as not
     * bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stopping the animation and setting isPaused makes the countdown cancel itself on
                // its next tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno6(M6.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view; if it can't be read the
        // exception is swallowed and the view stays empty while the rest of the screen still
        // works.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous info listener below can capture them.
        final String titulo5 = ejercicioName;
        final String desc5 = ejercicioDesc;
        final String gif5 = ejercicioGif;
        final String video5 = ejercicioVideo;



        final ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
                                    public void onClick(View v) {
                                        gifImageView.stopAnimation();
                                        isPaused=true;
                                        // The detail screen receives the exercise data through the
                                        // titulo, desc, gif and video extras.
                                        Intent intent = new Intent(M6.this, DetailActCls.class);
                                        intent.putExtra("titulo", titulo5);
                                        intent.putExtra("desc", desc5);
                                        intent.putExtra("gif", gif5);
                                        intent.putExtra("video", video5);
                                        startActivity(intent);
                                    }
                                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscribers get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are cleared before the new timer exists, so its first tick does not
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                long remaining = timeRemaining;

                // Cancelling the earlier timer keeps two timers from writing the shared views and
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // voz counts as on when it was never set.
                if(sharedPref.getBoolean("voz", true)) {
                    String base = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(base);
                }

            }
        });

        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String base = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(base);
                }
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused=true;

            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the old timer and keeps onStop from arming a resume.
                // The screen then speaks the pause prompt with the current exercise name, opens P6
                // with no transition and finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String base = getResources().getString(R.string.pausa);
                    String item = ejercicioName;
                    ttsManager.initQueue(base + item);
                }
                Intent intent = new Intent(M6.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next exercise
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same sequence as the left button, but it speaks the next exercise name and opens
                // P7.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String base = getResources().getString(R.string.pausa);
                    String item = ejercicioNext;
                    ttsManager.initQueue(base + item);
                }
                Intent intent = new Intent(M6.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                gifImageView.stopAnimation();
                isPaused=true;

                // Offers a plain-text share through the system chooser; the pause above keeps the
                // countdown stopped while the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Setup TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 gives 45000 ms; the product is computed in int before being widened to long.
        long millisInFuture = this.duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 44900 ms shows "44" and the last
                    // second reads "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millis / 450, so 45000 gives 100, 22500 gives 50 and anything
                    // under 450 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };

        // Started only after progressBar and textView are assigned, because the first tick writes
        // to both.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start only plays the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue listener means a resume rebuilds the timer from timeRemaining
            // and speaks the resume prompt, just like a manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered, so one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close confirmation and pauses instead of leaving the screen.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating the object is all
     * that callers do. The close icon and the continue button only dismiss it, leaving the
     * countdown paused until the continue control is pressed, while the exit button abandons the
     * workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so the onStop that follows does not arm a resume.
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and the workout overview is then started fresh.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached from onFinish of whichever timer counted down to zero. It empties the bar, plays the
     * whistle if pito is on, speaks the next exercise if voz is on, then opens P7 without
     * animation and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String base = getResources().getString(R.string.pausa);
            ttsManager.initQueue(base + ejercicioNext);
        }
        Intent intent = new Intent(this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request; test ads are served to the listed test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the view
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // Ties the ad view to the activity lifecycle; the null check covers a layout without
            // the banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            // Paused here so the ad view stops its work while the activity is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the ad view's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
