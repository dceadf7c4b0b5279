/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF loaded
 * from assets, and a 45-second countdown with a progress bar and optional spoken cues. onCreate
 * wires every button and starts the first timer. The shared flags isPaused and isCanceled are read
 * on each timer tick, which cancels its own timer once either is set, while timeRemaining keeps
 * the last ticked value so the continue button can rebuild a timer from it. onStop and onStart
 * pause and later resume a countdown that was running when the activity left the screen. When the
 * countdown ends, or the user steps forward or back, the activity opens P9 or P8 and finishes
 * itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, each read
     * with true as its default.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a tick that sees it cancels its timer, so
     * clearing it alone does not resume the count, and only the continue handler builds a new
     * timer.
     */
    private boolean isPaused = false;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    /**
     * Set when leaving the step through the left, right or exit controls; checked together with
     * isPaused on each tick and in onStop.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; the continue handler starts its new
     * timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes that case and
     * leaves a timer the user paused as it was.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file (mode 0) where subscription flags are stored under
     * their item ids.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Builds a fresh editor on each call, so each save commits through its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean newValue) {
        getPreferenceEditObject().putBoolean(itemId, newValue).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only pauses; the countdown stays stopped until the continue button is
        // pressed.
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(M8.this);
            }
        });

        /******************* SELECT EXERCISE *********************/
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name read below through getAssets(); it and the video id are also passed to
        // the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        // Name of the following exercise, spoken when moving forward to P9.
        ejercicioNext = getResources().getString(R.string.z32);

        /**********************TOOLBOXS***************************/
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Icons 11 to 15 are hidden; ejer8 gets its image further down.
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /********************IMAGE*********************/
        ImageView imagenView = (ImageView) findViewById(R.id.image);
        imagenView.setImageResource(R.drawable.clases_05);

        /********************TITLE*********************/
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /********************GIF*********************/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught and ignored, the GIF
        // view stays empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /**********************TOOLBOXS***************************/
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with title, description, GIF name and video id as
                // extras; the timer stays paused while it is shown.
                Intent detailAct = new Intent(M8.this, DetailActCls.class);
                detailAct.putExtra("titulo", title);
                detailAct.putExtra("desc", desc);
                detailAct.putExtra("gif", gifName);
                detailAct.putExtra("video", videoId);
                M8.this.startActivity(detailAct);
            }
        });

        /********************SOUND && DURATION*********************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; both timers derive their millisecond totals and progress
        // scaling from it.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Each flag is read from the private file above; a missing key counts as not subscribed.
        boolean monthlyPurchaseStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyPurchaseStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyPurchaseStatus = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any active subscription hides the banner
        if (monthlyPurchaseStatus || biyearlyPurchaseStatus || yearlyPurchaseStatus) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        /**************************BUTTONS*******************************/

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 30000 ms remaining, a new 30000 ms timer with 100 ms ticks
                // starts, so the display resumes at 30 instead of 45.
                long timeToStartFrom = timeRemaining;
                // Resuming cancels the paused timer and builds a new one from the saved remaining
                // time rather than restarting the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToStartFrom, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division drops the fraction, so 44999 ms shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time by duration: with 45 seconds, 45000 / 450
                            // = 100 at the start and 22500 / 450 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer; timeRemaining keeps
                            // the previous tick's value.
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most about 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseStr);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving so the timer's next tick cancels it instead of
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pausa string followed by this exercise's own name, then opens P8
                    // with no transition animation and finishes this step.
                    ttsManager.initQueue(go + next);
                }
                Intent nextIntent = new Intent(M8.this, P8.class);
                M8.this.startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Same as the left handler, but it speaks the next exercise's name and opens
                    // P9.
                    ttsManager.initQueue(go + next);
                }
                Intent nextIntent = new Intent(M8.this, P9.class);
                M8.this.startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeBtn = (ImageView) findViewById(R.id.buttonClose);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog is shown from its constructor; the GIF stop and pause take effect
                // right after.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shrBtn = (ImageView) findViewById(R.id.buttonShare);
        shrBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Plain-text link to the app's store listing, sent through a chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /*************************TIMER**************************/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the reverse direction as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /********************TTS*********************/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /**********************TIMER***************************/
        long durationInMillis = (duration * 1000);
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Starts at once on creation; nothing waits for speech or the GIF.
        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, even when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resumed timer starts from timeRemaining and the
            // "voz" cue is spoken again.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at stop time is marked for resume; one already paused or
        // canceled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; the instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons; none of these resume the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    isCanceled = true;
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity; C5N3E9 is then started as the new screen.
                    finishAffinity();
                    M8.this.startActivity(new Intent(getApplicationContext(),C5N3E9.class));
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
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the exercise.
        new M8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from either timer's onFinish. It zeroes the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, then opens P9 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String go = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(go + next);
        }
        startActivity(new Intent(this, P9.class));
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty.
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
        // Forwards the activity lifecycle to the banner; the null check covers findViewById having
        // returned null.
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
