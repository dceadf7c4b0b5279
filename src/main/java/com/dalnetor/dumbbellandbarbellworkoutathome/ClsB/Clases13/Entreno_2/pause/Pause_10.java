/*
 * Runs a 90-second pause screen before the next exercise: it shows that exercise's name and GIF,
 * counts down with a label and a progress bar, then opens MainActivity10. The timer is controlled
 * by the isPaused and isCanceled flags. When a handler sets either flag, the next tick cancels the
 * timer, and the continue control starts a new one from timeRemaining. onStop pauses a running
 * countdown and onStart resumes it through that same control. Ads load only when no subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * This preference file holds the subscription flags. The "pito" and "voz" sound settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc , ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * isPaused stops the countdown at its next tick and is cleared only by the continue handler.
     * isCanceled is set when leaving the screen, so a timer that is still scheduled cancels itself
     * instead of touching views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * This holds the last millisUntilFinished seen by an active tick; the timer built on continue
     * starts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubsKey) {
        return getPreferenceObject().getBoolean(SubsKey, false);
    }

    public void saveSubscribeItemValueToPref(String SubsKey, boolean value) {
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(SubsKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is the previous exercise and is spoken when going back. The other values
        // describe the upcoming exercise and are passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";

        TextView nombreEjer = (TextView) findViewById(R.id.titulo);
        nombreEjer.setText((ejercicioName));

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored and leaves the view without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer10.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //----------------------------------------
        final String titu = ejercicioName;
        // These final copies are what the anonymous click listener below captures.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Información ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart is not set.
                // After returning from the detail screen, the countdown stays paused until the
                // user presses continue.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin ninguna suscripción se muestra el banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != true
                && getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != true
                && getSubscribeItemValueFromPref(SubsActivity.yearlyId) != true) {
            // This branch is reached only when none of the three subscription flags is true; any
            // one of them hides the banner instead.
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
        }

        //----------------------------------------
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 90 seconds, so the first timer runs for 90 * 1000 = 90000 ms.
        duration = Integer.parseInt("90");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The manager is set up once here, and every spoken cue on this screen goes through it.
        ttsManager.init(Pause_10.this);

        long timer = duration * 1000;

        // Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the variable is not used again.
                // The timer stops at its next tick because isPaused is set.
                DialogInfoGiantSet dialogGiantset  = new DialogInfoGiantSet(Pause_10.this);
            }
        });

        // The timer ticks every 100 ms. The label shows whole seconds, truncated, so 89950 ms
        // shows as 89. Progress is millis / (duration * 10): with duration 90, 90000 ms gives 100
        // and 45000 ms gives 50.
        countDownTimer = new CountDownTimer(timer,100) {
            public void onTick(long millisUntilFinished) {

                if ( !isPaused && !isCanceled ) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly: this tick sees a flag and cancels
                    // it, so timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both settings default to true when never stored, so the whistle and the spoken
                // exercise name play unless they were turned off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, unlike the finish() used by the arrow controls.
                finishAffinity();
            }
        }.start();

        // boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina  = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                // Opening the exit dialog pauses the countdown, and closing the dialog without
                // leaving keeps it paused.
                isPaused = true;
            }
        });
        //-----------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //-----------------------------------
        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, so its first tick is not
                // cancelled.
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last value seen on a tick. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    // Cancelling the old timer means pressing continue while it is already running
                    // restarts from timeRemaining instead of running two timers at once.
                    countDownTimer.cancel();
                }
                // This timer uses the same tick and finish logic as the first one. Progress still
                // divides by the full 90 s, so the bar carries on from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {

                        if ( !isPaused && !isCanceled ) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //-----------------------------------
        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // This only sets the flag; the active timer cancels itself on its next tick, about
                // 100 ms later at most.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //---------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // The timer is never cancelled directly here, so isCanceled makes any pending tick
                // cancel it after this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen. finish() closes only this screen.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens the next exercise at once.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //----------------------------------------------------------
        //  Anuncio Intersticial //
        //----------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial closes, another one is requested so an ad can be loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next ad once this one is closed.
                requestNewInterstitial();
            }
        });

        //----------------------------------------------------------

        requestNewInterstitial();

    }
    //----------------------------------------------------------
    // START: arranca la animación del gif //
    //----------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which builds a new timer from timeRemaining
            // and speaks the resume cue when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for a tick, so no tick runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //----------------------------------------------------------
    // CUADRO DE DIALOGO al volver atrás //
    //----------------------------------------------------------
    @Override
    public void onBackPressed() {

        // Back does not call super, so it never closes the screen by itself; it opens the exit
        // dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina  = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //----------------------------------------------------------
    // CUADRO DE DIALOGO //
    //----------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //creating the dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //-----------------------------------------------------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the routine screen, shows the interstitial only to users with
                    // no subscription flag, then finishes this screen. isCanceled makes any
                    // pending tick stop the timer.
                    Intent intent0 = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(intent0);

                    // Sin ninguna suscripción se muestra el intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) != true
                            && getSubscribeItemValueFromPref(SubsActivity.biyearlyId) != true
                            && getSubscribeItemValueFromPref(SubsActivity.yearlyId) != true) {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //-----------------------------------------------------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog. isPaused stays true, so the countdown
                    // restarts only from the continue control on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
    //----------------------------------------------------------
    // Solicitud de anuncio Intersticial //
    //----------------------------------------------------------
    private void requestNewInterstitial() {
        // Every request, for both banner and interstitial, adds DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

            }

        });

    }

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

} // public class Pause_10 extends AppCompatActivity {
