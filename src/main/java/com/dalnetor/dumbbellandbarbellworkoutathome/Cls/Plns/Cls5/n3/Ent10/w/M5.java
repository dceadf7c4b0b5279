/*
 * Runs one timed exercise step of a workout. It shows a looping GIF from assets, counts down
 * twenty seconds with a text readout and a progress bar, and then moves on to the next step
 * screen. The countdown state is shared through isPaused, isCanceled and timeRemaining: the pause,
 * info, share, close and back actions set isPaused, the tick callback cancels itself when it sees
 * either flag, and the continue control builds a fresh timer from timeRemaining. onStop and
 * onStart reuse that path to suspend and resume the countdown when the screen is hidden and shown
 * again. Subscription flags in a private preferences file decide whether banner and interstitial
 * ads appear, while the default preferences switch the spoken cues and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single-step activity. The left and right controls lead to P5 and P6, and running out of time
 * also leads to P6; each of these finishes this screen with no transition animation.
 */
public class M5 extends AppCompatActivity {

    /**
     * Filled once in onCreate and read later by the click listeners, the speech cues and
     * onCountdownFinish.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;
    /**
     * Passed as the test device identifier in every ad request built by this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //preferencias
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Default app preferences. The "voz" key gates the spoken cues and "pito" gates the whistle,
     * and both are treated as true when absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    //banners
    private AdView mBottomBanner;

    //cronometro
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds. It is also the base of the progress divisor: progress = milliseconds
     * left / (duration * 10), so the full time maps to 100.
     */
    private int duration;

    //publicidad inter
    private InterstitialAd mInterstitialAd;

    //voz
    private TTSManager ttsManager = null;

    /**
     * Once set, the next tick cancels the running countdown; only the continue control clears it
     * again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that a pending tick stops instead of running on toward
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last value seen by a running tick; the continue control restarts from it.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the MyPrfDB file, which is separate from the default preferences
     * held in sharedPref; the file is opened by name in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only once the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays stopped while the info dialog is open and after it closes,
                // until the continue control is pressed.
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(M5.this);
            }
        });

        // Fixed content for this step, taken from string resources so it follows the device
        // language.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view. If the
            // read fails, the exception is caught and the bytes are never set or animated.
            byte[] array = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(array);
            gifImageView.startAnimation();

        }  catch ( IOException e) {
        }

        //setup valores para ir a la clase
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the four values under the "titulo", "desc", "gif" and "video" extra keys.
                // Because isPaused is already set, onStop records no pending resume, and the
                // screen comes back paused.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Twenty seconds, which becomes 20000 ms as initialDuration further down.
        duration =  Integer.parseInt("20");

        //banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set, the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is clear, an ad is loaded into the banner.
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
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Reanudar el cronómetro
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer con el tiempo restante
                long resumeTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example: 12400 / (20 * 10) = 62. The bar starts at 100 and
                            // falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Almacenar la cantidad de tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is assigned further down in onCreate, which runs before any click can
                // arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeText);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer cancels itself on its next tick, about 100
                // ms later, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                // Pausar el cronómetro
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating away, so a late tick cancels the timer
                // instead of triggering a second navigation through onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String togoText = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioName;
                    // This cue joins the R.string.pausa text with the current exercise name, while
                    // the right control and the finish use the next exercise name.
                    ttsManager.initQueue(togoText + ejerNext);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String togoText = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;
                    ttsManager.initQueue(togoText + ejerNext);
                }
                // Same destination as when the countdown reaches zero.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog and pausing the countdown match what onBackPressed does.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the countdown starts, because the finish callback and the controls use it
        // for speech.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // Iniciar el cronómetro
        long initialDuration = duration * 1000;
        // Started only after progressBar, textView and ttsManager are assigned, because the tick
        // and finish callbacks use them. The timer ticks every 100 ms.
        countDownTimer = new CountDownTimer(initialDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 19950 ms shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    // Almacenar la cantidad de tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded during creation so it is ready when a non-subscriber quits through the dialog.
        // After each close, onAdClosed requests another ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.isLoaded();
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
        // The GIF restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Resumes through the continue control's listener, so the same new-timer path and spoken
        // cue are used.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. If the user had already paused,
        // resumeOnStart stays false and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behavior, so leaving goes through the confirmation dialog and
        // the countdown pauses meanwhile.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It clears the bar, plays the whistle and announces the
     * next exercise when those settings allow, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String togoText = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;
            ttsManager.initQueue(togoText + ejerNext);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Only reached when the monthly flag is clear. The listener attached below has empty
        // callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity lifecycle; each call is
        // guarded in case the banner view was not found.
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
     * Builds a fresh request on every call. It is called once at creation and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Builds and shows the dialog inside its constructor, so creating an instance is enough to
     * display it; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, just like the close
            // and continue buttons. None of these resume the countdown, which stays paused until
            // the continue control on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and then finishes this one. Non-subscribers also see
                    // the interstitial.
                    Intent intent = new Intent(getApplicationContext(), C5N3E10.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is skipped.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Pausar el cronómetro
                    isCanceled = true;
                    // With both flags now set, onStop records no pending resume as the screen
                    // finishes.
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
