/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's name and
 * looping GIF. When the countdown finishes it can whistle and speak the exercise name, then opens
 * MainActivity4. A Handler-free pause model links the buttons: pause-type actions only set
 * isPaused, the next onTick cancels the timer, and the resume button builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to resume only a countdown that was running
 * when the screen was hidden. Subscription flags in the "MyPrfDB" store decide whether the banner
 * and the interstitial on exit are shown, while voice and whistle switches come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Subscription flags live in this named store, separate from the default preferences that hold
     * the "pito" and "voz" switches read later.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only readable by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //---------------------------------------------------------------------------------------
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        // A key that was never saved reads as false, so a user counts as subscribed only after a
        // true value has been stored under that id.
        return getPreferenceObject().getBoolean(KEY_NAME, false);
    }
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        // commit() writes to disk synchronously, so the value is persisted before this call
        // returns.
        getPreferenceEditObject().putBoolean(KEY_NAME, value).commit();
    }
    //---------------------------------------------------------------------------------------

    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen, so the old timer stops ticking even if isPaused is
     * later cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used to scale the remaining milliseconds onto the progress
     * bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is spoken when moving back to MainActivity3, and ejercicioName is spoken when
     * moving on to MainActivity4.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered through addTestDevice in every banner and interstitial request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the rotation-driven recreation that would run onCreate again and
        // restart a fresh 60-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.barra_m1_4));
        ejercicioName = (getResources().getString(R.string.barra_m1_7));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m1_7));
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        TextView ejercicioNameText = findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);
        // Final copies let the anonymous click listener below put these values into the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imagenEjer = findViewById(R.id.ejer4);
        imagenEjer.setImageResource(R.drawable.ic_ejercicios);
        imagenEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenTrain = findViewById(R.id.image);
        imagenTrain.setImageResource(R.drawable.clases_b_09);
        LinearLayout linearButton = findViewById(R.id.info);
        linearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here means onStop will not set resumeOnStart, so after returning from
                // the detail screen the user must press resume to restart the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise data travels under the extra keys "titulo", "desc", "gif" and
                // "video".
                Intent intent =  new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag, since each inner branch sets the
        // same GONE state; without that flag an ad is requested instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" switches read from these preferences both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        String defSec = "60";
        // Parsing the fixed "60" gives a 60-second rest, which becomes 60000 ms once multiplied by
        // 1000L as a long.
        duration = Integer.parseInt(defSec);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is initialised here before any initQueue call made by the timer or the
        // buttons.
        ttsManager.init(this);
        final long sec = duration * 1000L;

        ImageView botoninfo = findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is all that is needed to show it, and isPaused
                // stops the countdown until resume is pressed.
                new DialogInfoClase9Entreno5(Pause_4.this);
            }
        });

        // The timer is given the full length in ms and a 100 ms tick interval, and it starts
        // immediately when the screen is created.
        countDownTimer = new CountDownTimer(sec, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Código que se ejecutará cada 100 ms
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The result falls between 0 and 100; for example, 30000 ms left with a
                    // 60-second duration gives 30000 / 600 = 50. The seconds label truncates, so
                    // 59950 ms is shown as 59.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el temporizador si está pausado
                }
            }

            @Override
            public void onFinish() {
                // Código que se ejecutará cuando el temporizador haya terminado

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // The spoken name tells the user which exercise starts on the screen opened next.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent =  new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the task with the
                // same affinity, so MainActivity4 is left on top with no rest screen behind it.
                finishAffinity();
            }
        }.start();

        ImageView cerrarTrainning = findViewById(R.id.buttonClose);
        cerrarTrainning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back presses and this close button both pause the countdown and ask for
                // confirmation in the same dialog.
                final DialogCerrarRutina dialogForm = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown as well, and after returning the user has to press
                // resume.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming always starts from the last recorded tick value, so a rest paused with
                // 42000 ms left restarts with 42000 ms.
                final long sec = timeRemaining;

                // Cancelling the old timer first prevents two timers from both updating the views
                // and firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer repeats the original tick and finish behaviour, only with
                // the shorter remaining time.
                countDownTimer = new CountDownTimer(sec, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Código que se ejecutará cada 100 ms
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full duration, so the bar continues from
                            // where it stopped instead of refilling.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador si está pausado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Código que se ejecutará cuando el temporizador haya terminado
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent =  new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next 100 ms tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the abandoned timer cancels itself, and finish() then
                // leaves this screen to MainActivity3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent =  new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same screen the finished countdown would, but uses
                // finish() and so leaves older activities on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent =  new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-------------------------------AnuncioInstersicial---------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial uses the application context and is loaded now so that it can be shown
        // on exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, keeping one loaded for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //--------------------------------------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF
        gifImageView.startAnimation();
        // Clearing the flag before the simulated click makes the resume run once for each stop
        // that interrupted the countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one paused by the user
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced entirely: the screen stays open, the countdown
        // pauses and the confirmation dialog appears.
        final DialogCerrarRutina dialogForm = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor; the close and continue buttons
         * only dismiss it, so the countdown stays paused until resume is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class screen is started first, and the interstitial is shown only when
                    // the monthly flag is not stored as true.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so its onFinish does not open MainActivity4 over the
                    // class screen just started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //----------------------------------------------------------------------------------------------
    private void requestNewInterstitial() {
        // Each call builds a fresh request; the listener above calls this again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and its callbacks are left empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has finished looking at clicked ad
            }
        });
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The banner reference comes from findViewById, so the check also covers a layout without
        // that view; the AdView is resumed together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner's ad activity is paused while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Destroying the AdView releases its resources once the activity itself is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //----------------------------------------------------------------------------------------------
}
