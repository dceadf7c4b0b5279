/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from the assets, counts down 35 seconds on a text view and a progress bar, and
 * at zero plays an optional whistle, speaks the next step and moves to the Pause_10 screen. The
 * countdown runs on CountDownTimer instances that share the isPaused, isCanceled and timeRemaining
 * fields: setting a flag makes the next tick cancel the running timer, and the continue button
 * starts a fresh timer from the last remaining time. onStop and onStart use resumeOnStart to halt
 * the count while the screen is hidden and restart it afterwards. Other buttons lead to the
 * previous and next pause screens, an info screen, a share chooser and an exit dialog, and the
 * banner and interstitial ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate; the first four go to the detail screen, and ejercicioNext is
     * spoken before moving on to the next pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until the end of onCreate; the click handlers that speak through it can only run
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private int duration;      // duration of the countdown in seconds
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by every tick; if either is true, that tick cancels its own
     * timer, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a live tick; it starts at 0, and the continue
     * button uses it as the new timer length.
     */
    private long timeRemaining = 0;   // tiempo restante para la cuenta atrás
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the count was running, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences file that holds the subscription flags; it is opened with mode 0,
     * which is private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0)
                .edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Shown from the exit dialog and loaded again after each time it is closed.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Valores

        ejercicioName = this.getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = this.getResources().getString(R.string.barra_m1_4);

        ImageView img = findViewById(R.id.image);
        int id = R.drawable.clases_b_01;
        img.setImageResource(id);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

//CARGAR GIFS

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback; an IOException is caught silently, so
        // the rest of the screen still works without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies snapshot the exercise data for the anonymous info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView pesa = findViewById(R.id.ejer9);
        pesa.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing lets the running timer cancel itself on its next tick, keeping
                // timeRemaining for the continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });



        // The default preferences hold the "voz" and "pito" switches, and each one is treated as
        // on when it is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo del temporizador
        duration = Integer.parseInt("35");

        // Info Ejercicio
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the info dialog with this activity as its context, leaving the count
                // paused until continue is pressed.
                new DialogInfoWeider(MainActivity9.this);

            }
        });


        //ADMOB


        // add bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome: when it is true the banner is hidden (the
        // nested checks hide it again), otherwise the banner is loaded.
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



        //CONTINUAR

        ImageView c = findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled first so that only one timer ever updates the view.
                // The new one ticks every 100 ms from the saved remaining time, so pausing at
                // 20400 ms resumes at about 20 seconds.
                long temporaryDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temporaryDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 35 * 10 = 350, so 35000 ms gives 350000 / 3500 = 100
                            // at the start, 17500 ms gives 50, and the value falls to 0 at the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume phrase is spoken when voice is on or was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(x);
                }

            }
        });

        //PAUSA

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(x);
                }
                isPaused = true;
            }
        });

        //ANTERIOR

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any live timer on its next tick. The activity is then replaced
                // by Pause_9 with no transition animation and finished, so Back does not return to
                // this exercise.
                isPaused = true;
                isCanceled = true;// pausar el contador
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.pausa);
                    String y = ejercicioName;
                    ttsManager.initQueue(x + y);
                }
                Intent pantalla = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(pantalla);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous button, except that it speaks the next step and goes to
                // Pause_10, the screen also reached when the countdown ends.
                isPaused = true;
                isCanceled = true;// pausar el contador
                if (sharedPref.getBoolean("voz", true)) {
                    String x = getResources().getString(R.string.pausa);
                    String y = ejercicioNext;
                    ttsManager.initQueue(x + y);
                }
                Intent pantalla = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(pantalla);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CRUZ

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so creating the object is
                // enough.
                DialogCerrarRutina cuadrodialogo = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Share app

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends a plain-text share through the system chooser while the count stays
                // paused.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so it drains toward the opposite side as the remaining
        // time drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        //Línea de contador

        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) { // Solo actualizar la cuenta atrás si no está pausada y no se ha cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saving each tick's value is what lets a pause followed by continue pick up
                    // from the same point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


//ADS TIME

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // Loading again after each close keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch and again every time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click resumes through the same path as the continue button, building a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was running is marked for resuming, so a count the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirms leaving the routine through three buttons: the close icon and continue only dismiss
     * the dialog, while exit leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog leaves isPaused true, so the count stays stopped until
            // continue is pressed.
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
                public void onClick(View v) {
                    // Exit opens the routine's overview screen and shows the interstitial only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }
                    // Stops any timer still running so that it cannot reach onCountdownFinish and
                    // open a pause screen after the activity has finished.
                    isCanceled = true; // cancelar el contador de cuenta regresiva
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

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the count instead of closing the screen at once.
        DialogCerrarRutina cuadrodialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is running.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays when "pito" is true or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String x = getResources().getString(R.string.pausa);
            String y = ejercicioNext;
            ttsManager.initQueue(x + y);
        }
        // Always leads to Pause_10, the same destination as the next button.
        Intent nextPage = new Intent(this, Pause_10.class);
        startActivity(nextPage);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

        });
    }




    /** Resume the AdView. */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate; the null check skips the call if no view was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Pause the AdView. */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the banner so that it matches the activity's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL ADS

    private void requestNewInterstitial() {
        // Every interstitial request includes the same test device ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Assigned in onCreate, then either hidden or loaded depending on the monthly flag.
     */
    private AdView mBottomBanner;


}
