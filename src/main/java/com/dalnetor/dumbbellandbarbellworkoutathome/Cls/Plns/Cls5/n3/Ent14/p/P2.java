/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 40 seconds on a progress bar and a text label. When time runs out
 * it may whistle or speak the next exercise name, then moves on to M2. The isPaused and isCanceled
 * flags link the buttons, lifecycle callbacks and timers: each tick that sees either flag set
 * cancels its own timer, and the continue button starts a new timer from timeRemaining. The left
 * and right arrows jump to M1 or M2 at once. Close and back open a confirmation dialog. The banner
 * is loaded and the interstitial is shown only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Created in onCreate for every user. It is reloaded after each close and shown from the exit
     * button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Speaks exercise names and the pause and continue prompts whenever the "voz" preference is
     * on.
     */
    private TTSManager ttsManager = null;
    /**
     * Private preferences file that holds the subscription booleans. It is separate from the
     * default preferences in sharedPref, which hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. Both timers also use it as the divisor in the progress formula.
     */
    private int duration;
    /**
     * Setting this does not stop a timer at once. The running timer sees it on its next tick,
     * within about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the dialog exit. onStop reads it with
     * isPaused to decide whether to resume automatically later.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by an unpaused tick. The continue button starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running. This way onStart restarts only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key never stored, so a user without a saved subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean isActive) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(value, isActive).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the timer cancel on its next tick.
                // The countdown resumes only through the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";


        TextView titulo =  (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);




        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as a byte array. If opening or reading fails, the view
        // stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView ejercicios =  (ImageView) findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =  (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The anonymous click listener below captures these final copies and sends them to
        // DetailActCls as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(P2.this, DetailActCls.class);
            intent.putExtra("titulo" ,title);
            intent.putExtra("desc" ,desc);
            intent.putExtra("gif" ,gif);
            intent.putExtra("video" ,video);
            startActivity(intent);
        }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and never
        // loaded; otherwise setUpBottomBanner requests an ad.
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



        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs 40000 ms with a tick every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it empties toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts as soon as the screen is created, before any user input.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100. For example, 40000 / (40*10) = 100 and
                    // 25000 / 400 = 62, the value cast down from 62.5.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks update this, so after a pause it keeps the last value
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // "pito" and "voz" both default to true when never set, so the whistle and voice
                // are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from M2 does not return to this step.
                finishAffinity();

            }
        }.start();

        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; the GIF stop and isPaused then let the timer cancel
                // itself on its next tick.
                new P2.DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The spoken continue prompt is queued before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never tick together, which would
                    // also fire onFinish and start M2 twice.
                    countDownTimer.cancel();
                }
                // The new timer counts from timeRemaining, but progress still divides by the full
                // duration. A resume at 25000 ms therefore shows 62 and keeps falling from there,
                // not from 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause does not cancel the timer directly. It relies on the isPaused check in the running
        // timer's next tick.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                // timeRemaining keeps the last ticked value, so continue later resumes from that
                // point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming resumeOnStart as this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created and loaded even for subscribers; only the show call in the dialog is gated by
        // subscription.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {

        }

        // A fresh ad is requested after each close, so a later show call has a new ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stops the GIF, so it is restarted on every return to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so an automatic resume also speaks the continue
            // prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume. A countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back never leaves the screen directly; the dialog's exit button
        // decides.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once at creation and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's lifecycle to the banner. The null check covers a layout without
        // the banner view.
        if(mBottomBanner != null) {mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is all a caller needs
     * to do. The close and continue buttons only dismiss it. isPaused stays true, so the countdown
     * restarts only through the activity's continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mCerr = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mCont = dialog.findViewById(R.id.buttonContinuar);

            mCerr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Finishes this step and the activities below it with the same affinity, then
                    // opens the C5N3E14 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));

                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                }
                            }
                        } else {
                            // Only users whose monthly flag is false reach this show call.
                            mInterstitialAd.show();
                        }

                        // Marks the step as cancelled so onStop, which runs as the activity
                        // finishes, does not set resumeOnStart.
                        isCanceled = true;

                    }
            });
            mCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
