/*
 * Runs a 60-second "get ready" countdown before the next exercise. It shows that exercise's title
 * and GIF, a shrinking progress bar and a seconds counter, and then opens MainActivity10. The
 * info, share, close, pause and back actions set isPaused; the next timer tick sees the flag,
 * stores nothing further and cancels itself, leaving timeRemaining at the last shown value. The
 * continue button starts a fresh timer from timeRemaining. onStop and onStart use the
 * resumeOnStart flag to pause and resume a countdown that was running when the screen left view.
 * Subscription flags stored in PREF_FILE decide whether the banner loads and whether the
 * interstitial is shown when the user quits.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Passed as the test device id to both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are read from this private file, separate from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * These are set once in onCreate. ejercicioName is the upcoming exercise, used for the title,
     * the detail screen and the spoken announcement. ejercicio0Name is spoken only when moving
     * back with the left button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * isPaused stops the current timer at its next tick and can be cleared by continue. isCanceled
     * is set when leaving the screen (left, right, or quitting from the dialog) and is also
     * cleared only by continue.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * This is updated on each active tick and is the start value for the timer that continue
     * creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is true only when onStop interrupted a running countdown, so onStart restarts only
     * countdowns the user had not paused.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking the screen to portrait keeps the activity from being recreated on rotation,
        // which would otherwise start a second countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // nombres de ejercicios
        ejercicio0Name = (getResources().getString(R.string.man_m1_5));
        ejercicioName = (getResources().getString(R.string.barra_m1_8));
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        ejercicioVideo = "X7-hLipTyZY";

        // titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);

        // An unreadable asset is ignored and the GIF view stays empty; the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //info
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false, so on return the timer remains paused until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent slideactivity = new Intent(Pause_10.this, DetailActCls.class);
                slideactivity.putExtra("titulo", titulo2);
                slideactivity.putExtra("desc", desc);
                slideactivity.putExtra("gif", gif);
                slideactivity.putExtra("video", video);
                startActivity(slideactivity);
            }
        });

        // anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads: when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only set GONE again; when it is false
        // setUpBottomBanner requests an ad.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = (getSubscribeItemValueFromPref(SubsActivity.yearlyId));
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // texto pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // preferencia sonido voz y  numero duracion segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds and sets both the countdown length and the progress divisor used
        // in onTick.
        duration = Integer.parseInt("60");

        //timer progressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its fill shrinks toward the opposite side from the
        // default as the progress drops.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //cuenta atras
        long duration2 = duration * 1000;

        // menu
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and closing that dialog does not resume it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno9 cuadroDialogo = new DialogInfoClase9Entreno9(Pause_10.this);
            }
        });

        // The timer ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0, mapping the remaining time onto 0 to 100. The seconds
                    // text is truncated, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() runs here instead of in the pause handlers, so timeRemaining keeps
                    // the last value shown before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //sonido pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                }

                // sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = ejercicioName;
                    ttsManager.initQueue(strtext);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                // finishAffinity() also closes the earlier activities of this task, so back from
                // MainActivity10 cannot return to this pause screen.
                Pause_10.this.finishAffinity();

            }
        }.start();


        //boton cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        // The dialog is created first, but pausing happens in the same click, so the countdown is
        // stopped while the user decides.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ImageView shareBt = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and launches a plain-text chooser. On return the timer
        // stays paused for the same reason as with the info screen.
        shareBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // boton continuar
        ImageView play = findViewById(R.id.continuar);
        // Continue clears both flags, so it also resumes after a left or right click if this
        // activity were still showing. Any running timer is cancelled before a new one is created,
        // so two timers never update the bar at once.
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strtext);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts from the last tick seen, so up to one 100 ms interval can be
                // repeated. If timeRemaining is still 0 (no tick has run yet), the new timer
                // starts with no time left.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This is the same mapping as the first timer, so the bar continues
                            // from where it stopped: 30000 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings.
                    public void onFinish() {

                        // sonido voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        Pause_10.this.startActivity(intent);
                        Pause_10.this.overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();

                    }
                }.start();
            }
        });


        // boton pause
        ImageView pause = findViewById(R.id.pausa);
        // Pause only sets the flag and speaks a prompt. The timer itself cancels on its next tick,
        // and the remaining time is kept for continue.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strtext);
                }
            }
        });

        // boton izq
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags first makes the running timer cancel itself on its next tick,
                // so its onFinish cannot open MainActivity10 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                //sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = ejercicio0Name;
                    ttsManager.initQueue(strtext);
                }
                // finish() closes only this activity, unlike the finishAffinity() call used when
                // the countdown ends.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                Pause_10.this.startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });

        // boton der
        ImageView right = findViewById(R.id.right);
        // The right button skips the rest of the countdown and goes straight to MainActivity10
        // without playing the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = ejercicioName;
                    ttsManager.initQueue(strtext);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                Pause_10.this.startActivity(intent);
                Pause_10.this.overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });


        // interstitial anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, keeping one loaded for a later
        // show().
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
        // This restarts the GIF on each return to the foreground, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick() runs the continue handler, so resuming this way also speaks the
            // continue prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, which is why returning
        // after info, share or the dialogs does not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * This does not call super, so back never leaves the screen directly; it opens the close
     * dialog and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        // Each load builds a new request carrying the test device id.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest2);
    }


    /**
     * The listener callbacks are empty, so loading or closing the banner triggers no further
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * The banner is resumed and paused along with the activity, and the null checks guard calls
     * that arrive before onCreate has assigned it.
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

    /**
     * Confirms leaving the workout. The close icon and the continue button only dismiss the
     * dialog, so the countdown stays paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quitting opens the workout's overview activity and then finishes this one. Setting
            // isCanceled keeps the countdown from resuming through onStop.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno9.class);
                    startActivity(intent);

                    // Only the monthly flag controls the ad here: the interstitial is shown when
                    // that flag is false, and the nested reads have no effect on the outcome.
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // detener cuenta atras
                    isCanceled = true;
                    // The dialog is dismissed before finish() so it is not left attached to a
                    // finishing activity.
                    dialog.dismiss();
                    finish();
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
}
