/*
 * Runs a ten-second rest countdown before the next exercise of a level-two superset. It shows that
 * exercise's title and GIF, counts down on a progress bar and timer text, then whistles, speaks
 * the exercise name and opens MainActivity12. Pausing works through the shared isPaused and
 * isCanceled flags, which each timer checks on every tick, cancelling itself when either is set.
 * timeRemaining keeps the last ticked value so the continue button can build a fresh timer from
 * it, and onStop and onStart use resumeOnStart to stop a running countdown while hidden and
 * restart it on return. Subscription flags decide whether the banner and the exit interstitial are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises; all state lives in fields shared by the timers, the
 * click listeners and the lifecycle callbacks.
 */
public class Pause_12 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences read for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context reaches the same file from any
     * callback.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never written, so a user with no stored flag counts as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item_key) {
        return getPreferenceObject().getBoolean(item_key, false);
    }
    /**
     * commit writes synchronously and returns only once the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item_key, boolean value) {
        getPreferenceEditObject().putBoolean(item_key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor base for the progress value in every
     * onTick.
     */
    private int duration;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by each control that interrupts the rest; a running timer notices it only on its next
     * tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so the old timer cannot also reach onFinish and open
     * MainActivity12 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the user goes back to MainActivity11.
        ejercicio0Name = getResources().getString(R.string.man_m1_24);

        // Name of the upcoming exercise, shown as the title and spoken on finish or when skipping
        // ahead.
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Ejercicios
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder as raw bytes for GifImageView; if the asset
        // cannot be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // LinearLayout
        LinearLayout ejercInd = findViewById(R.id.info);
        ImageView imagen12 = findViewById(R.id.ejer12);
        imagen12.setImageResource(R.drawable.ic_ejercicios);
        imagen12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen0 = findViewById(R.id.image);
        imagen0.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener can capture them.
        final String titulo3 = ejercicioName;
        final String desc3 = ejercicioDesc;
        final String gif3 = ejercicioGif;
        final String video3 = ejercicioVideo;

        // Opening the detail screen pauses the countdown. When the user comes back, onStop has
        // already seen isPaused set, so onStart restarts only the GIF and the timer waits for
        // continue.
        ejercInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc3);
                intent.putExtra("gif", gif3);
                intent.putExtra("video", video3);
                startActivity(intent);
            }
        });

        // Subs, muestra banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner, and the nested biyearly and yearly checks only
        // hide it again; without the monthly flag the banner is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // is not subscribed
            // Banner en la parte de  abajo
            setUpBottomBanner();
        }
        TextView titulo2 = (TextView) findViewById(R.id.textPausa);
        titulo2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, so millisInFuture below becomes 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;

        // Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_12.this);
            }
        });

        // Timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // duration * 10 is 100 here, so progress runs from 100 at 10000 ms down to 0.
                    // For example, 4500 ms left gives 45, while the text shows 4500 / 1000 = 4.
                    int timeleft = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(timeleft);
                    timeRemaining = timeLeft;
                } else {
                    // A paused or canceled state stops the timer from inside its own tick, leaving
                    // timeRemaining at the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both keys default to true, so whistle and voice stay on until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities of the same
                // affinity below it in the task, so back from MainActivity12 does not return here.
                finishAffinity();
            }
        }.start();

        // close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Closing only pauses and asks for confirmation; the dialog's buttons decide whether the
        // routine is left.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botones
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the countdown like the other overlays, and onStop will not mark it for
        // resume because isPaused is already true.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by discarding the current timer and starting a new one for timeRemaining
        // milliseconds, with the same tick and finish logic as the first timer. onStart also
        // triggers this through performClick, which speaks the continue phrase as well when voice
        // is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling so the restart uses the last ticked value.
                long timeToUse = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToUse, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            // Still divides by duration * 10 rather than by the shorter restart
                            // length, so the bar continues where it stopped. For example, 6300 ms
                            // left gives 63 instead of refilling to 100.
                            int timeleft = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(timeleft);
                            timeRemaining = timeLeft;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag, so the timer cancels itself on its next tick, within about
        // 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Anterior
        ImageView imagen_izquierda = (ImageView) findViewById(R.id.left);
        // Both flags are set so the current timer cancels on its next tick instead of finishing.
        // Unlike onFinish, this uses finish(), closing only this activity.
        imagen_izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercip = ejercicio0Name;
                    ttsManager.initQueue(ejercip);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente
        ImageView imagen_derecha = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity12 at once, speaking the upcoming
        // exercise name when voice is enabled.
        imagen_derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicip = ejercicioName;
                    ttsManager.initQueue(ejercicip);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ads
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts the countdown only if onStop interrupted it; otherwise only the GIF resumes and
        // a pause made by the user stays in effect.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume, and
        // timeRemaining keeps its value for the restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and shows the same confirmation dialog as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed. Cerrar and Continuar
     * only dismiss it, so the countdown stays paused until the user taps the continue control on
     * the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaves the routine by opening the level screen, showing the interstitial to users
            // without the monthly flag, then finishing this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar ventana
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                    // Interstitial ANUNCIOS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag keeps the running timer from reaching onFinish and opening
                    // MainActivity12, and this activity is then finished.
                    isCanceled = true;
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

    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the
     * interstitial; it is used both at start-up and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag; both listener callbacks are empty, so
     * loading and closing change nothing here.
     */
    private void setUpBottomBanner() {
        // Banner en la parte de abajo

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

        // The banner follows the activity lifecycle, and the null check skips this when no banner
        // view was found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner along with the activity; the countdown itself is stopped in onStop,
        // not here.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, which happens after finish or
        // finishAffinity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
