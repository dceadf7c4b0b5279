/*
 * Runs one timed exercise step of a workout plan: it shows the exercise's title and animated GIF
 * and counts down 35 seconds with a text timer and a progress bar, then plays a whistle, announces
 * the next exercise by text-to-speech and moves on to P2. The countdown is a CountDownTimer that
 * is never paused directly; button handlers and lifecycle callbacks set the shared isPaused and
 * isCanceled flags, the running timer cancels itself on its next tick, and timeRemaining, saved on
 * each tick, is what the continue button uses to build a replacement timer. Three subscription
 * flags in a private preference file decide whether the bottom banner is loaded and whether an
 * interstitial is shown when the user quits through the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds; it also sets the progress scale, because the tick handlers
     * divide by duration * 10 so a full countdown maps to a progress of 100.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Data for the current exercise; ejercicioNext holds only the next exercise's display name,
     * which is spoken after the "pausa" string.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * When true, the next tick of whichever timer is running cancels it; it stays true until the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the leave paths (left arrow, right arrow, exit dialog) so the timer stops, and
     * checked in onStop so a departed step is not marked for automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button restarts from
     * this value, so it lags the true remaining time by at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once without
     * resuming a countdown the user paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private file (mode 0) that holds the subscription booleans; it is separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user without a stored subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the value can be read back right after this call returns.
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
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown; it stays paused until the continue
                // button is pressed.
                DialogInfoClases6Nivel1Entreno19 dialogInfo = new DialogInfoClases6Nivel1Entreno19(M1.this);
            }
        });
        //variables de la actividad datos
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);
        //Fin variables de la clase datos
        ImageView imageView = findViewById(R.id.image);

            imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because GifImageView is fed raw bytes; if the
            // asset cannot be opened, the view gets no bytes and animation is not started here.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies, so the anonymous click listener below can capture the exercise data for
        // the detail screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //herramienta de ejercicio
        ImageView ejer1 = findViewById(R.id.ejer1);

            ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M1.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", description);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //shared preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        //Anuncio Banner

        // Look up the AdView as a resource.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad request made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: clears both flags, so that ticks from the new timer update the
                // display again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first, so a double press does not leave two timers
                // updating the same views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long leftTimeMillis) {
                        // Pause and exit stop it through these flags; it stops itself on its next
                        // tick.
                        if (isPaused || isCanceled) {
                            // cancel the timer if the activity is paused or canceled
                            cancel();
                        } else {
                            // update the countdown display and progress bar
                            textView.setText(String.valueOf(leftTimeMillis / 1000));
                            // Example with duration 35: at 17500 ms left, 17500 / 350 = 50, so the
                            // bar is half full; at 35000 ms left it is 100.
                            int progress = (int) (leftTimeMillis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeMillis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Called when the timer finishes
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue needs ttsManager, which is created later in onCreate; this
                // listener only runs after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWeiter = M1.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWeiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakPause = M1.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakPause);
                }
                // The flag is set after the speech call; the timer stops on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed; the step is also marked cancelled, so onStop will not arm an automatic
                // resume.
                M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead: flags stop this step's timer and P2 is started, with the same
                // announcement onCountdownFinish makes; unlike that method, this path does not
                // call finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakPause = M1.this.getResources().getString(R.string.pausa);
                    ttsManager.initQueue(speakPause + ejercicioNext);
                }
                Intent detail = new Intent(M1.this, P2.class);
                startActivity(detail);
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the left arrow, this sets only isPaused, so if the activity is stopped
                // while the dialog is open, the countdown is not auto-resumed.
                M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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
        // Rotating by 180 degrees makes the bar fill from the opposite side, so the shrinking
        // progress value drains it in that direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this is 35000 ms, ticking every 100 ms; leftTimeMillis / 1000 shows 35
        // at the start and 0 during the final second.
        long startTime = duration * 1000;
        final long interval = 100;
        // The first timer is started in onCreate; the views it writes to and ttsManager are
        // already assigned by this point, so its ticks and onFinish can use them.
        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long leftTimeMillis) {
                if (isPaused || isCanceled) {
                    // cancel the timer if the activity is paused or canceled
                    cancel();
                } else {
                    // update the countdown display and progress bar
                    textView.setText(String.valueOf(leftTimeMillis / 1000));
                    int progress = (int) (leftTimeMillis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeMillis;
                }
            }

            @Override
            public void onFinish() {
                // Called when the timer finishes
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // Each time an interstitial is closed, a fresh one is requested, so a loaded ad is ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial as soon as the activity is created, so one may be
        // ready by the time the user exits through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once; performClick runs the
        // continue listener, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if it was already paused or cancelled, it
        // stays that way after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; it pauses the countdown and asks through the
        // exit dialog.
        M1.DialogCerrarRutina dialogCerrarRutina = new M1.DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish; it resets the bar, optionally plays the whistle and
     * speaks the next exercise, then replaces this activity with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announce the next exercise
        if (sharedPref.getBoolean("voz", true)) {
            String speakPause = M1.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(speakPause + ejercicioNext);
        }
        // Switch to the next activity
        Intent detail = new Intent(M1.this, P2.class);
        startActivity(detail);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener's callbacks are empty, so loading the ad is this method's only effect.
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
        // Null checks guard the banner lifecycle calls; pause and destroy are forwarded with the
        // activity's own lifecycle.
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

    //interstitial ad

    private void requestNewInterstitial() {
        // Each load uses a fresh request; the listener set in onCreate calls this again after
        // every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog immediately; the caller does not need the returned
         * object. The two dismiss-only buttons leave the countdown paused, so the user must press
         * continue to resume it.
         */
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
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's plan screen; the interstitial, if shown, appears
                    // over it before this step finishes.
                    Intent cerrar = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(cerrar);
                    // Same rule as the banner: any one of the three subscription flags suppresses
                    // the ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // user is subscribed, no interstitial

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        // user is subscribed, no interstitial

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        // user is subscribed, no interstitial

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked cancelled before finish(), so the timer stops on its next tick and
                    // onStop does not arm an automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            // The dialog is cancelable, so tapping outside it or pressing Back dismisses it like
            // the close button and leaves the countdown paused.
            dialog.show();
        }
    }

}
