/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * gif read from assets and a 40-second countdown with a progress bar, then plays a whistle, speaks
 * the name and moves to M13. The pause, continue, arrow, share, info and close controls coordinate
 * only through the shared fields isPaused, isCanceled and timeRemaining. A running timer stops
 * itself on its next tick when either flag is set. Continue builds a fresh timer from
 * timeRemaining. onStop pauses a running countdown and marks resumeOnStart so onStart can replay
 * continue. Subscription flags in a private preference file decide whether the bottom ad banner is
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so the click listeners, both timer callbacks and the
 * lifecycle methods read and write the same values.
 */
public class P13 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, and also the divisor for progress in both onTick
     * methods.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the arrows; any tick that sees it true cancels
     * the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through an arrow or the exit dialog, so a pending tick stops the
     * timer; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an active tick, used as the length of the timer that
     * continue creates; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, which tells onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data, set once in onCreate and read by the listeners and timer callbacks.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the "pito"
     * and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    // ONCREATE ////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Valores ejercicio

        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z48);
        ejercicioDesc = getResources().getString(R.string.Desc_z48);
        // Asset file name opened just below, and also passed to the detail screen.
        ejercicioGif = "z48.gif";
        ejercicioVideo = "8BLeDR1QCwc";

        // Titulo-general

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Carga-gif

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // The whole gif is read into memory before playback; an IOException leaves the view
        // without an animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Foto-general

        ImageView foto = (ImageView) findViewById(R.id.ejer13);
        foto.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the colour of the icon's opaque pixels with the red colour resource.
        foto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen-general

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Info
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pausing here means onStop sees isPaused and leaves resumeOnStart false, so after
                // the detail screen the gif restarts but the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i1 = new Intent(P13.this, DetailActCls.class);
                i1.putExtra("titulo",titulo1);
                i1.putExtra("desc",desc1);
                i1.putExtra("gif",gif1);
                i1.putExtra("video",video1);
                startActivity(i1);
            }});

        // AdView ***************************************************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden; otherwise setUpBottomBanner requests
        // an ad.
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

        // Textos
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Timer size
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P13.this);
        // With 40 seconds the first timer runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech
        ttsManager = new TTSManager();
        ttsManager.init(P13.this);

        long millisInFuture = duration * 1000L;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM2(P13.this);
            }});

        // Temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Worked example: at 20000 ms left the text shows 20000 / 1000 = 20 and progress is
            // 20000 / (40 * 10) = 50; at the start it is 40000 / 400 = 100. A paused tick leaves
            // timeRemaining at the last value shown.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Sound and speech follow the user's settings, then the next screen opens with no
            // transition animation; finishAffinity also closes the activities below this one that
            // share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                progressBar.setProgress(0);
                // CAMBIA DE PANTALLA
                Intent activity = new Intent(P13.this, M13.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Dialog-cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Building DialogCerrarRutina shows the dialog at once; setting isPaused stops the
                // timer on its next tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        // Icon-compartir
        ImageView iconshare = findViewById(R.id.buttonShare);
        iconshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND shown through a chooser so the user picks the app that
                // shares the store link.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }});

        // Continuar
        ImageView botoncontinuar = (ImageView) findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Also runs from onStart through performClick, so an automatic resume speaks the
                // continue phrase too when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String pauseText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Remaining time from the last active tick; e.g. paused at 20000 ms, the new timer
                // runs 20000 ms.
                long millisInFuture = timeRemaining;
                // The old timer is cancelled first, so only the new one keeps ticking and reaches
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the original duration, so the bar resumes at the level
                // where it stopped, e.g. 20000 ms gives 50 again.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);
                        // CAMBIA DE PANTALLA
                        Intent activity = new Intent(P13.this, M13.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }});

        // Pausa
        ImageView botonpausa = (ImageView) findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer cancels itself on its next tick
                // and keeps timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }});

        // Flecha izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set so the timer stops and onStop does not mark a resume for a
                // screen that is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name stored in ejercicio0Name rather than this exercise's name
                    // before opening M12.
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so the activities below stay in
                // the task.
                finish();
            }
        });

        // Flecha derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    // ONSTART /////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif when the screen becomes visible again, for example after the detail
        // screen. A countdown paused by onStop resumes; one the user paused waits for continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Triggers the continue listener, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // ONSTOP //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is flagged, so a countdown the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // BACKPRESSED ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // super is not called, so back opens the close dialog instead of leaving the screen, and
        // the countdown is held until continue.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog in its constructor. Dismissing it through the close
     * icon, the continue button or a cancel does not restart the countdown; the screen's own
     * continue button does that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, with the same effect as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any pending tick before this screen finishes and C1ActM2 opens in its
                    // place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ADMOB ///////////////////////////////////////////////////////////////////////////////////////
    private AdView mBottomBanner;
    // Admob device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner exists in the layout even when hidden for subscribers, so resume, pause and
        // destroy are forwarded whenever findViewById found it.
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
