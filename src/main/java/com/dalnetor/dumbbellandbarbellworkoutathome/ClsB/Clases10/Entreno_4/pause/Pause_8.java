/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's name, looping GIF and banner ad while a progress bar and seconds label drain. Two
 * flags, isPaused and isCanceled, are shared by the buttons, the lifecycle methods and every
 * CountDownTimer: buttons set them, and the running timer stops itself on its next tick. Resuming
 * starts a fresh timer from timeRemaining, which each running tick records. When the countdown
 * ends, an optional whistle and spoken exercise name play and MainActivity8 opens with the whole
 * affinity finished. Ads load only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Passed to addTestDevice on both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags, opened in mode 0 (private).
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a plan counts as active only after it has been saved as
        // true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names load the same string resource; the previous button speaks ejercicio0Name and
        // the other paths speak ejercicioName.
        ejercicio0Name = this.getResources().getString(R.string.man_m3_6);
        ejercicioName = this.getResources().getString(R.string.man_m3_6);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is;
        // The whole GIF asset is read into memory for the view; if opening or reading fails, the
        // view stays empty and setup continues.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //dibujo para indicar ejercicio actual
        ImageView ej = (ImageView) findViewById(R.id.ejer8);
        ej.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red, marking the current position in the exercise
        // strip.
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen Fondo para pause y fondo a ejercicios
        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_03);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before opening the detail screen stops the timer on its next
                // tick and keeps onStop from arming an automatic resume, so the user returns to a
                // paused countdown.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three plan flags hides the banner; only when all read false is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (speech) toggles, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_8.this);

        //tiempo de descanso
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that its fill drains from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech setup must happen here, before any button or timer queues a sentence.
        ttsManager.init(this);
        // 60 * 1000 gives 60000 ms, counted down in 100 ms steps.
        long mMillisInFuture = duration * 1000;

        //informacion workout para seriesWeider
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfoWeider= new DialogInfoWeider(Pause_8.this);
            }
        });

        // Ticks every 100 ms; a pause or cancel takes effect only at the next tick, up to about
        // 100 ms later, when the timer cancels itself.
        countDownTimer = new CountDownTimer(mMillisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the time left to a percentage: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // unpaused tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both sound cues run before the next screen is launched.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task that share its affinity.
                finishAffinity();
            }
        }.start();

        //botón cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina alerta = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                // The closing dialog leaves the countdown paused; dismissing it does not restart
                // anything, so the user has to press play.
                isPaused = true;
            }
        });

        //botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps onStop from arming an automatic resume.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //botón play
        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String mySentence;
                    mySentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mySentence);
                }
                gifImageView.startAnimation();
                // Both flags are cleared first so that the new timer's first tick passes its
                // check.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Stops the old timer right away; otherwise, pressing play while it still runs
                    // would leave two timers both reaching onFinish and both launching the next
                    // screen.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the earlier one cancelled itself; it starts from
                // timeRemaining, for example 42300 ms if paused with about 42 seconds shown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the scale, so the bar keeps its position
                            // after a resume, for example 42300 / 600 = 70.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer notices the flag on its next tick and cancels itself, leaving
                // timeRemaining at the last unpaused tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mySentence;
                    mySentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mySentence);
                }
            }
        });

        //botón prev
        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also stops the running timer and keeps onStop from arming a resume
                // while this screen is being left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this screen is
                // closed before MainActivity7 shows.
                finish();
            }
        });

        //botón next
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skipping ahead opens MainActivity8, the same screen the countdown would have
                // opened, without waiting for the timer.
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each time an interstitial is closed, another request is started so an ad can be
                // ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each stop can trigger at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button, so the resume sentence is spoken and a new timer is
            // built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resumption; one the
        // user paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm-exit dialog instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina alerta = new DialogCerrarRutina(this);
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
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        //Load the Ad for Bottom Banner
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner lifecycle calls are forwarded whether or not an ad was requested for it.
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
     * Building an instance shows the dialog right away; the constructor wires its buttons and
     * calls show().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, which works the same as its
            // close and continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the layout itself show as the
            // dialog outline.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The workout's start screen is launched before the interstitial is shown, so
                    // the ad appears on top of that screen.
                    startActivity(new Intent(Pause_8.this.getApplicationContext(), Clase10ActivityEntreno4.class));

                    // subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marking the countdown cancelled stops any timer still ticking and keeps
                    // onStop from arming a resume as this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until play is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
