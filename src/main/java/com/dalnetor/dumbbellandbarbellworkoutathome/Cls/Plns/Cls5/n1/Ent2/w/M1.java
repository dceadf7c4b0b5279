/*
 * Runs a single timed exercise screen. It shows the exercise title, a picture and a GIF from the
 * assets, then counts 35 seconds down with a number and a progress bar, and when the count ends it
 * opens P2 and finishes. The pause, continue, skip, back and close controls only set the shared
 * isPaused and isCanceled flags. The running timer reads those flags on each tick and cancels
 * itself, while continue builds a new timer from the last saved timeRemaining. onStop and onStart
 * use the same flags to hold and resume a running count, and the ad banner and interstitial depend
 * on a subscription flag kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.DialogInfoClases5Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise; leaving it by finishing the countdown or by skipping leads to P2, and
 * leaving through the dialog leads to C5N1E2.
 */
public class M1 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) switches, which both
     * default to true; subscription flags are kept apart in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the first timer's total and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Filled once in onCreate; ejercicioNext is spoken after "pausa" when the screen hands over to
     * P2.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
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
     * A missing key reads as false, so a device that never stored a flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns the result, which is ignored
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Neither flag stops a timer by itself; each tick checks them and calls cancel(), so a pause
     * takes effect on the next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every uncanceled tick and used as the starting total when continue builds a new
     * timer; it holds the last ticked value, not the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to resume.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Name of the private preferences file that holds the subscription flags read by the ad logic.
     */
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // timer.
        this.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the countdown paused before building the info dialog, so the
        // timer cancels itself on its next tick.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                DialogInfoClases5Nivel1Entreno2 dialogInfoNivel1 = new DialogInfoClases5Nivel1Entreno2(M1.this);
            }
        });

        // Declared final so the info click listener below can capture these values.
        final String titulo, desc, gif, video;

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if opening or reading fails, the
        // exception is ignored and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;


        ImageView ejer1= findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses the exercise and opens DetailActCls with the title, description, GIF file name
        // and video id as string extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // These five exercise thumbnails are hidden on this screen; only ejer1 keeps an image.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, and the nested checks only hide it
        // again. When the monthly flag is false, the banner is loaded no matter what the biyearly
        // and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Don't show the ads if user is subscribed.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Don't show the ads if user is subscribed.
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Don't show the ads if user is subscribed.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Resumes by building a new timer. The old one is cancelled first so that two timers never
        // tick at once and both update the text and timeRemaining.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer starts, because the new timer's ticks overwrite
                // timeRemaining.
                long timeRemainingToUse = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingToUse, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same mapping as the first timer: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and anything under 350
                            // ms gives 0 by integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        M1.this.onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but a click can only happen after
                // onCreate returns, so it is set by then.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String resumeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeText);

                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String resumeText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumeText);
                }
                // The running timer is not cancelled here; it cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;
            }
        });

        // The left arrow, the close button and the back key all open the same confirmation dialog
        // and pause the count.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick. It
                // also stops onStop from marking the count for resumption when P2 covers this
                // screen.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String resumeText = ejercicioNext;
                    ttsManager.initQueue(pausa+ resumeText);
                }
                // Skips to P2 without calling finish(), so this activity stays in the back stack,
                // unlike the path in onCountdownFinish.
                Intent intent = new Intent(M1.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M1.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        textView = (TextView) findViewById(R.id.timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's filled part visually shrinks from the other side as
        // the progress value falls toward 0.
        progressBar.setRotation(180);
        // Created before the first timer starts and before any button can be pressed, since the
        // tick and click handlers speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;
        // Starts at once with 35000 ms and a 100 ms step; its tick logic matches the one that
        // continue builds.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // progress in 10ths of a second
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                M1.this.onCountdownFinish();
            }
        }.start();

        // The interstitial is created on the application context and loaded right away. The closed
        // listener requests a new one, so a fresh ad is ready after each showing.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        final String interstitialUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialUnitId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clicking continue replays the resume path, starting a new timer from timeRemaining and
        // speaking the resume text if speech is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is held here; a count that was paused or cancelled by
        // the user is not resumed on the next onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Does not call super, so the back key opens the confirmation dialog instead of closing the
     * screen.
     */
    public void onBackPressed() {
        new M1.DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running; the progress bar is set to 0 because the
     * last tick may have left it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the speech are independent; each is on unless its switch was stored as
        // false.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            final String pausa = getResources().getString(R.string.pausa);
            final String resumeText = ejercicioNext;
            ttsManager.initQueue(pausa + resumeText);
        }
        // Opens P2 with no transition animation and finishes this screen, so back from P2 does not
        // return to a completed count.
        startActivity(new Intent(this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad, registering DEVICE_ID as a test device; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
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
     * Builds a request with the same test device id as the banner and loads it into the shared
     * interstitial; it is called from onCreate and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog opened by the back key, the left arrow and the close button. It is built
     * and shown inside its constructor, so callers only create it and do not keep a reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back dismisses it; like buttonCerrar
            // and buttonContinuar, this leaves isPaused set, and the count waits for the continue
            // control.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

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

                    // Closes this activity and the ones below it in the task, then starts C5N1E2
                    // as a new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E2.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Don't show the ads if user is subscribed.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Don't show the ads if user is subscribed.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Don't show the ads if user is subscribed.
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the count as cancelled, so a timer tick arriving after the activity
                    // starts finishing only cancels itself.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown at the end of the constructor, after all three button listeners are attached.
            dialog.show();

        }
    }
}
