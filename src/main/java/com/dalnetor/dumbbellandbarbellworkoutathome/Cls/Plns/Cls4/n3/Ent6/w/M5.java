/*
 * Runs one timed exercise screen: it shows an animated image loaded from assets and counts down 40
 * seconds with a progress bar and a seconds label. When the countdown ends it moves on to P6, and
 * the arrow buttons jump early to P5 or P6. A single countdown is steered by the isPaused and
 * isCanceled flags: onTick cancels the timer once either is set, timeRemaining keeps the last
 * tick, and the continue button builds a new timer from that value. onStop pauses a running
 * countdown and onStart resumes it. Spoken cues and a whistle depend on default preferences, and
 * ads are skipped when a subscription flag in a separate preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5  extends AppCompatActivity {
    private TextView textView;
    /**
     * Countdown length in seconds; it is used both for the starting milliseconds and as the
     * divisor that scales ticks to a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; the running timer only notices it on its
     * next tick, up to 100 ms later, and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen; unlike a pause, onStop does not turn it into an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static  final  String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds the subscription flags; these flags are separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    //TODO:SHARED PRFENCE START
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return sharedPreferences;
    }

    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return editor;
    }

    /**
     * A subscription key that has never been saved reads as false, which means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously and blocks until the flag is on disk.
        editor.commit();
    }
    //TODO:SHARED PREFENCE END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //ACTIVITY BUTTON CLASE
        ImageView ViewInfo = findViewById(R.id.buttonInfoClases);
        ViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags a pause before the info dialog opens, so the timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation(); isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(M5.this);
            }
        });

        //TODO:VALORES
        ejercicioName  = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);
        final TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        //TODO: GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the read fails, the exception is
        // swallowed and the view shows nothing.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies let the anonymous click listener below pass these values on to the detail
        // screen.
        final String title  = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ln = findViewById(R.id.info);
        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, which the timer setup below turns into 40000 ms.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //TODO:PREFERENCIAS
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

        //TODO:FLECHAS START
        ImageView con = findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;
                long milliSecondsRemaining = timeRemaining;
                // Cancelling the previous timer first keeps two timers from ticking at once if
                // continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliSecondsRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0..100: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" key gates every spoken cue and defaults to true when it has never been
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    String wiederAufnehmen = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but it is only read when a click
                    // happens, so it is already set by then.
                    ttsManager.initQueue(wiederAufnehmen);
                }
            }
        });

        ImageView pau = findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer keeps its timeRemaining and stops itself
                // on the next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stopp  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stopp);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // arrange a resume for this screen.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa  = getResources().getString(R.string.pausa);
                    String next  = ejercicioName;
                    ttsManager.initQueue(pausa+next);
                }
                    // Disabling the transition animation and finishing this activity means P5
                    // replaces this screen instead of stacking on top of it.
                    Intent intent = new Intent(M5.this, P5.class);
                    startActivity(intent); overridePendingTransition(0, 0); finish();
            }
        });

        ImageView nex = findViewById(R.id.right);
        nex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa  = getResources().getString(R.string.pausa);
                    String next  = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                    // Jumps ahead to the same next screen that the end of the countdown opens.
                    Intent intent = new Intent(M5.this, P6.class);
                    startActivity(intent); overridePendingTransition(0, 0); finish();
            }
        });

        //TODO:CLOSES DIALOG
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and the countdown is paused afterwards, so the time
                // left is kept if the user chooses to continue.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //TODO:COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the share chooser opens, and it resumes only
                // through the continue button.
                gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TODO:TIMER PROGRESS START
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it visually drain from the opposite end as the
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS engine starts here, after the listeners are attached but before the first
        // countdown begins.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timer = duration * 1000;
        // Starts the countdown right away with 100 ms ticks, using the same pause and cancel logic
        // as the continue button.
        countDownTimer = new CountDownTimer(timer, 100) {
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
                onCountdownFinish();
            }
        }.start();

        //TODO:BANNER FULL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, the next one is requested so an ad is ready for the
        // next exit.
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
        // onStart also runs right after onCreate, but resumeOnStart is false then, so the first
        // countdown is not started a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which starts the animation, clears
            // both flags and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick, because
            // ticks may not be handled while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: it empties the bar, plays the whistle if "pito" is
     * true (the default), announces the next exercise if voice is on, and replaces this screen
     * with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next  = getResources().getString(R.string.pausa);
            String next1  = ejercicioNext;
            ttsManager.initQueue(next+next1);
        }
                Intent intent = new Intent(this, P6.class);
                startActivity(intent); overridePendingTransition(0, 0); finish();
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        //TODO:PROPIEDADES BANNER
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }

    /**
     * The banner's lifecycle follows the activity's; the null checks cover a failed view lookup.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //TODO:DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog builds itself and shows itself in the constructor, so creating an instance is
         * enough to display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog0 = new Dialog(context);
            dialog0.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back closes it the
            // same way as the close icon or the continue button; none of these restarts the
            // countdown.
            dialog0.setCancelable(true);
            dialog0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog0.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView x = dialog0.findViewById(R.id.buttonCerrar);
            Button aus = dialog0.findViewById(R.id.buttonSalir);
            Button wei = dialog0.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog0.dismiss();
                }
            });

            aus.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // finishAffinity closes this activity and every activity below it in the task,
                    // and C4N3E6 then starts as the screen the user sees.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N3E6.class);
                    startActivity(intent);
                    // The interstitial is skipped only when the monthly flag is true; the empty
                    // nested checks make no difference.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This stops the countdown on its next tick, so it cannot fire
                    // onCountdownFinish and open P6 after the user has exited.
                    isCanceled= true;
                }
            });

            wei.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog0.dismiss();
                }
            });

            dialog0.show();

        }
    }

    /**
     * Uses the same test-device request as the banner; it is called once at startup and again
     * after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
