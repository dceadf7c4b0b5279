/*
 * Runs one timed exercise screen: it loads the exercise's GIF from assets, counts down 35 seconds
 * with a seconds label and a progress bar, then moves on to P8. The pause, continue, navigation
 * and dialog handlers share the isPaused and isCanceled flags and timeRemaining. Stop handlers
 * only set the flags, and the running timer cancels itself on its next tick. Continue builds a
 * fresh timer from the last remaining time. Voice, whistle and ads depend on stored preferences,
 * and a stored monthly subscription flag hides the ads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {


    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches, which
     * both default to true; subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Length of the exercise in seconds; it sets the first timer's length and the progress
     * divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every handler that stops the countdown, and isCanceled only by those that
     * leave the screen; a tick that sees either one cancels its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Opened in mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the info dialog stops the GIF and pauses the timer; nothing here resumes
                // them, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                    new DialogInfoClases5Nivel3Entreno15(M7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);


        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be opened or read, the view stays empty and the timer still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // ignore
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejerel7 = (ImageView) findViewById(R.id.ejer7);
        ejerel7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout imageViewdetalle = (LinearLayout) findViewById(R.id.info);
        imageViewdetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, GIF file name and video id under
                // these four keys.
                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                M7.this.startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, which gives a 35000 ms countdown.
        duration = Integer.parseInt("35");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, whatever the other two flags
        // hold; otherwise it is loaded.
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


        ImageView imageViewn = (ImageView) findViewById(R.id.continuar);
        imageViewn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Continue cancels the old timer before it builds a new one, so only one timer
                // updates the label and the bar.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemain = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemain, 100) {

                    public void onTick(long leftTimeInMilliseconds) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                            // Divides by duration * 10 to scale to 0–100: with 35 seconds, 35000
                            // ms left gives 100 and 17500 ms gives 50.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }

                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String normalSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(normalSpeak);
                }

            }
        });

        ImageView imageViewp = (ImageView) findViewById(R.id.pausa);
        imageViewp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last ticked value for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String normalSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(normalSpeak);
                }

                isPaused = true;

            }
        });

        ImageView ejerc_anter = (ImageView) findViewById(R.id.left);
        ejerc_anter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer before the screen is replaced by P7 with no
                // transition animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String normalSpeak = getResources().getString(R.string.pausa);
                    String normalSpeak1 = ejercicioName;
                    ttsManager.initQueue(normalSpeak + normalSpeak1);
                }

                Intent intent2 = new Intent(M7.this, P7.class);
                M7.this.startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView ejerc_sig = (ImageView) findViewById(R.id.right);
        ejerc_sig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Same as the left button, but it announces the next exercise and opens P8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String normalSpeak = getResources().getString(R.string.pausa);
                    String normalSpeak1 = ejercicioNext;
                    ttsManager.initQueue(normalSpeak + normalSpeak1);
                }

                Intent intent1 = new Intent(M7.this, P8.class);
                M7.this.startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it; the returned object is not kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(M7.this);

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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M7.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up here, after the click handlers are registered but before any of them can
        // run, because they speak through ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 fits easily in an int before widening to long.
        long durationInMillis = duration * 1000;

        // Ticks every 100 ms, and each tick rechecks the flags.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationInMillis, 100) {

            public void onTick(long leftTimeInMilliseconds) {

                // Handlers that pause or leave only set these flags, so stopping depends on the
                // next tick seeing them, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            // Runs only when the countdown reaches zero without being cancelled.
            public void onFinish() {

                onCountdownFinish();
            }

        }.start();


        // The interstitial is loaded once here and loaded again each time it is closed.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // If the countdown was running when the screen stopped, a simulated continue click
        // restarts it from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a running countdown is marked for resume, so a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

    }

    @Override//señala cuando se presiona el botón retroceso
    public void onBackPressed() {

        // Back shows the close dialog and pauses instead of leaving at once.
        DialogCerrarRutina cdd = new DialogCerrarRutina(M7.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shows a confirm-exit dialog as soon as it is constructed: close and continue only dismiss
     * it, and exit leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it with no other effect.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonSigue= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Exit opens C5N3E15 and shows the interstitial only when the monthly flag is
                    // not set. It then marks the screen cancelled and finishes.
                    Intent iSalir = new Intent(getApplicationContext(), C5N3E15.class);
                    startActivity(iSalir);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing leaves isPaused true, so the countdown stays stopped until continue is
            // pressed.
            buttonSigue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }


    /**
     * Zeroes the bar and plays the whistle if "pito" is on. It announces the next exercise if
     * "voz" is on, then replaces this screen with P8.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaSpeak = getResources().getString(R.string.pausa);
            String pausaSpeak1 = ejercicioNext;
            ttsManager.initQueue(pausaSpeak + pausaSpeak1);
        }

        Intent intent1 = new Intent(M7.this, P8.class);
        M7.this.startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // mBottomBanner is null only if a lifecycle callback runs before onCreate assigns it.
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
     * Builds a fresh request with the test device id each time; it is called at setup and after
     * every close.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
