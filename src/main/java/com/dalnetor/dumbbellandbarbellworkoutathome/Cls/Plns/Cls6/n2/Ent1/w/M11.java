/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's GIF and title with
 * a 40-second countdown, then moves on to P12 when the countdown ends, or to P11 or P12 when the
 * user skips back or forward. Pause, info, share, close and the back key set isPaused, and the
 * running timer cancels itself on its next tick once it sees isPaused or isCanceled. Continuing
 * builds a fresh timer from timeRemaining, the last value a tick stored, and onStop and onStart
 * use resumeOnStart to do the same around the screen being hidden. Voice prompts and a whistle
 * follow default preferences, and ads load only while the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Stays null until onCreate creates it just before the first countdown starts; click handlers
     * and timer callbacks only run after onCreate returns, so they see the initialised instance.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the exercise in seconds, set to 40 in onCreate; it sets the first timer's length
     * (times 1000) and the progress divisor (times 10).
     */
    private int duration;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Separate from the default preferences read into sharedPref; this file only holds the
     * subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both flags are read by every onTick; either one being true makes the timer cancel itself
     * instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused, and is the length
     * of every timer that continuar builds; it starts at 0.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart resumes just that
     * case and not a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuItemId) {
        // Keys never saved read as false, so an unknown SKU counts as not subscribed.
        return getPreferenceObject().getBoolean(skuItemId, false);
    }

    public void saveSubscribeItemValueToPref(String skuItemId, boolean value) {
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(skuItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed, so this screen runs in one orientation only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing in the info dialog path clears isPaused, so the countdown stays stopped
                // until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory with IOUtils before being handed to the view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the GIF asset the screen stays usable, just without animation
        }

        // Copies into locals so the click listener below can capture them as effectively final
        // values.
        String detail_titulo = ejercicioName;
        String detail_desc = ejercicioDesc;
        String detail_gif = ejercicioGif;
        String detail_video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", detail_titulo);
                intent.putExtra("desc", detail_desc);
                intent.putExtra("gif", detail_gif);
                intent.putExtra("video", detail_video);
                startActivity(intent);
            }
        });

        // Encuentra pref para voz y pitido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String cuenta = "40";
        // Parses to 40, giving a 40-second exercise.
        duration = Integer.parseInt(cuenta);

        // Ads integration

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // flags hold, and when it is false the banner is loaded.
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
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer is cancelled, and a new one starts from the last remaining time
                // saved by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer gets the remaining milliseconds and a 100 ms interval, so
                // resuming at 23 400 ms continues from 23 s instead of restarting at 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is 40 × 10 = 400, so 40 000 ms gives 100 and 0 ms gives 0;
                            // at 39 500 ms the text shows 39 and progress is 98, both by integer
                            // division.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing thus takes effect at the next tick, and timeRemaining keeps
                            // the value from the tick before.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice prompt is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_ready);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_ready);
                }

                // Only the flag is set here; the timer stops itself on its next tick, about 100 ms
                // later.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting both flags makes any tick still delivered cancel the timer instead of
                // writing to views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.pausa);
                    String text_now = ejercicioName;
                    ttsManager.initQueue(text_ready + text_now);
                }

                // Goes back to P11 with no transition animation and finishes this screen, so it is
                // not left on the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.pausa);
                    String text_next = ejercicioNext;
                    ttsManager.initQueue(text_ready + text_next);
                }

                // Same destination as a finished countdown, reached early.
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog opens first, then the GIF and countdown pause; dismissing it leaves
                // them paused until continuar.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text share through a chooser; the countdown is paused while the
                // chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar fills from the opposite side and drains that way as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown is 40 × 1000 = 40 000 ms with ticks every 100 ms, started at once when
        // the screen opens.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The close listener requests a new ad, so after each display another one is loading for
        // the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resumed countdown also rebuilds the timer from
            // timeRemaining and plays its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused or cancelled is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the confirmation dialog, pausing the countdown
        // as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; as an inner class it reaches the
     * activity's flags, preferences and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside touch only dismisses, like the close and continue
            // buttons, so the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clears this task's activities and opens the routine overview; the
                    // interstitial is then shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any pending tick cancel the timer so the countdown cannot finish and
                    // open P12 after leaving.
                    isCanceled = true;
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

    /**
     * Runs from onFinish of whichever timer is current, as the natural end of the exercise.
     */
    private void onCountdownFinish() {

        // The last tick fires before zero, so progress is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text_ready = getResources().getString(R.string.pausa);
            String text_next = ejercicioNext;
            ttsManager.initQueue(text_ready + text_next);
        }

        // Goes to P12 like the forward button and finishes this screen.
        startActivity(new Intent(this, P12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loads the banner with a test-device request; the listener callbacks are empty.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBanner);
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

        if (mBottomBanner != null) {
            // The banner is resumed, paused and destroyed together with the activity lifecycle.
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

    private void requestNewInterstitial() {
        // Each call builds a fresh request; it runs once from onCreate and again after every
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
