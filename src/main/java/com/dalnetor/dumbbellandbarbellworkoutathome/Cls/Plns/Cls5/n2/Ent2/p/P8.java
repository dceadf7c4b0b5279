/*
 * Runs one timed exercise screen in a workout sequence. It shows a title and an animated GIF
 * loaded from assets, counts down fifty seconds on a progress bar and a text view, and then opens
 * M8. The pause, continue, close, back and arrow controls share the isPaused and isCanceled flags,
 * and each timer tick checks them: a tick that finds either flag set cancels its own timer.
 * Continue builds a new timer from timeRemaining. onStop and onStart pass a running countdown
 * across a trip to the background through resumeOnStart. The banner loads, and the interstitial is
 * shown on exit, only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step; the left arrow leads to M7, and the right arrow or the end of the countdown
 * leads to M8.
 */
public class P8 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName, ejercicioDesc;
    String ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in this separate file, opened with mode 0 (private), not in the
     * default preferences that hold the whistle and voice settings.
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
     * Returns false when the key was never written, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously; its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula divides by it, so it must not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back, the arrows and onStop; while true, the next tick
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves by an arrow or the exit dialog, so ticks stop and onStop does not
     * mark the countdown for resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only, which also avoids a rotation recreating the
        // activity and its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView showInfo = findViewById(R.id.buttonInfoClases);
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused makes the next tick cancel the countdown;
                // only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel2Entreno2 dialogo = new DialogInfoClases5Nivel2Entreno2(P8.this);
            }
        });

        /*En esta parte se hace la llamada del titulo y del gif*/
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif"; //Recuerda poner la extensión del gif
        ejercicioVideo = "rOmAC7jScvU";

        TextView setTitulo = findViewById(R.id.titulo);
        setTitulo.setText(ejercicioName);
        /*Para colocar la imagen del gif*/
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // cannot be opened, the exception is ignored and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        /*Colocar el número de la pagina*/
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /*Para colocar una imagen que muestra que tipo de entrenamiento se hace en ese ejercicio*/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies, because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The layout's step images ejer11 to ejer15 are hidden, so only the earlier step markers
        // stay visible.
        ImageView handWeightsButton = findViewById(R.id.ejer11);
        handWeightsButton.setVisibility(View.GONE);

        ImageView dumbbellsButton = findViewById(R.id.ejer12);
        dumbbellsButton.setVisibility(View.GONE);

        ImageView barbellButton = findViewById(R.id.ejer13);
        barbellButton.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView barbellScaleButton = findViewById(R.id.ejer15);
        barbellScaleButton.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden, whatever the other
        // two flags hold. When it is false the banner loads even if the biyearly or yearly flag is
        // true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length, 50 seconds.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50000 ms, with a tick every 100 ms.
        long countDownSeconds = (long) duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(countDownSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled state cancels this timer from inside its own tick.
                // timeRemaining then keeps the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The int cast is safe because the value never exceeds 50000.
                    int counter = (int) millisUntilFinished;
                    // Maps milliseconds left to a 0 to 100 scale: 50000 / (50 × 10) = 100, and
                    // 23400 / 500 = 46.
                    int progress = counter / (duration * 10);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name are on by default when the "pito" and "voz" keys
                // are absent.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String exercise_name = ejercicioName;
                    ttsManager.initQueue(exercise_name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so M8 starts a fresh stack of exercise screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and the isPaused flag set below
                // stops the countdown while it is open.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text through the system chooser; the countdown stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks a prompt, restarts the GIF, clears both flags and replaces any
                // old timer with a new one that starts from timeRemaining.
                if(sharedPref.getBoolean("voz", true)){
                    String exercise_name;
                    exercise_name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exercise_name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If continue is pressed while the countdown is already running, the old timer is
                // canceled and a new one starts from the last tick's value, at most 100 ms earlier
                // than where it was.
                long countDownSeconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(countDownSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int counter = (int) millisUntilFinished;
                            // The divisor is still the full duration, so the bar shows the share
                            // of the whole 50 seconds: a restart from 23400 ms begins at 46.
                            int progress = counter / (duration * 10);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same end-of-countdown sequence as the first timer: whistle, spoken name,
                        // reset bar, open M8.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if(sharedPref.getBoolean("voz", true)){
                            String exercise_name = ejercicioName;
                            ttsManager.initQueue(exercise_name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the running timer cancels itself on its next tick,
                // within 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String exercise_name;
                    exercise_name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise_name);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so pending ticks cancel the timer and onStop does not set
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise by its name before opening M7.
                    String exercise_name = ejercicio0Name;
                    ttsManager.initQueue(exercise_name);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the end of the countdown, finish closes only this screen.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M8 and speaks this screen's exercise name, as the end of the
                // countdown does.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String exercise_name = ejercicioName;
                    ttsManager.initQueue(exercise_name);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is created and loaded whether or not the user is subscribed; the
        // subscription check applies only when it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one closes, so another is ready next time.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, including its spoken prompt, to restart the
            // countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and marked for resume; a countdown the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Builds and shows the exit confirmation from its constructor; the created object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);

            //deshabilita el título por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //permite cancelar el dialog
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //establece el contenido de nuestro dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //aceder a elementos graficos
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //crear acciones y eventos
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the exercise stack and opens C5N2E2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
                    // The interstitial is shown only when the monthly flag is false; if any of the
                    // three flags is true, nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Prevents onStop from marking the countdown for resume while the screen is
                    // closing.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //muestra el dialog
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: it pauses the countdown and asks for confirmation,
        // and super is not called.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Called only for users whose monthly flag is false; the listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // guard against the layout lacking the view.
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
     * Builds a request with the test device registered and loads it into the shared interstitial
     * instance.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
