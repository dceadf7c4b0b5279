/*
 * Runs a 60-second rest countdown that shows a looping animation and the name of an exercise, then
 * whistles, speaks the name and moves on to MainActivity6. One shared pair of flags, isPaused and
 * isCanceled, controls every timer: handlers only set the flags, and the running timer stops
 * itself on its next tick. The remaining time is kept in timeRemaining so the play button can
 * start a fresh timer from that point. Subscription flags in a private preference file decide
 * whether the banner and the exit interstitial appear, and the default preferences hold the
 * whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {


    /**
     * Name of the preference file that holds subscription flags; the whistle and voice switches
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that leaves or interrupts the countdown; a timer checks it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog; unlike isPaused, the play
     * button is the only code that clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not interrupted; the play button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it without a tap from
     * the user.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private int duration;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // Uses commit, so the write happens synchronously and is finished before this method
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string here; ejercicio0Name is what the back arrow speaks
        // and ejercicioName is what the forward arrow and the timer's finish speak.
        ejercicio0Name = getResources().getString(R.string.barra_m3_26);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo = "ImbwIYYQu18";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The animation is read from the app's assets by file name; if opening fails, the
            // exception is swallowed and the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //indicador ejercicio rojo
        ImageView ejercicio = findViewById(R.id.ejer6);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but paints it entirely in the red colour, marking this
        // step in the row of exercise indicators.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen_fondo = findViewById(R.id.image);
        imagen_fondo.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown first; onStop will then find
                // isPaused already true and will not arrange an automatic resume, so the user must
                // press play on return.
                Intent go = new Intent(Pause_6.this, DetailActCls.class);
                go.putExtra("titulo", titu);
                go.putExtra("desc", des);
                go.putExtra("gif", g);
                go.putExtra("video", v);
                startActivity(go);
            }
        });

        ////////////////////////////////////Anuncios//////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; when it is true the banner is
        // hidden, and the nested biyearly and yearly checks only repeat the same hiding.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        ///////////////////////Contador/////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds: 60, giving 60000 ms for the first timer and a divisor of 600 in
        // the progress formula.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_6.this);
            }
        });

        // Ticks every 100 ms. The display shows whole seconds rounded down (59900 ms shows 59),
        // and the bar gets millis / 600 (30000 ms gives 50, 60000 gives 100).
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never touches the timer directly; the first tick after a flag is set
                // calls cancel, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //(int) (millisUntilFinished / (duration * 10)) is the percentage remaining
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                }

            }

            // Reached only when the countdown runs out uninterrupted: whistle and voice each
            // default to on when their preference is absent.
            public void onFinish() {
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto;
                    texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent go = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity6 does not return to the rest screen.
                finishAffinity();
            }

        };
        countDownTimer.start();


        /////////////////////////////////////////Botones//////////////////////////////////////////////
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens and the countdown is paused; dismissing the dialog does
                // not restart it, so play must be pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue plays before the timer restarts, and only if the voice switch is
                // on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto;
                    texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so the new timer's ticks are not cancelled straight
                // away, including after an arrow had set isCanceled.
                isCanceled = false;

                long timeRemaining1 = timeRemaining;
                // Any earlier timer is cancelled so that only one timer updates the shared views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, while the progress divisor
                // still uses the full duration, so the bar resumes from where it stopped (for
                // example 24000 ms gives 40).
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: whistle, spoken name, then
                    // MainActivity6 with the task below it closed.
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String texto;
                            texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent go = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(go);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the animation; the timer stops itself on its
                // next tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto;
                    texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the still-running timer cancel itself, so its finish
                // cannot start MainActivity6 after the move to MainActivity5.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto;
                    texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent go = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one
                // stay in the task.
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the back arrow, the flags stop the timer so that only one MainActivity6
                // is started, by this handler.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto;
                    texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent go = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(go);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ///////////////////////////Interstitial//////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The returned value is discarded, so this call has no effect on loading.
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request new interstitial ad
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the animation on every return. If onStop had interrupted a running countdown, the
     * play button is clicked programmatically, which also plays its voice cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so a later onStart without a new onStop does
            // not resume a second time.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user had
        // already paused or cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than through the flag, so it stops at
            // once when the screen is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device; the ad unit is the one set on
        // mInterstitialAd in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only when the monthly subscription flag is false; both listener callbacks are empty,
     * so loading results change nothing else on screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate, so these lifecycle forwards reach the banner
        // view whether or not an ad was requested.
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

    /////////////////////////////////Dialog Cerrar Rutina///////////////////////////////////////////
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog without leaving, and the
            // countdown stays paused.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Goes back to the routine screen before the interstitial is shown, so the ad,
                    // when shown, appears as this activity finishes.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(i);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks only read the other flags and do not change this.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Cancelling stops any timer that is still running, so it cannot start the
                    // next exercise after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the countdown stays paused until play is pressed.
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
