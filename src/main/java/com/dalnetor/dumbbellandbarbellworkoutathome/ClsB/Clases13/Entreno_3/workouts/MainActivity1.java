/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, image and an animated
 * GIF from assets, and counts down 35 seconds with a progress bar and a seconds label. A
 * CountDownTimer drives the countdown and its ticks write timeRemaining. The isPaused and
 * isCanceled flags are set by the controls and by onStop, and they make the next tick cancel the
 * timer; the continue button then builds a fresh timer from timeRemaining. When the countdown
 * ends, onCountdownFinish can whistle and speak the next exercise, then opens Pause_2 and
 * finishes, while subscription flags in a private preference file decide whether the bottom banner
 * loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 35 in onCreate; it is also the base of the divisor used
     * to turn remaining milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that covers or leaves the countdown; a running timer checks it on every
     * tick and cancels itself, which is how a pause takes effect.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned (left button, skip, exit from the dialog); unlike isPaused
     * it also keeps onStop from arranging an automatic resume. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it once; a
     * countdown the user paused leaves it false.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //Invoca Gif
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the voz and pito sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; going through the application context means every caller reads
        // the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String fitem) {
        // A missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(fitem, false);
    }
    public void saveSubscribeItemValueToPref(String fItem, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(fItem, value).commit();
    }
    //Id del dispositivo para publicidad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        //-------------------DATOS-----------------------//
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name read below; the detail screen receives the same name as its gif extra.
        ejercicioGif = "man_m3_1.gif";
        // Passed unchanged to DetailActCls as the video extra.
        ejercicioVideo = "HApp2x3oACg";
        //-------------------PRÓX----------------------//
        ejercicioNext = getResources().getString(R.string.man_m3_7);
        //-------------------IMAGEN--------------------//
        ImageView clasesImage = findViewById(R.id.image);
        clasesImage.setImageResource(R.drawable.clases_b_03);
        //-------------------EJERCICIO-----------------//
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        //-----------------Gif------------------//
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; an IOException
        // leaves the view empty while the rest of the screen keeps working.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (final IOException e) {
            // The GIF is optional; ignore a missing asset
        }
        /////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////
        ////------------------- Detalle Ejercicio-----------------//
        ////////////////////////////////////////////////////////////////////
        final String title = ejercicioName;
        // Final copies captured by the info listener and sent as the titulo, desc, gif and video
        // extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tapImage = findViewById(R.id.ejer1);
        tapImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isPaused makes the countdown cancel at its next tick while the detail
                // screen is open; because it is paused, onStop does not mark it for resume, so
                // coming back restarts only the GIF and the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- SONIDOS -----------------//
        ////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);
        //Set timer
        duration = Integer.parseInt("35");
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- BOTONES -----------------//
        ////////////////////////////////////////////////////////////////////
        //Boton Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect of showing itself; the countdown
                // pauses the same way as for the detail screen.
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- PUBLICIDAD Y COMPRAS -----------------//
        ////////////////////////////////////////////////////////////////////
        //BottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Compras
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
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- TEMPORIZADORES -----------------//
        ////////////////////////////////////////////////////////////////////
        //Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from timeRemaining. Example: paused with 20400 ms left, the new timer
                // runs from 20400, so the label resumes at 20 and the bar at 20400 / 350 = 58.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // 100 ms
                // An older timer is cancelled first so two timers never tick into the same views,
                // since the flags were just cleared and an old one would keep running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate; the two copies must be
                        // kept in step.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //calculate the progress from the time remaining
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick means a pause takes effect within
                            // one 100 ms interval, and timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // The timer itself stops at its next tick once this flag is seen.
                isPaused = true;
            }
        });
        //Left
        ImageView buttonClose1 = findViewById(R.id.left);
        buttonClose1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(MainActivity1.this);
                // Also sets isCanceled, so leaving the app and returning will not resume on its
                // own; the continue button clears it.
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //Próximo
        ImageView buttonSkip = findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the rest screen early with the same spoken prompt as a natural finish,
                // but without the whistle and without finish(), so this activity remains on the
                // back stack.
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String ejercicioProximo = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioProximo);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        });
        //Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(MainActivity1.this);
                // Unlike the left button this leaves isCanceled false, so only isPaused holds the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the receiving app; the countdown was paused just
                // before.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- TEMPORIZADORES BARS -----------------//
        ////////////////////////////////////////////////////////////////////
        //Set progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        //Set TextView
        textView = findViewById(R.id.timer);
        //Create a new TTSManager
        ttsManager = new TTSManager();
        // Created before the first timer starts and before any click can run, since continue,
        // pause, skip and the finish routine all call initQueue on it.
        ttsManager.init(MainActivity1.this);
        //Time
        long millisInFuture = duration * 1000;
        long countDownInterval = 100; // 100 ms
        // First countdown: duration * 1000 = 35000 ms with a tick every 100 ms. It starts only
        // after progressBar and textView are assigned, because onTick writes to both.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //calculate the progress from the time remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is millis / (duration * 10), that is millis / 350 for 35 s: 35000
                    // ms gives 100, 17500 gives 50, anything under 350 gives 0.
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a restart continues from the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both timers hand off to the same finish routine.
                onCountdownFinish();
            }
        }.start();
        ////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////
        ////------------------- PUBLICIDAD Y COMPRAS -----------------//
        ////////////////////////////////////////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //To load the ad and listen for when the interstitial ad is dismissed, use the setAdListener() method, like this
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new request so one can be ready for the next
                // exit through the close dialog.
                requestNewInterstitial();
            }
        });
        // First load; the ad is shown only from the dialog's exit button.
        requestNewInterstitial();
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the GIF whenever the screen becomes visible again. A countdown paused by onStop
        // resumes too; one the user paused waits for the continue button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so flags, timer and voice prompt behave
            // exactly as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; a paused or cancelled one is
        // left alone so onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here; timeRemaining keeps the value from the last running tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Al presionar el Botón Atrás
    @Override
    public void onBackPressed() {
        // Back opens the same close dialog instead of leaving; the countdown stays paused until
        // continue is pressed.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    ////////////////////////////////////////////////////////////////////
    //function to handle the countdown finish event
    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle plays unless the pito preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String ejercicioProximo = ejercicioNext;
            // Spoken text is the pausa string followed directly by the next exercise name.
            ttsManager.initQueue(pausa + ejercicioProximo);
        }
        //Intent
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        // finish() removes this screen so going back from the rest screen does not return to a
        // finished countdown.
        finish();
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    //Bottom Banner
    private void setUpBottomBanner() {
        // Both ad requests mark DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty.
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
        // The guard skips the banner lifecycle call when no banner view was found; onPause and
        // onDestroy use the same check.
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

    //Interstitial
    private void requestNewInterstitial() {
        // Builds a fresh request each time; called from onCreate and after every closed
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ////------------------- Cuadro Dialogo CerrarRutina -----------------//
    ////////////////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, so each new DialogCerrarRutina(...) shows one
         * dialog and callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase13ActivityEntreno3, then shows the interstitial when the
                    // monthly flag is false; with it true the nested reads change nothing.
                    startActivity(new Intent(MainActivity1.this.getApplicationContext(), Clase13ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish() so onStop does not arrange a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
