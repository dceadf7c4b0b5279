/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app's
 * assets and a 40-second countdown with a progress bar, and speaks cues through TTSManager. When
 * the countdown ends, or the right arrow is tapped, it opens P15 and finishes; the left arrow
 * opens P9 instead. The flags isPaused and isCanceled, together with timeRemaining, are shared by
 * the click listeners, the timer callbacks and the lifecycle methods. Pausing never cancels the
 * timer directly; the next tick sees a flag and cancels it, and "continue" builds a new timer from
 * the saved remaining time. Ads are shown unless a subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Set by any control that halts the countdown; the running timer cancels itself on its next
     * tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Milliseconds left, saved on every running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart can resume it; a pause
     * made before leaving the screen stays a pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Set when leaving for another exercise or closing the routine; like isPaused, it makes the
     * next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it scales both the total countdown and the progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this named preferences file, while the voice and whistle settings
     * come from the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise data is fixed for this screen; ejercicioNext is the name spoken when moving
        // on to P15.
        ejercicioName = getResources().getString(R.string.z40);
        ejercicioDesc = getResources().getString(R.string.Desc_z40);
        ejercicioGif = "z40.gif";
        ejercicioVideo = "Mg-fZKe2OuA";
        ejercicioNext = getResources().getString(R.string.z50);


        //Hide ejercicios
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Of the exercise icons in the shared layout, this screen hides ejer11 to ejer15.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView background = (ImageView) findViewById(R.id.image);

        TextView title = (TextView) findViewById(R.id.titulo);
        background.setImageResource(R.drawable.clases_07);//clases name
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view can play it; if the asset cannot be
        // read, the exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8); //ejercicio imagen

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // isPaused is set before DetailActCls covers this screen, so onStop does not arm
        // resumeOnStart and the countdown stays paused when the user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);//pass the value
                myIntent.putExtra("desc", desc);//pass the value
                myIntent.putExtra("gif", gif);//pass the value
                myIntent.putExtra("video", video);//pass the value
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from the literal, giving 40 seconds, which becomes 40 * 1000 = 40000 ms for the
        // first timer.
        duration = Integer.valueOf("40");

        ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only pauses here; nothing restarts the countdown when the dialog closes, so the user
        // must press continue.
        clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7NoEquip(M9.this);
            }
        });

        // Only the monthlyId flag decides between hiding the banner and loading an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide the banner for subscribers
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
        // Resumes after a pause, and is also triggered by onStart to resume after the app returns
        // to the foreground.
        continuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers cannot tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining, not the full duration; for example, after
                // pausing with 12500 ms left it counts down from 12500 and the text shows 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer text view and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int totalDuration = duration * 10;  // One percent of the duration, in milliseconds
                            int progress = (int) (millisUntilFinished / totalDuration);
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();

                // Voice cues default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The timer is not cancelled here; within about one 100 ms tick, onTick sees isPaused and
        // cancels it, keeping the last saved timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so that the running timer cancels on its next tick and onStop does
        // not arm a resume while this activity finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // The spoken text is the pausa string followed directly by the current exercise's
                // name.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    texto += ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent myIntent = new Intent(M9.this, P9.class);
                M9.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                M9.this.finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left arrow, but it announces and opens the next exercise, P15, just as a
        // finished countdown does.
        right.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    texto += ejercicioNext;
                    ttsManager.initQueue(texto);
                }

                Intent myIntent = new Intent(M9.this, P15.class);
                M9.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                M9.this.finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown first, then the countdown is paused; closing the dialog without
        // leaving leaves it paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown before the chooser opens so the exercise does not run while the
        // user shares.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        // Initialize the progress bar and countdown timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill from the opposite side, so the shrinking
        // progress value reads as time draining away.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager is created after the listeners that use it are registered; this works because
        // they only run on later clicks or ticks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calculate the total duration in milliseconds
        long totalDuration = duration * 1000;

        // Create a new CountDownTimer object with the total duration
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            // This first timer covers the full duration; later runs come from the continue button
            // and repeat the same tick logic.
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the timer text view and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int totalDuration = duration * 10;  // One percent of the duration, in milliseconds
                    // With duration 40 the divisor is 400, so 30000 ms left gives progress 75 and
                    // 40000 ms gives 100; the text shows whole seconds, here 30.
                    int progress = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled state stops the timer here, in its own callback, rather
                    // than in the listener that set the flag.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Countdown finished
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        // The interstitial is built now but only shown when the user leaves through the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so another can be shown on
        // a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial while the exercise runs.
        requestNewInterstitial();
    }

    /**
     * Runs after onCreate as well, but resumeOnStart is false then, so only a return from onStop
     * resumes the countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running, it is stopped here and marked for resume; if it was already
     * paused or canceled, nothing is armed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back opens the close dialog and pauses the countdown instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish; it leads to the same next screen as the right arrow but
     * also plays the whistle.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            texto += ejercicioNext;
            ttsManager.initQueue(texto);
        }

        // The transition animation is disabled and this activity finishes, so exercises replace
        // one another instead of stacking up.
        Intent myIntent = new Intent(M9.this, P15.class);
        M9.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        M9.this.finish();
    }

    /**
     * Called only for users without the monthly flag; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * onResume, onPause and onDestroy forward to the banner so it follows the activity's
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Shared by onCreate and onAdClosed to load the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the confirmation dialog in its constructor, so callers only need to create
     * an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, with the same effect as the close
            // icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView getbuttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button getbuttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button getbuttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            getbuttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving starts Cl7Act, may show an interstitial, stops the countdown and finishes
            // this screen.
            getbuttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens Cl7Act on top of this screen. The current activity is finished at
                    // the end.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));
                    // The interstitial is shown only when the monthlyId flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Setting isCanceled stops this activity's running timer on the next tick.
                        mInterstitialAd.show();
                    }
                    // Set before finish so the timer, if it is still ticking, cancels itself on
                    // its next tick.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing does not resume the countdown; the user has to press continue.
            getbuttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
