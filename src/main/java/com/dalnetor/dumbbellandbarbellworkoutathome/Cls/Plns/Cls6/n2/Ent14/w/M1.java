/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets, and a 35-second countdown drawn on a progress bar and a seconds label. The
 * flags isPaused and isCanceled are read on every timer tick, so most handlers only set them and
 * the running timer cancels itself on its next tick. The continue button builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume around the screen
 * being hidden. When the countdown ends, it optionally whistles and speaks the next exercise, then
 * opens P2 and finishes. Ads load only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioNext is the name spoken before moving to P2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags are kept in this preferences file, opened with mode 0 (private) by the
     * helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns a new editor on each call, so every write must be committed through the same
     * returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * A key that was never saved reads as false, which counts as no subscription and lets ads
     * show.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /**
     * commit writes synchronously and returns before any other read of the flag in this screen.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    // Global variable for the text to speech TTSManager class
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on every tick that is not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor base for the progress value (duration * 10).
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer, which cancels itself on its next tick; only
                // the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(M1.this);
            }
        });

        // Exercise texts come from string resources, while the GIF name must match a file in the
        // app's assets.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloTextView = (TextView)findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; if the asset cannot be opened, the
        // exception is ignored and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Final copies captured by the info listener and sent to DetailActCls as the extras
        // titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc_clase = ejercicioDesc;
        final String clase_gif = ejercicioGif;
        final String clase_video = ejercicioVideo;

        ImageView matImageView = (ImageView)findViewById(R.id.ejer1);
        matImageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(final View v)  {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc_clase );
                i.putExtra("gif", clase_gif );
                i.putExtra("video", clase_video );
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        // Parses to 35, giving a 35000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and when it is
        // false the banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // No active subscription, show the banner
            setUpBottomBanner();
        }

        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar la animación Gif
                gifImageView.startAnimation();
                // Continuar countdown timer
                isPaused = false;
                isCanceled = false;

                // The remaining time is read before any old timer is cancelled; cancelling stops a
                // second timer from driving the same label and progress bar.
                long remaining = M1.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, ticking every 100 ms from the saved
                // remaining time.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100: with duration 35, 17500 / 350 =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voz Continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextText);
                }
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pausar el countdown timer
                gifImageView.stopAnimation();
                // Voz Pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextText);
                }

                // Pausing only sets the flag; the timer cancels on its next tick, within 100 ms,
                // leaving timeRemaining at its last value.
                isPaused = true;
            }
        });

        // Atras
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it; setting isCanceled as well as isPaused keeps
                // onStop from scheduling a resume.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Siguiente
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer on its next tick, so it cannot also fire
                // onCountdownFinish and open P2 a second time.
                isPaused = true;
                isCanceled = true;
                // Voz Next
                if (sharedPref.getBoolean("voz", true)) {
                    String nextText = getResources().getString(R.string.pausa);
                    String linkText = ejercicioNext;
                    ttsManager.initQueue(nextText + linkText);
                }

                // Unlike the countdown end, this path does not call finish, so this screen stays
                // on the back stack under P2.
                Intent intent = new Intent(M1.this, P2.class);

                startActivity(intent);
                // Zero resource ids turn off the transition animation between the screens.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Unlike the back arrow, close sets only isPaused, so the timer can later be
                // resumed from the continue button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Initialize the variables for the above progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part is drawn from the opposite end of the bar.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Init text to speech manager
        ttsManager = new TTSManager();
        // Created here, after the listeners that use it are set; no click can run before onCreate
        // returns, so ttsManager is set by then.
        ttsManager.init(this);

        // Start the CountdownTimer
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        


        // Ads intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so the next show has an ad
        // loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Prepare the next interstitial ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on each start; if the timer was running when the screen was stopped,
        // clicking continue rebuilds it from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler, so it also speaks the continue phrase when "voz"
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a screen already paused or cancelled stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the timer while it is
        // open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Do something after the Countdown finishes.
        progressBar.setProgress(0);
        // The "pito" preference, default true, controls the end whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz Next
        if (sharedPref.getBoolean("voz", true)) {
            String nextText = getResources().getString(R.string.pausa);
            String linkText = ejercicioNext;
            // Speaks the pause text followed by the next exercise name, both queued in one call.
            ttsManager.initQueue(nextText + linkText);
        }
        Intent intent = new Intent(M1.this, P2.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so going back from P2 does not return to a finished
        // countdown.
        finish();
    }

    /**
     * Loads the banner with the test device added to the request; both listener callbacks do
     * nothing.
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with this screen.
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
     * Builds a request with the same test device as the banner and starts loading an interstitial
     * for the exit path.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation built and shown by its constructor; it is cancelable, and its close and
     * continue buttons only dismiss it, leaving the timer paused until the screen's continue
     * button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase6Nivel2Entreno14, then shows the interstitial only when the
                    // monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // No active subscription, show the interstitial
                        mInterstitialAd.show();
                    }
                    // Marked cancelled before finish so that onStop does not set resumeOnStart for
                    // a screen that is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

}
