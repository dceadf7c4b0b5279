/*
 * Runs one timed step of a workout sequence: a 40-second countdown screen that shows an animated
 * exercise GIF and a progress bar, then moves on to the next step's activity. onCreate builds the
 * views and starts a CountDownTimer. The pause, continue, info, share, close and back actions
 * coordinate with that timer only through the shared isPaused, isCanceled and timeRemaining
 * fields. onStop and onStart use resumeOnStart to suspend a running countdown and resume it when
 * the screen returns. Ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Exercise data set in onCreate; the name, description, GIF and video id are passed to the
     * detail screen, and the names are spoken by TTS on navigation.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran; a resumed timer starts from this value. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Read on every tick: if either is true, the running timer cancels itself at its next tick
     * (within about 100 ms) instead of updating the display.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * PREF_FILE holds the subscription flags; DEVICE_ID is passed to every ad request as a test
     * device.
     */
    public static final String PREF_FILE = "MyPrfDB", DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        // Mode 0 is Context.MODE_PRIVATE, the same file getPreferenceObject reads.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }


    public boolean getSubscribeItemValueFromPref(String itemKey) {

        // Missing keys read as false, so a user with no stored flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(itemKey, false);

    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {

        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemKey, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Sent as the "video" extra to DetailActCls together with the other exercise fields.
        ejercicioVideo = "8XToAM3I8YE";

        ejer11 = findViewById(R.id.ejer11);
        // Hides the exercise slots 11 to 15 of the shared layout.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets as bytes; if it cannot be opened, the view stays blank and
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_08);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer stops itself at its next tick, and because
                // isPaused is already true, onStop will not schedule an automatic resume, so the
                // user must tap continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        final ImageView iButton = findViewById(R.id.buttonInfoClases);
        iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8NoEquip(P4.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); //anuncio principal

        // When the monthly flag is stored as true, the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//TEST de suscripción mensual...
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

        final TextView textPausa = findViewById(R.id.textPausa);
        String name5 = getResources().getString(R.string.preparate);
        textPausa.setText(name5);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String input5 = "40";

        duration = Integer.parseInt(input5);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS must be initialised before any timer callback or button calls initQueue.
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, ticking every 100 ms.
        int milliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates: at 39950 ms the text shows 39, and it shows 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration*10 = 400, so progress runs from 100 down to 0: at 20000
                    // ms it is 20000/400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling here is how pause, leaving and closing actually stop the
                    // countdown; timeRemaining keeps the previous tick's value for a later resume.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String input5 = ejercicioName;
                    ttsManager.initQueue(input5);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, unlike
                // left/right, which close only this one.
                finishAffinity();

            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the dialog also pauses the countdown; dismissing it does not resume the
                // countdown.
                new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView bContinue = findViewById(R.id.continuar); // resume the countdown from where it was paused
        bContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {

                    String input = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(input);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, so up to about 100 ms of progress may be
                // repeated.
                long milliseconds = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels any timer still running, so tapping continue while the countdown is
                    // active restarts it from timeRemaining and does not start a second timer.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the original duration, so the bar keeps the same 0
                            // to 100 scale after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String input5 = ejercicioName;
                            ttsManager.initQueue(input5);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView bPause = findViewById(R.id.pausa); //pausar
        bPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String input = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(input);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the current timer at its next tick, so it cannot fire onFinish
                // and launch M4 after this screen has moved to M3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Announces the previous step's exercise name, which was read in onCreate.
                    String input = ejercicio0Name;
                    ttsManager.initQueue(input);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead goes to the same M4 target that onFinish opens, but it finishes
                // only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String input5 = ejercicioName;
                    ttsManager.initQueue(input5);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());  //ANUNCIOS INTER------------------------------------------------------------
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so one may be ready the next
        // time the user leaves.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog's leave button calls
        // show().
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the screen, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the simulated click, so the resume runs once; the
            // continue handler also speaks its cue if voice is enabled.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one that was already paused stays
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves the screen directly; leaving goes through the dialog's leave button.
        new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the banner trigger no further work.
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

        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // cover a layout without the banner view.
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
     * Constructing an instance builds and shows the exit dialog at once; the object itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way close and continue
            // do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts Cl8Act and finishes this activity; isCanceled then stops the countdown
                    // at its next tick.
                    startActivity(new Intent(getApplicationContext(), Cl8Act.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//TEST de suscripción mensual...

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {

                        mInterstitialAd.show();  //ANUNCIOS INTER------------------------------------------------------------
                    }

                    // isCanceled is set here so that a later onStop will not schedule a resume,
                    // and the timer stops at its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes when the screen's continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
