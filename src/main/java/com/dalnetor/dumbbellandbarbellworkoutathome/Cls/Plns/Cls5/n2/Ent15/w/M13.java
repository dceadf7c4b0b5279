/*
 * Runs one timed exercise screen. It loads the exercise's animated image from the app assets,
 * counts down 35 seconds on a text view and a reversed progress bar, and then opens P14. Two
 * flags, isPaused and isCanceled, are shared by the buttons, the lifecycle methods and both
 * countdown timers; setting either one makes the running timer cancel itself on its next tick. The
 * continuar button is the only path that restarts the timer, and it does so from the saved
 * timeRemaining. Voice prompts and a whistle follow the "voz" and "pito" settings, and ads are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the private preferences store that holds the subscription flags; the sound settings
     * are read from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick. Continuar restarts the countdown from this value, so
     * after a pause the time resumes to within one 100 ms tick of where it stopped.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it automatically
     * when the screen returns.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the workout. Each timer's onTick checks it and cancels
     * itself, so the timer stops lazily, up to 100 ms after the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. It also makes onTick cancel, and it keeps onStop from
     * arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It also scales the progress value computed in onTick.
     */
    private int duration = 0;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops on its next tick, and nothing in this
                // class restarts it after the info dialog except continuar.
                M13.this.isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M13.this);
            }
        });
        // Exercise data: the name and description come from string resources, the animation from
        // an asset file name, and a video identifier is passed on to the detail screen. The
        // following exercise's name is spoken before moving on.
        this.ejercicioName = getResources().getString(R.string.z83);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z83);
        this.ejercicioGif = "z83.gif";
        this.ejercicioVideo = "gRpViqO-H6M";
        this.ejercicioNext = getResources().getString(R.string.z32);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view simply shows no
        // animation; the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ioException) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.gifImageView.stopAnimation();
                M13.this.isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M13.this.startActivity(intent);
            }
        });
        // The default preferences hold the user's sound settings, separate from PREF_FILE.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; with the 100 ms interval that is about 350 ticks.
        this.duration = Integer.parseInt("35");
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden
        // (visibility 8 is GONE) and no ad is loaded, and the nested checks repeat the same hide.
        // When it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(8);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(8);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(8);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.gifImageView.startAnimation();
                M13.this.isPaused = false;
                M13.this.isCanceled = false;
                // Resumes from the last saved tick rather than from the full duration.
                long millis = M13.this.timeRemaining;
                // Cancels the old timer so two timers never tick at once and both reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100L) {
                    @Override // com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer
                    public void onFinish() {
                        M13.this.onCountdownFinish();
                    }

                    @Override // com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer
                    public void onTick(long millis2) {
                        if (M13.this.isPaused || M13.this.isCanceled) {
                            cancel();
                            return;
                        }
                        M13.this.textView.setText(String.valueOf(millis2 / 1000));
                        // Same progress formula as the first timer; see the worked numbers there.
                        int seconds = (int) (millis2 / (M13.this.duration * 10));
                        M13.this.progressBar.setProgress(seconds);
                        M13.this.timeRemaining = millis2;
                    }
                };
                countDownTimer.start();
                // Voice prompts default to on when the setting was never saved.
                if (M13.this.sharedPref.getBoolean("voz", true)) {
                    String text = M13.this.getResources().getString(R.string.sn_weiter);
                    M13.this.ttsManager.initQueue(text);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.gifImageView.stopAnimation();
                // The timer is not cancelled here; it sees isPaused on its next tick.
                if (M13.this.sharedPref.getBoolean("voz", true)) {
                    String text = M13.this.getResources().getString(R.string.sn_pause);
                    M13.this.ttsManager.initQueue(text);
                }
                M13.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.isPaused = true;
                // Both flags are set so the running timer cancels itself instead of reaching
                // onCountdownFinish and opening P14 after this screen has already moved to P13.
                M13.this.isCanceled = true;
                if (M13.this.sharedPref.getBoolean("voz", true)) {
                    String nombre = M13.this.getResources().getString(R.string.pausa);
                    String texto = M13.this.ejercicioName;
                    M13.this.ttsManager.initQueue(nombre + texto);
                }
                Intent intent = new Intent(M13.this, P13.class);
                M13.this.startActivity(intent);
                // Passing zero for both animations makes the switch between exercise screens
                // instant.
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.isPaused = true;
                // Same teardown as the left button; P14 is also the screen the finished countdown
                // opens.
                M13.this.isCanceled = true;
                if (M13.this.sharedPref.getBoolean("voz", true)) {
                    String nombre = M13.this.getResources().getString(R.string.pausa);
                    String texto = M13.this.ejercicioNext;
                    M13.this.ttsManager.initQueue(nombre + texto);
                }
                Intent intent = new Intent(M13.this, P14.class);
                M13.this.startActivity(intent);
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Pauses the workout behind the exit dialog. Choosing to continue in that dialog
                // only dismisses it, so the user must press continuar to restart the timer.
                new DialogCerrarRutina(M13.this);
                M13.this.gifImageView.stopAnimation();
                M13.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                M13.this.gifImageView.stopAnimation();
                M13.this.isPaused = true;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                M13.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar, whose value falls from 100 toward 0, empties from the
        // opposite side.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners above but before any of them can run, because clicks are
        // handled only after onCreate returns.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // First countdown over the full duration, 35 * 1000 = 35000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(this.duration * 1000, 100L) {
            @Override // com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer
            public void onFinish() {
                M13.this.onCountdownFinish();
            }

            @Override // com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer
            public void onTick(long millis) {
                if (M13.this.isPaused || M13.this.isCanceled) {
                    cancel();
                    return;
                }
                // Shows whole seconds, rounded down: 34999 ms shows 34.
                M13.this.textView.setText(String.valueOf(millis / 1000));
                // Maps remaining time to a value from 100 down to 0. millis / (35 * 10) gives
                // 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                int seconds = (int) (millis / (M13.this.duration * 10));
                M13.this.progressBar.setProgress(seconds);
                // Saved so that continuar can resume from here.
                M13.this.timeRemaining = millis;
            }
        };
        countDownTimer.start();
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh ad is ready for the next exit.
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override // com.google.android.gms.ads.AdListener
            public void onAdClosed() {
                M13.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, and restarts the animation that onStop halted.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler to restart the timer from timeRemaining and announce
            // it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A pause the user chose stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Runs when either timer reaches zero. It plays the whistle and the voice prompt according to
     * the settings, then replaces this screen with P14.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        this.progressBar.setProgress(0);
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (this.sharedPref.getBoolean("voz", true)) {
            String nombre = getResources().getString(R.string.pausa);
            String texto = this.ejercicioNext;
            this.ttsManager.initQueue(nombre + texto);
        }
        startActivity(new Intent(this, P14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog, built and shown entirely by its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, leaving the workout paused.
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView mCloseButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mSalirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            mSalirButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    M13.this.startActivity(new Intent(M13.this.getApplicationContext(), C5N2E15.class));
                    // The interstitial is shown only when the monthly subscription flag is false,
                    // matching the banner rule in onCreate.
                    if (M13.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (M13.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            M13.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        M13.this.mInterstitialAd.show();
                    }
                    // Exiting starts C5N2E15 and finishes this activity; the flag stops the timer
                    // from later opening P14.
                    M13.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mContinuarButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request marked with the test device constant and starts loading the bottom banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override // com.google.android.gms.ads.AdListener
            public void onAdLoaded() {
            }

            @Override // com.google.android.gms.ads.AdListener
            public void onAdClosed() {
            }
        });
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes and pauses together with the
        // screen.
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity, android.content.ComponentCallbacks
    public void onDestroy() {
        super.onDestroy();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            // Releases the banner's resources when the activity is destroyed.
            adView.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        this.mInterstitialAd.loadAd(adRequest);
    }
}
