/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, counts down 50 seconds
 * with a reversed progress bar and a seconds label, then plays an optional whistle and spoken cue
 * and opens P15. Pause, continue, the side arrows, the dialogs and onStop/onStart share the
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields. These fields let the timer stop
 * itself and restart from where it left off. A bottom banner and an interstitial ad are shown or
 * skipped based on subscription flags kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user counts as not subscribed until a flag
     * is written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences, read for "voz" (spoken cues) and "pito" (whistle), both defaulting to
     * true when unset.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    /**
     * Length of the exercise in seconds. It is multiplied by 1000 for the timer and by 10 to scale
     * progress.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after "pausa" when moving forward, either on finish or with the right arrow.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Once set, the next tick of the running timer cancels it. Only the continue button clears it
     * again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or exiting, so the running timer stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the info dialog freezes both the animation and the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        TextView tituloejer = (TextView) findViewById(R.id.titulo);
        tituloejer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view. If the asset
            // can't be read, the exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final local copies captured by the detail-screen listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info_exe = (LinearLayout) findViewById(R.id.info);
        info_exe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent MainIntent = new Intent(M9.this, DetailActCls.class);
                MainIntent.putExtra("titulo", title);
                MainIntent.putExtra("desc", description);
                MainIntent.putExtra("gif", gif);
                MainIntent.putExtra("video", video);
                startActivity(MainIntent);
            }
        });

        // Hides image slots that this exercise doesn't use.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 50 seconds, so the first timer below runs for 50 * 1000 = 50,000 ms.
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. Any existing timer is cancelled first so two timers never update
        // the same views. A new one is then started from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is duration * 10 = 500, so 50,000 ms left gives 100 and
                            // 25,000 ms gives 50. The bar maps the remaining time onto 0 to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on each tick, so a later pause loses at most one 100 ms
                            // interval.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "continue" cue is spoken only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pausing only sets the flag. The timer cancels itself on its next tick and
                // timeRemaining keeps the last value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set so the running timer stops before this screen hands off to P9
                // and finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(texto + ejer);
                }
                Intent i = new Intent(getApplicationContext(), P9.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same as the left arrow, but it announces ejercicioNext and opens P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(texto + ejer);
                }
                Intent ii = new Intent(getApplicationContext(), P15.class);
                startActivity(ii);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the exit confirmation and freezes the animation and countdown while it is
                // open.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of a fixed message through the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so the shrinking progress value drains from the
        // opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners that use it. That works because
        // those listeners can only fire once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The initial countdown has the same tick logic as the continue button, but starts from
        // the full duration instead of timeRemaining.
        long milliseconds = (duration * 1000);
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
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

        // The interstitial is loaded here once, and the listener reloads it after each close, so a
        // fresh ad is ready for the next show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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

    /**
     * If onStop interrupted a running countdown, a simulated continue press restarts the timer
     * from timeRemaining and plays the continue cue. The flag is cleared first so this happens
     * only once per stop.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is actually running is marked for resume. A countdown the user paused
     * stays paused after returning.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once rather than waiting for its next tick
            // while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back doesn't leave directly; it opens the same exit confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog. The close icon and the continue button only dismiss
     * it, and the countdown stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it without exiting.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // finishAffinity() closes the activities of this task before C5N3E2 is started
                    // as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks this screen as left, so any timer still ticking stops on its next
                    // tick.
                    isCanceled = true;
                }
            });
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached when a timer runs out. It empties the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with P15 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(texto + ejer);
        }
        Intent i = new Intent(getApplicationContext(), P15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device. The listener overrides are empty, so load
     * and close events are ignored.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Forwards the activity lifecycle to the banner, which pauses, resumes and is destroyed along
     * with this screen.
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

    /**
     * A new request is built for each load. It is called once at startup and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
