/*
 * An Android workout screen for a single exercise. It plays the exercise GIF from the app assets
 * and counts down 20 seconds on a text label and a progress bar. When the countdown ends it
 * whistles, speaks the next exercise and opens P15. The click handlers, the timers and the
 * lifecycle callbacks share isPaused, isCanceled and timeRemaining: a running timer stops itself
 * once a flag is set, and the continue control rebuilds it from the saved time. Banner and
 * interstitial ads are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Loaded only when the monthly flag is false and hidden otherwise; the lifecycle methods below
     * check it for null before forwarding calls.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Stays null until near the end of onCreate; the click handlers read it only when clicked,
     * which happens after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used as the timer length (times 1000 ms) and as the
     * progress divisor (times 10).
     */
    private int duration;
    /**
     * Every tick checks this flag and isCanceled and cancels its timer when either is true, so
     * handlers stop counting by setting a flag rather than holding the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that counted; the continue control restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    // Preferences Data
    public static final String PREF_FILE = "MyPrfDB";
    // test device id for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Opens the named file PREF_FILE with mode 0 (MODE_PRIVATE), a store separate from the default
     * preferences kept in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String selection) {
        return getPreferenceObject().getBoolean(selection, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String selection, boolean nameFromEditText) {
        getPreferenceEditObject().putBoolean(selection, nameFromEditText).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = M7.this;
        // Fixes the screen to portrait, so rotation does not recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imagenInfo = findViewById(R.id.buttonInfoClases);
        imagenInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is only paused here through the flag, and this handler does not
                // restart it; the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(M7.this);
            }
        });

        ejercicioName = context.getResources().getString(R.string.z102);
        ejercicioDesc = context.getResources().getString(R.string.Desc_z102);
        // An asset file name that is read into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Spoken when moving forward, either on the right arrow or when the countdown finishes.
        ejercicioNext = context.getResources().getString(R.string.z37);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_06);

        TextView myTextView = findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; if the asset cannot be opened the exception is
        // swallowed and the view stays without animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ioe) {}

        // Snapshots the current values so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta = findViewById(R.id.ejer7);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClase = findViewById(R.id.info);
        infoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" (speech) and "pito" (whistle) switches, and both
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20, so the first timer runs 20000 ms.
        duration = Integer.parseInt("20");
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //load subscription values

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

        final ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never write the same label, bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remaining time and ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration*10 = 200, so 20000 ms gives 100, 10000 ms gives
                            // 50 and 150 ms gives 0, i.e. the percentage of time left.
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
                // Speech defaults to on when the "voz" key is missing.
                if (sharedPref.getBoolean("voz", true)) {
                    Context context = M7.this;
                    String sentencia_1 = context.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentencia_1);
                }
            }
        });

        final ImageView pauseAndResume = findViewById(R.id.pausa);
        pauseAndResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly; within about 100 ms the next tick sees
                // isPaused and cancels, leaving timeRemaining at the last counted value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    Context context = M7.this;
                    String sentencia_1 = context.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentencia_1);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick instead of
                // reaching onFinish and opening P15 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the pause string followed by the current exercise name.
                    String sentencia_1 = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(sentencia_1);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Zero animations make the switch instant, and finish removes this screen from the
                // back stack.
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView nextTab = findViewById(R.id.right);
        nextTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same navigation as the finish path but without the whistle, and it stops the
                // running timer first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sentencia_1 = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(sentencia_1);
                }

                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the confirmation pauses the countdown; Salir in that dialog ends the
                // screen, while the other buttons just leave it paused.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown first.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // Created before any click can run, since onCreate finishes before input is delivered.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown covers the full duration and starts as soon as the screen is
        // created, before the user presses anything.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

        //Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so that an ad can be ready the next time Salir is pressed.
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
        // Also runs right after onCreate, restarting the GIF each time the screen becomes visible.
        gifImageView.startAnimation();
        // Resumes by simulating the continue click, so the resume also rebuilds the timer from
        // timeRemaining and speaks the continue sentence.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets marked for resume; a user pause stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the dialog right away, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to Clase6Nivel3Entreno10; the interstitial is shown only when the
                    // monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps any timer still ticking from reaching onFinish and opening P15 after
                    // the screen has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses, so the countdown stays paused until the screen's continue control is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar a little above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" switch is stored as false.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String sentencia_1 = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(sentencia_1);
        }
        // Opens the same screen as the right arrow, without a transition animation, and finishes
        // this one.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        M7.this.overridePendingTransition(0, 0);
        M7.this.finish();
    }

    private void setUpBottomBanner() {
        // The built request includes the DEVICE_ID test device.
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
        // Forwards the lifecycle to the banner so it can resume its ad refreshing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call starts a new load on the single shared interstitial, both at creation and after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
