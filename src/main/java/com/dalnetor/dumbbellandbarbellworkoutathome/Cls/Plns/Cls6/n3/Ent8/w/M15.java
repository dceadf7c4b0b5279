/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, a looping GIF read from
 * assets, and a 30-second countdown whose remaining seconds and progress bar update every 100 ms.
 * Pause, info, detail, share, close, back and previous actions set isPaused, and leaving sets
 * isCanceled; the running CountDownTimer checks these flags on each tick and cancels itself, while
 * the continue button builds a new timer from the saved timeRemaining. Voice cues go through
 * TTSManager and a whistle through SoundPool, each gated by default-preference flags. Ads are
 * loaded for the banner and shown as an interstitial only when the monthly subscription flag, kept
 * in a separate preference file, is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the timer state in fields so the click listeners, the timer callbacks and the close dialog
 * all read and write the same flags.
 */
public class M15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 30 in onCreate; the tick code divides by duration * 10 to
     * scale progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Set by any action that interrupts the exercise; a running timer cancels itself on its next
     * tick when this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise through the previous arrow or the exit button, so no
     * later tick keeps counting.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never saved, so a user with no stored flag counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and start a
        // fresh 30-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the running timer stops itself at its next tick, within
                // about 100 ms.
                isPaused = true;

                DialogInfoClases6Nivel3Entreno8 cdd = new DialogInfoClases6Nivel3Entreno8(M15.this);
            }
        });

        // general
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name; it must match a file in the app's assets, otherwise the IOException
        // below leaves the GIF unset with nothing logged.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";


        // encabezado
        TextView ejerName = (TextView) findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        // image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // detalle
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                // Passes the exercise title, description, GIF asset name and video id under these
                // four extra keys.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ToolBarBottom
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        // Sets the icon of slot 8 in the bottom bar and hides slots 9 to 15.
        ejer8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 30-second length; with millis = duration * 1000 below the countdown lasts 30000
        // ms.
        duration = Integer.parseInt("30");


        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded.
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


        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a new one from the saved remaining
                // time.
                long duration = timeRemaining;

                // Stops any timer still running, so two timers never tick into the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms
                            // gives 50 and 299 ms gives 0, so the bar drains from 100 to 0 over
                            // the exercise.
                            int progress = (int) (millisUntilFinished / (M15.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause and cancel take effect here: the timer stops itself, leaving
                            // timeRemaining at its last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting defaults to true, so spoken cues play until the user turns
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        // pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // Flagged after the spoken cue is queued; the timer stops at its next tick and
                // resumes only through the continue button.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops at its next tick before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pausaName = ejercicioName;
                    ttsManager.initQueue(pausa + pausaName);
                }

                // ejercicio anterior
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);

                // cancel animation left
                M15.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        // buttonCerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; isPaused is set right after, so the timer
                // stops whether the user then exits or stays.
                M15.DialogCerrarRutina cdd = new M15.DialogCerrarRutina(M15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // buttonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created in onCreate before any click can arrive, since the handlers above call
        // ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long on assignment; 30 gives 30000 ms with a tick every
        // 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {

                // Same tick logic as the continue button's timer, so a change to one must be made
                // to the other as well.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (M15.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests the next interstitial each time the shown one is closed, so another ad load
        // starts after every dismissal.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load happens here; show is called only from the close dialog's exit button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after returning from
        // the detail screen; the timer is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the exercise while it is
        // open.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached from either timer's onFinish: zeroes the bar, shows the end text, and plays the
        // whistle and spoken end cue when the pito and voz settings, both defaulting to true,
        // allow.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String repsAmount = getResources().getString(R.string.end);
            ttsManager.initQueue(repsAmount);
        }
    }


    private void setUpBottomBanner() {
        // Registers the DEVICE_ID constant as a test device on the banner request.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);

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
        // Cancels whichever timer instance is current; earlier instances were already cancelled by
        // the continue button or by their own ticks.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows an exit confirmation dialog in its constructor, so callers only need to
     * create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close and continue buttons,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            // Transparent window background lets the layout draw its own shape without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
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
                    // finishAffinity closes this activity and those below it in the same task
                    // before Clase6Nivel3Entreno8 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno8.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads for the other plans do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer as canceled so any tick still delivered stops it.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the exercise stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
