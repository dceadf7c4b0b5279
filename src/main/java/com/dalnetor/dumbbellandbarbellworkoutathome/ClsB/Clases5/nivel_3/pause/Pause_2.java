/*
 * Runs a ten-second rest countdown before the next giant-set exercise, showing that exercise's
 * title and looping GIF, then opens MainActivity2 with a whistle and spoken name. Every timer tick
 * reads the shared flags isPaused and isCanceled; when either is set, the running timer cancels
 * itself, and timeRemaining keeps the last ticked value. The resume button builds a fresh timer
 * from timeRemaining, and onStop and onStart reuse that button so the countdown continues after
 * the screen comes back. The arrows, the close dialog and the timer's end each leave the screen.
 * Banner and interstitial ads load only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should freeze the countdown; the timer only notices it on its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still running cancels on its next tick
     * instead of reaching onFinish and navigating a second time.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left at the last tick that was not cancelled; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * "pito" and "voz" settings.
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
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the exercise the left arrow goes back to; it is spoken when that arrow is
        // pressed.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_7);
        ejercicioGif = "man_m8_7.gif";
        ejercicioVideo = "3zouEtlijSo";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05
        );

        // Copies taken for the listener below, which passes them to the detail screen as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ejer = (LinearLayout) findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen freezes the countdown; it restarts only through the
                // resume button or onStop and onStart.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // The "pito" and "voz" flags are read from here with a default of true, so whistle and
        // voice are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds; the timer span and the progress scale below both derive from
        // it.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a circle makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10000 ms; the product is computed as int and then widened to long.
        long millisInFuture = duration * 1000;

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog also freezes the countdown through isPaused.
                new DialogInfoGiantSet(Pause_2.this);

            }
        });

        // Ticks every 100 ms, so pause and cancel requests take effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling here leaves timeRemaining at the last value ticked before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left onto 0–100: with a duration of 10, the divisor is 100, so
                    // 5000 ms gives 50 and 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // At the end, a whistle plays and the upcoming exercise name is spoken, each
                // according to its setting, before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciodetexto2;
                    ejerciciodetexto2 = ejercicioName;
                    ttsManager.initQueue(ejerciciodetexto2);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task that share its affinity, so
                // the workout continues from MainActivity2 alone.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is frozen while the
                // user decides.
                new DialogCerrarRutina();

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shar = (ImageView) findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing opens a system chooser with a plain-text store link and freezes the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume prompt when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ocultabarraareproducir = getResources().getString(R.string.sn_weiter);
                    //tts habla continuar
                    ttsManager.initQueue(ocultabarraareproducir);
                }

                gifImageView.startAnimation();
                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                // The old timer is cancelled first so that two timers never tick and reach
                // onFinish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from timeRemaining; for
                // example, a pause at 6300 ms resumes at 6300 ms, shows "6" and a progress of 63.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // This path plays the whistle and speaks the exercise name as the "pito" and
                    // "voz" settings say.
                    public void onFinish() {
                        String ejerciciodetexto2 = ejercicioName;
                        //tts habla ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejerciciodetexto2);
                        }
                        progressBar.setProgress(0);
                        // Leaves the same way the first timer does, clearing the task below with
                        // finishAffinity.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets isPaused, so the timer cancels on its next tick;
                // the resume button is the way back.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ocultabarraareproducir = getResources().getString(R.string.sn_pause);
                    //tts habla pausa
                    ttsManager.initQueue(ocultabarraareproducir);
                }

            }
        });


        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that no timer still ticking can reach onFinish and open
                // MainActivity2 after this jump back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciodetexto0 = ejercicio0Name;
                    //tts habla ejercicio
                    ttsManager.initQueue(ejerciciodetexto0);
                }
                // Goes back to the previous exercise screen; unlike the timer's end, only this
                // activity is finished.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead cancels the countdown the same way the left arrow does.
                isPaused = true;

                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciodetexto2;
                    ejerciciodetexto2 = ejercicioName;
                    ttsManager.initQueue(ejerciciodetexto2);
                }
                // Opens the next exercise at once, without waiting for the rest to end, and
                // without the whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the close dialog's exit button, and only when no
        // subscription is stored.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each one closes, so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // The first load starts here, so an ad may be ready by the time the user leaves.
        requestNewInterstitial();


    }

    /**
     * The GIF restarts on every return; the countdown restarts only when onStop paused it, not
     * when the user did.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so coming back also speaks the resume prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown already paused or cancelled by the user is left as is, so returning does not
     * resume it.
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
     * Back does not leave directly; it opens the close dialog and freezes the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina();
        gifImageView.stopAnimation();



        isPaused = true;
    }

    /**
     * Builds and shows the close dialog from its constructor; no reference is kept, so each call
     * makes a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(Pause_2.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; the
                    // countdown stays paused until the resume button is pressed.
                    dialog.dismiss();
                }
            });
            salir2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the level's routine screen and shows the interstitial only
                    // for users with none of the three subscriptions.
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);

                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled before finishing, so a timer still ticking
                    // stops without navigating.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each request carries the test-device id set on the class, for ad loading during development.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when no subscription flag is stored, and the banner then loads the requested ad.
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
     * The banner's pause, resume and destroy follow the activity's lifecycle; the null checks
     * cover the banner not yet being looked up.
     */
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
