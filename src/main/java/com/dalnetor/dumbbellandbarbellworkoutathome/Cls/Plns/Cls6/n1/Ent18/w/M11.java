/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title, an animated GIF
 * read from assets and a 35-second countdown, then opens the next step screen, P12, when time runs
 * out. The countdown and the buttons share the isPaused, isCanceled and timeRemaining fields.
 * Pausing only sets a flag that the running timer checks on its next tick, and continuing builds a
 * new timer from the saved remaining time. Voice prompts and a whistle follow default preferences,
 * while ads appear unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is set to 35 in onCreate and used both for the starting
     * milliseconds and to scale the progress bar.
     */
    private int duration;
    String ejercicioName;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or covers the exercise. A running timer only sees it on its
     * next tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned, so onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. It starts at 0 and is the start value for each
     * timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart restarts it only in that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Private store for subscription flags, kept apart from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Initialize the shared Prefrence
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Initialize the shared Prefrence Editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //To test the User was Subscribe or not
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // An absent key reads as false, so a user with no stored purchase counts as not
        // subscribed.
        return pref.getBoolean(key, false);
    }

    //To Save the user Was Subscribe or not
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoDialog = findViewById(R.id.buttonInfoClases);
        btnInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only pauses; the countdown restarts only through the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(M11.this);
            }
        });

        // The current exercise name is spoken by the left button, and the next exercise name is
        // spoken on finish or by the right button.
        ejercicioName=getResources().getString(R.string.z22);
        ejercicioDesc=getResources().getString(R.string.Desc_z22);
        ejercicioGif="z22.gif";
        ejercicioVideo="8DfxDglAL5Y";
        ejercicioNext =getResources().getString(R.string.z74);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo= (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be read, the view gets no frames and the screen goes on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final local copies let the anonymous listener below pass the exercise details to
        // DetailActCls as intent extras.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView imageView1 = (ImageView) findViewById(R.id.ejer11);
        imageView1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout1 =(LinearLayout) findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Holds the "voz" and "pito" switches, both read with a default of true, so voice and
        // whistle are on until turned off.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        // subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides between hiding the banner and loading it; the nested checks
        // leave it hidden either way.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still alive so two timers never tick against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, not from the full duration. The tick and
                // finish logic matches the first timer built in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000L));
                            // Dividing by duration*10 maps the remaining time onto 0..100. With 35
                            // seconds, 35000 ms gives 100 and 17500 ms gives 50.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        } );

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets the flag; timeRemaining keeps the last tick's
                // value for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }
                isPaused = true;


            }
        } );

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume before finish closes this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String namene=ejercicioName;
                    ttsManager.initQueue(pausa+namene);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        } );

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to P12, the same target as a finished countdown, without waiting
                // for the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String namene=ejercicioNext;
                    ttsManager.initQueue(pausa+namene);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        } );

        ImageView btnInfoClose = findViewById(R.id.buttonClose);
        btnInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether the routine ends; until then the step stays paused.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView btnInfoShare = findViewById(R.id.buttonShare);
        btnInfoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn flipped, so its shrinking fill runs from the other side.
        progressBar.setRotation(180);
        textView =(TextView) findViewById(R.id.timer);

        // TTS must exist before the first timer starts and before any click, since the listeners
        // and onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms. progressBar and textView are assigned above because the first
        // tick writes to them.
        final long count = duration*1000;
        countDownTimer = new CountDownTimer(count,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000L));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh load, so one is ready for the next exit.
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
        // The GIF restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also plays the voice prompt, to rebuild
            // the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A paused or canceled step is left as it is, so returning to the screen does not restart
        // a timer the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same exit confirmation as the close button and
        // pauses.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only through a timer's finish callback. It plays the whistle and voice prompt, then
     * opens P12 with no transition and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String namene=ejercicioNext;

            ttsManager.initQueue(pausa+namene);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device. The listener's callbacks are empty.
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
        // The banner is null-checked because lifecycle callbacks can run before or without it
        // being assigned.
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
     * Builds and shows a borderless confirmation dialog as a side effect of construction; callers
     * only create it with new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView customButton = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button)dialog.findViewById(R.id.buttonContinuar);
            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The X and continue buttons only dismiss, leaving the exercise paused until
                    // the continue button on the screen is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine's overview screen and shows the interstitial for
                    // users without the monthly flag.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno18.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop does not schedule a resume for a step being
                    // closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the interstitial with the same test-device request as the banner. It is called once in
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
