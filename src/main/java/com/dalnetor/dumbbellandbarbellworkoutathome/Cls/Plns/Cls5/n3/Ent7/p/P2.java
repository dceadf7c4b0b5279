/*
 * Runs one timed exercise step. It shows the exercise title, plays a GIF read from assets and
 * counts down 30 seconds in a text view and a rotated progress bar. When time runs out it can
 * whistle and speak the exercise name, then it starts M2 and finishes the task's activities. The
 * fields isPaused and isCanceled are shared by the buttons, lifecycle methods and timers: a tick
 * that sees either flag cancels its own timer, and the continue button replaces that timer with a
 * new one started from timeRemaining. onStop pauses a running countdown and sets resumeOnStart, so
 * onStart can resume it by clicking the continue button in code. Banner and interstitial ads are
 * only shown when none of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown's state lives in these instance fields rather than in the timer, so a stopped
 * countdown can be rebuilt from timeRemaining.
 */
public class P2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    private  AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Created and initialised in onCreate; every spoken prompt goes through initQueue on this
     * instance.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set true by each control that interrupts or leaves the step, and by onStop. The next tick of
     * a running timer sees it and cancels that timer, so the countdown stops within one 100 ms
     * interval.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the exit dialog's leave button; together with
     * isPaused it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Whole seconds of the step (30); used only as the divisor base for the progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick. The continue button starts its new timer from
     * this value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to pause a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Private preferences file holding the subscription flags; it is separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so a user with no stored flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; nothing in this listener
        // resumes them, so the user must press continue afterwards.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno7(P2.this);
            }
        });

        // The first name is spoken when moving back with the left button. The second is the title
        // and is spoken on finishing or moving right. Together with the description, asset name
        // and video string, it is also passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // GONE SERIES
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] ejercicioArray;
        // If the asset can't be opened or read, the exception is ignored and the screen carries on
        // without an animation; the timer and buttons are still set up.
        try {
            InputStream ejercicioStream = getAssets().open(ejercicioGif);
            ejercicioArray = IOUtils.toByteArray(ejercicioStream);
            // Set the bytes of a GIF image
            gifImageView.setBytes(ejercicioArray);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with R.color.colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies of the fields, captured by the listener below when it is created.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejercicio = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and pauses the countdown, like the other buttons
        // that interrupt the step.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription flags are checked in turn, and the first one found true hides the
        // banner. A banner ad is loaded only when all three are false; the interstitial below is
        // loaded either way.
        boolean monthlySubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlySubscribe) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlySubscribe) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlySubscribe) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // These are the default preferences, not PREF_FILE: "pito" guards the whistle and "voz"
        // guards the spoken prompts, and both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 30 seconds, and duracion below is the same 30 × 1000 = 30 000 ms, ticking
        // every 100 ms.
        final String time = "30";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned half a turn, so as its value drops it empties from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        String timer = "30";
        long duracion = Integer.parseInt(timer) * 1000;

        // Progress is millisUntilFinished / (duration × 10), that is / 300: 30 000 ms left gives
        // 100, 15 000 gives 50 and 299 gives 0. The text shows whole seconds rounded down, so 14
        // 999 ms left reads 14.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A tick that finds the step paused or left cancels this timer instead of updating
                // the screen; timeRemaining then keeps the last running value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // On finish, the whistle and the spoken exercise name are each governed by their
                // own switch, and then the bar is cleared.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // M2 is started before finishAffinity, so it remains while this activity and those
                // below it with the same affinity are finished; the zero transition removes the
                // switch animation.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                P2.this.finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The dialog is shown, then the GIF stops and the countdown pauses; closing the
                 // dialog alone restarts neither.
                 new DialogCerrarRutina(P2.this);
                 gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the step before the system chooser opens with a plain-text store
                // address.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resuming speaks a prompt, restarts the GIF and clears both flags before a new
                // timer replaces the old one.
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                // This cancels the earlier timer and starts a fresh one from the saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only timeRemaining ms but computes progress against the full
                // duration, so the bar carries on from where it stopped: with 12 000 ms left it
                // resumes at 40. Its tick and finish steps repeat those of the first timer.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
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
                        P2.this.overridePendingTransition(0, 0);
                        P2.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and continue later rebuilds it from timeRemaining.
                gifImageView.stopAnimation();

                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself and keeps onStop from
                // scheduling a resume. This activity ends with finish(), unlike the finishAffinity
                // used when time runs out.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                P2.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works like the left button, but goes on to M2 and speaks this exercise's name.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                P2.this.finish();
            }
        });
        // The interstitial is created and loaded for every user, but it is shown only from the
        // exit dialog's leave button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another is requested so one is ready for the next
        // show.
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
        // Runs on every start, including the first one after onCreate, when the GIF is already
        // playing.
        gifImageView.startAnimation();
        // A countdown paused by onStop is resumed through the continue button's listener, so it
        // also speaks that button's prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption, so one already paused by the user
        // stays paused on return. The timer is cancelled directly here rather than left to stop on
        // its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops while hidden; a running countdown was paused above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave directly; it opens the same exit dialog as the close button and
        // pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// ****************************************************
// * DIALOG CERRAR RUTINA
// ***************************************************
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the exit dialog, so callers create it only for
         * this side effect.
         */
        private DialogCerrarRutina(Context context) {

            // Requesting Dialog Window Feature
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside it or pressing back also
            // dismisses it, leaving the step paused just like the two dismiss buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving finishes this task's activities and opens C5N3E7. It shows the
                    // interstitial to non-subscribers using the same three-flag check as the
                    // banner, and isCanceled then keeps onStop from scheduling a resume.
                    P2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E7.class));

                    boolean monthlySubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlySubscribe) {
                    } else {
                        boolean biyearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlySubscribe) {
                        } else {
                            boolean yearlySubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlySubscribe) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Each load uses a new request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // ****************************************************
// * bottom banner
// ***************************************************
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        // mBottomBanner is assigned in onCreate, so this check matters only if the layout lacks
        // the view. The banner is resumed, paused and destroyed even when it was hidden for a
        // subscriber.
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
