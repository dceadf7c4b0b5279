/*
 * Runs a 70-second "get ready" countdown for one exercise in a giant-set sequence. It plays the
 * exercise's GIF from assets, then on expiry optionally whistles and speaks the exercise name, and
 * opens MainActivity4. The controls share isPaused, isCanceled and timeRemaining. Setting either
 * flag makes the running timer cancel itself on its next tick, and "continue" builds a fresh timer
 * from timeRemaining. onStop and onStart pause and resume a running countdown through
 * resumeOnStart. Subscription flags stored in a private preference file decide whether the bottom
 * banner loads and whether leaving through the exit dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Private preference file (mode 0) holding the subscription flags, kept apart from the default
     * preferences that hold the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences; the "pito" (whistle) and "voz" (voice) keys are read with a
     * default of true, so both are on until switched off.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress formulas also divide by it.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;

    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that interrupts the screen. isCanceled is set only when
     * leaving it. Both are cleared only by the continue button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(Pause_4.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Pause_4.PREF_FILE, 0);
        return pref.edit();
    }

    //Gets purchase value from Pref.
    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        // A missing key reads as false, so no stored flag means "not subscribed".
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    //Saves purchase value to Pref.
    public void saveSubscribeItemValueToPref(String SubscribeItem, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise; it is spoken when the user steps back with the left
        // arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m2_9);
        ejercicioName = getResources().getString(R.string.barra_m2_1);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_1);

        // The asset file is loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m2_1.gif";

        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before being handed to the view; on IOException
        // the view is simply left without an animation.
        try {
            InputStream read = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(read);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView bulletEjer = findViewById(R.id.ejer4);
        bulletEjer.setImageResource(R.drawable.ic_ejercicios);
        bulletEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_02);

        LinearLayout ejercicio = findViewById(R.id.info);
        // Opening the details sets isPaused only. The running timer notices on its next tick (at
        // most 100 ms later) and cancels itself, so timeRemaining keeps the last unpaused value.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detallesEjercicio = new Intent(Pause_4.this, DetailActCls.class);
                detallesEjercicio.putExtra("titulo", titulo1);
                detallesEjercicio.putExtra("desc", desc);
                detallesEjercicio.putExtra("gif", gif);
                detallesEjercicio.putExtra("video", video);
                startActivity(detallesEjercicio);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms, computed in int and widened to long.
        long millisInput = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the info dialog is constructed with this activity
                // as context.
                DialogInfoGiantSet Info = new DialogInfoGiantSet(Pause_4.this);

            }
        });

        // The timer ticks every 100 ms; the displayed seconds use integer division, so 69950 ms
        // shows "69".
        countDownTimer = new CountDownTimer(millisInput, 100) {
            @Override
            public void onTick(long millisLeft) {
                // This check is the only thing that stops the timer on pause or cancel: the tick
                // that sees a flag cancels the timer and skips the update.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisLeft / 1000));

                    // The divisor is duration * 10 = 700, so the value runs 0 to 100. For example,
                    // 70000 ms gives 100 and 35000 ms gives 50.
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent activity4Intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(activity4Intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor builds and shows it; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown first and sends a plain-text intent through a
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing announces itself by voice (when enabled), restarts the GIF and clears
                // both flags, so the new timer's ticks are not ignored.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume starts a new timer from the saved time left, after cancelling the
                // old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from timeRemaining, which is 0 until the first tick
                // has run. Tapping continue while already running restarts from the last tick's
                // value, so no time is lost.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisLeft / 1000));

                            // The divisor is still based on the full 70 s, so the bar resumes
                            // where it stopped. For example, 21000 ms left gives 21000 / 700 = 30.
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent activity4Intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(activity4Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the GIF and sets the flag, so the timer cancels on its next tick.
                // The pause phrase is spoken when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop will not arrange an automatic
                // resume. The previous exercise name is spoken, and only this activity is finished
                // before MainActivity3 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent Intent3 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(Intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward leads to the same screen and announcement as the countdown
                // ending, but calls finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent Intent3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(Intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial uses the application context and an ad unit id from resources. The
        // close listener requests a new ad after each showing, so one is loaded ahead of the next
        // exit.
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

    /**
     * When onStop interrupted a running countdown, a simulated tap on continue rebuilds the timer
     * from timeRemaining (and speaks the continue phrase when voice is on).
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; a screen the user
        // paused stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that includes the test device and loads it into the interstitial; called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads an ad into the bottom banner; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * The exit dialog is shown from its constructor. Its close and continue buttons only dismiss
     * it, leaving the countdown paused until the on-screen continue is tapped. Its exit button
     * opens Clase8ActivityEntreno7, shows the interstitial only when the monthly flag is false,
     * sets isCanceled and finishes this activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's lifecycle; the null checks
        // cover the calls made before onCreate has assigned it.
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
