/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown, then moves to the next step when time runs out. Two
 * CountDownTimer instances share timeRemaining, isPaused and isCanceled: each timer stores the
 * remaining time on every 100 ms tick and cancels itself once either flag is set, and the continue
 * control starts a fresh timer from the stored time. Pause, info, share, close and back set
 * isPaused, while the previous and next controls set both flags before switching activity. Spoken
 * cues go through TTSManager and a whistle through SoundPool, each switched by a default shared
 * preference, and ads depend on subscription flags kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left as of the last unpaused tick. The continue control restarts counting from
     * this value, so pausing loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to halt a running countdown, so that onStart resumes it instead of
     * leaving it paused.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    /**
     * Neither flag stops a timer directly; the running timer checks them on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the file is opened through the application context.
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
     * A flag that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens; the timer
                // stays paused until the continue control is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(M5.this);
            }
        });

        // Name, description, GIF asset, video id and next exercise name are fixed for this step
        // and reused by the info, speech and navigation handlers.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView category = findViewById(R.id.image);
        category.setImageResource(R.drawable.clases_05);

        TextView titul = findViewById(R.id.titulo);
        titul.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes the GIF as a byte array, so the whole asset is read into memory.
            // If the asset cannot be opened, the view stays empty and no animation starts.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream iss = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(iss);
            bos.write(buffer);
            byte[] gifByteArray = bos.toByteArray();

            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            //no gif found
        }

        // Final copies so the anonymous click listener can capture them.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgtool = findViewById(R.id.ejer5);
        imgtool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise details to the detail screen as extras. Because isPaused is
                // already set, onStop does not mark the countdown for resumption, and it stays
                // paused on return.
                Intent p6 = new Intent(M5.this, DetailActCls.class);
                p6.putExtra("titulo", name);
                p6.putExtra("desc" , desc);
                p6.putExtra("gif" , gif);
                p6.putExtra("video" , video);
                M5.this.startActivity(p6);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is always 40.
        duration = Integer.parseInt("40"); // 40

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when true the banner is hidden, otherwise
        // setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // disable ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // disable ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // disable ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming replaces the old timer with a new one that starts at timeRemaining.
                // Cancelling the old one first keeps two timers from writing to the same views.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100, 20000
                            // ms to 50 and anything under 400 ms to 0. The seconds text uses
                            // integer division, so 39999 ms shows 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // update remaining time
                        } else {
                            // This is how a pause takes effect: the first tick after the flag is
                            // set stops the timer, and timeRemaining keeps the previous tick's
                            // value.
                            cancel(); // cancel the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so the resume cue is spoken unless the setting was
                // stored as false.
                if (((sharedPref.getBoolean("voz", true)))) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView parada = findViewById(R.id.pausa);
        parada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (((sharedPref.getBoolean("voz", true)))) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag. The running timer notices within about 100 ms, on its next
                // tick, and cancels itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before leaving makes any timer still running cancel itself on
                // its next tick rather than keep updating this closed screen.
                isPaused = true;
                isCanceled = true;
                if (((sharedPref.getBoolean("voz", true)))) {
                    String pausa = getResources().getString(R.string.pausa);
                    String back = ejercicioName;
                    ttsManager.initQueue(pausa + back);
                }
                // Goes back to the previous step, P5, with no transition animation and closes this
                // screen.
                Intent p4 = new Intent(M5.this, P5.class);
                M5.this.startActivity(p4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (((sharedPref.getBoolean("voz", true)))) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Skips ahead to P6, the same screen that the countdown opens when it finishes.
                Intent p4 = new Intent(M5.this, P6.class);
                M5.this.startActivity(p4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView closebtn = findViewById(R.id.buttonClose);
        closebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Dismissing that dialog does not resume the
                // countdown.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bntCompartir = (ImageView) findViewById(R.id.buttonShare);
        bntCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a fixed plain-text message through the system share chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M5.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // This variable is to interface with the TTSManager object to touch a TextToSpeech engine later.
        ttsManager = new TTSManager();
        // Click handlers use ttsManager, but clicks are dispatched only after onCreate returns, so
        // it is set before any handler can run.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms; this first timer starts as soon as the
        // screen is created.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update remaining time
                } else {
                    cancel(); // cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready before the exit dialog can show it.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        // Also runs right after onCreate, when resumeOnStart is still false. After a stop that
        // interrupted a running countdown, it simulates a tap on continue, which restarts the GIF,
        // restarts the timer from timeRemaining and speaks the resume cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one the user already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action without calling super, so back opens the exit dialog
        // and pauses instead of closing the screen.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It clears the bar, plays the whistle if "pito" is
     * true (default true), announces the next exercise, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (((sharedPref.getBoolean("voz", true)))) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent next = new Intent(this, P6.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the exit dialog, so callers only create an instance. The
     * close and continue buttons just dismiss it, and the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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
                    // Closes every activity in this task and starts C5N2E12. The interstitial is
                    // shown only when the monthly subscription flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // disable ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // disable ads
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // ad will appear
                        M5.this.mInterstitialAd.show();
                    }
                    // Also marks the countdown canceled, so a timer still running stops on its
                    // next tick.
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
     * Both listener callbacks are empty; only loading the banner has an effect.
     */
    private void setUpBottomBanner() {
        // Create an ad request to load our ad, registering a test device.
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
        // The banner follows this activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
     * Each call builds a fresh request carrying the test device and loads the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
