/*
 * Runs one timed exercise screen: it plays the exercise GIF from assets, counts down 40 seconds on
 * a text view and progress bar, and when time runs out it whistles, speaks the next exercise and
 * opens P2. Pausing, resuming, skipping and quitting all go through the shared isPaused and
 * isCanceled flags and timeRemaining, which the countdown's tick callback reads and writes.
 * Resuming builds a new timer from timeRemaining. onStop and onStart pause the countdown and click
 * the continue button again, so it survives the screen being hidden. Subscription flags in a
 * separate preference file decide whether the banner loads and whether the interstitial shows on
 * quit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and scales every
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the exercise; the next tick of a running
     * timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set by skipping and by quitting through the dialog, so onStop does not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as recorded by the last unpaused tick; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the isPaused flag makes it cancel itself on its
                // next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(M1.this);
            }
        });

        // datos actividad

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // imagen actividad

        ImageView mImage = (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_04);

        // nombre actividad

        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        // gif actividad

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // The whole GIF is read into memory before it is handed to the view; on an IOException
            // the view stays empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // info actividad

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mInfo = (ImageView) findViewById(R.id.ejer1);
        mInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mButtonInfo = (LinearLayout) findViewById(R.id.info);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // duracion actividad

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds; sharedPref is only read later for the "voz" and
        // "pito" switches.
        String durStr = "40";
        duration = Integer.parseInt(durStr);

        // admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner whatever the other two flags hold, and the nested
        // checks only repeat the same hiding. The banner loads only when the monthly flag is
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // This means that this user has already paid
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // This means that this user has already paid
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // This means that this user has already paid
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // continuar
        ImageView mButtonStart = (ImageView) findViewById(R.id.continuar);
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer exists; otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at the same time
                // and both writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through the flags: the first tick after a pause or cancel
                        // makes the timer cancel itself, within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This maps the remaining time onto 0 to 100. With a duration of 40,
                            // 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // A missing "voz" key counts as on; ttsManager is created later in onCreate,
                // before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        // pausa
        ImageView mButtonPaues = (ImageView) findViewById(R.id.pausa);
        mButtonPaues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick, within 100 ms, then cancels itself;
                // timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        // left
        ImageView mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // right
        ImageView mRight = (ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and blocks the
                // onStop resume. Unlike onCountdownFinish, this path does not finish this
                // activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttext = getResources().getString(R.string.pausa);
                    String ntext = ejercicioNext;
                    ttsManager.initQueue(ttext + ntext);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animation resources make the switch to the next screen happen with no
                // transition.
                M1.this.overridePendingTransition(0, 0);
            }
        });
        // cerrar
        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // compartir
        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        long milliseconds = duration * 1000;

        // This first timer starts in onCreate without waiting for any button; its tick logic
        // matches the continue button's timer.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so another ad can be ready for a later quit.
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
        // When onStop interrupted a running countdown, clicking the continue button reuses its
        // whole resume path: it clears the flags, builds a timer from timeRemaining and plays the
        // voice cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs only while the countdown is live. A user who had already paused gets no
        // automatic resume, and cancelling here stops the timer at once instead of on its next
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
        // Back opens the quit dialog instead of leaving, and pauses the exercise behind it.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // finish
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttext = getResources().getString(R.string.pausa);
            String ntext = ejercicioNext;
            ttsManager.initQueue(ttext + ntext);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        M1.this.overridePendingTransition(0, 0);
        finish();
    }


    // admob banner
    private void setUpBottomBanner() {
        // The test-device id is added to every banner request this method builds.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, apart from the
     * default preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A product with no stored flag reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchase_product) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchase_product, false);
    }

    /**
     * commit() writes to disk synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String purchase_product, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(purchase_product, value).commit();
    }

    /**
     * The null checks let these lifecycle calls run before findViewById has set the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Building an instance shows the quit dialog at once. Every caller pauses the exercise, so
     * closing the dialog leaves the countdown stopped.
     */
    private class DialogCerrarRutina {
        private Button buttonSalir;
        private Button buttonContinuar;
        private ImageView buttonCerrar;

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close icon does, and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, and
                    // C4N1E6 then starts fresh. As in onCreate, the interstitial is skipped
                    // whenever the monthly flag is true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // This means that this user has already paid
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // This means that this user has already paid
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // This means that this user has already paid

                            }
                        }
                    } else {
                        // intersticial
                        mInterstitialAd.show();
                    }
                    // Setting this before onStop runs keeps the closing activity from flagging an
                    // automatic resume.
                    isCanceled = true;
                }
            });

            // Continuing only dismisses the dialog; the countdown stays paused until the continue
            // button is pressed.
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
     * Builds a fresh request with the test device and loads the shared interstitial; it is called
     * once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
