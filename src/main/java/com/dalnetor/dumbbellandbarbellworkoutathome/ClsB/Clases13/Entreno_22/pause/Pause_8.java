/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise's GIF, title and
 * controls, then opens MainActivity8 when time runs out. A CountDownTimer ticks every 100 ms, and
 * the isPaused and isCanceled flags, set by the click handlers and lifecycle methods, make a
 * running timer call cancel() on its next tick. Resuming through the "continuar" button builds a
 * new timer from the saved timeRemaining. onStop cancels a running timer and sets resumeOnStart,
 * so onStart resumes it by clicking "continuar". Banner and interstitial ads depend on
 * subscription flags in the "MyPrfDB" preferences, while whistle and voice cues follow the "pito"
 * and "voz" keys in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Holds only the subscription flags; the sound and voice settings are read from the default
     * shared preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preference file
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds (60), used to scale the progress bar: millisUntilFinished / (duration
     * * 10) maps the full 60000 ms to 100, and 30000 ms to 50.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // 0 - for private mode
    }

    /**
     * Each call returns a new editor, so a put and its commit must be chained on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    /**
     * Spoken when the "left" button moves back to MainActivity7; here it is loaded from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioVideo;
    /**
     * Both flags are checked on every tick, so setting either one stops the countdown within about
     * 100 ms; isCanceled also marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run, so a resumed timer restarts from the last tick's value, at
     * most one interval behind.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so a countdown the user paused stays paused
     * after the screen comes back.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.man_m1_16);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes; on an IOException the view is left without an
        // image or animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView tipo = findViewById(R.id.ejer8);
        tipo.setImageResource(R.drawable.ic_ejercicios);
        tipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String ttitulo = ejercicioName;
        final String tdesc = ejercicioDesc;
        final String tgif = ejercicioGif;
        final String tvideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the countdown here means it stays stopped after returning from the
                // detail screen: onStop sees isPaused already true and does not set resumeOnStart,
                // so only "continuar" restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", ttitulo);
                intent.putExtra("desc", tdesc);
                intent.putExtra("gif", tgif);
                intent.putExtra("video", tvideo);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner is hidden depends only on the monthly flag; the nested biyearly and
        // yearly checks hide the same banner again and change nothing.
        boolean getMonthlyDataStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (getMonthlyDataStatus) {
            mBottomBanner.setVisibility(View.GONE);
            boolean getMonthlyData2Status = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (getMonthlyData2Status) {
                mBottomBanner.setVisibility(View.GONE);
                boolean getMonthlyData3Status = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (getMonthlyData3Status) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds of rest, converted to milliseconds further down.
        int cont=Integer.parseInt("60");
        duration=cont;
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors the side its fill grows from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is set up before any timer callback or click can queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        cont=cont*1000;
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the info dialog is open; it resumes only through
                // "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 clasesEntreno6 = new DialogInfoClase9Entreno5(Pause_8.this);
            }
        });

        // onTick shows whole seconds by integer division, e.g. 59999 ms shows "59" and sets
        // progress to 59999 / 600 = 99.
        countDownTimer = new CountDownTimer(cont, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int move = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(move);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself; timeRemaining keeps the
                    // last running tick's value for resuming.
                    cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the settings were never saved.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);
                Intent intent=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0 );
                // finishAffinity closes this screen together with the activities below it in the
                // task, unlike the "left" and "right" buttons, which call finish().
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing asks for confirmation through the dialog and pauses the countdown, which
                // stays paused if the dialog is dismissed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_8.this);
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
                // Shares the store link as plain text through a system chooser; the countdown is
                // paused first and resumes only through "continuar".
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT,shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume with the sn_weiter string when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;
                // Resuming starts a new timer from the saved timeRemaining, after cancelling the
                // old one. It has the same tick logic, so pausing again works the same way.
                // Like the first timer, its finish plays the whistle and speaks the exercise
                // name as the "pito" and "voz" settings say.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress scaling as the first timer, based on the full
                            // duration, so the bar continues from where it stopped rather than
                            // restarting at 100.
                            int move = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(move);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent=new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0 );
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer sees it and cancels itself on its next
                // tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(getResources().getString(R.string.sn_pause));
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before navigating, so the countdown cannot fire onFinish and
                // open MainActivity8 after this screen leaves.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicio0Name);
                Intent intent=new Intent(Pause_8.this,MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0 );
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens MainActivity8 at once, speaking the
                // exercise name as the timer's finish would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                Intent intent=new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0 );
                finish();
            }
        });

        // The interstitial is loaded here so it may be ready when "Salir" is pressed; after it
        // closes, onAdClosed requests a fresh ad.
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
     * Creating an instance builds and shows the confirmation dialog; no reference is kept.
     * "Cerrar" and "Continuar" only dismiss it and leave the countdown paused, while "Salir"
     * leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // The workout overview is started before the interstitial is shown and before
                    // this screen finishes.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                    startActivity(mainIntent);
                    boolean loadMonthData = getSubscribeItemValueFromPref(SubsActivity.monthlyId);//PREM
                    if (loadMonthData) {
                        boolean loadMonthData2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);//PREM
                        if (loadMonthData2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);//PREM
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        // isCanceled is set afterwards so the countdown stops before this screen is
                        // finished.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown only after all three button listeners are attached.
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so later starts do not resume again; performClick runs the
            // "continuar" listener, which speaks and builds a new timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resuming; a countdown that was already paused
        // or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so nothing ticks while the
            // screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each call builds a new request carrying the DEVICE_ID test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false; the listener's callbacks do
        // nothing.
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
        // The banner lifecycle follows the activity's; the null check guards against a layout
        // without the banner view, and a hidden banner is still paused, resumed and destroyed.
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
