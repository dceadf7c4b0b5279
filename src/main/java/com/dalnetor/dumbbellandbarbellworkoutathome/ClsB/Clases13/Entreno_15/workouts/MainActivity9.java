/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF read
 * from assets, and a 35-second countdown with a progress bar and a seconds readout, plus optional
 * spoken cues and a whistle. Pausing works through the shared flags isPaused and isCanceled: each
 * 100 ms tick cancels its timer once either flag is set, and timeRemaining keeps the last tick's
 * value so continuar can start a fresh timer from there. onStop pauses a running countdown and
 * sets resumeOnStart, so onStart can resume it. When the countdown ends, or the user steps left or
 * right, the screen opens Pause_10 or Pause_9 and finishes, and stored subscription flags decide
 * whether the ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class  MainActivity9 extends AppCompatActivity {

    //CONF DISENO DEVICES
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private file PREF_FILE (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // [E] CONF DISENO DEVICES

    //CONF DISENO ADS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // [E] CONF DISENO ADS
    
    String ejercicioName , ejercicioDesc , ejercicioGif , ejercicioVideo ,ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both on
     * unless stored as false.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or covers the screen; the next timer tick sees it and
     * cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that paused a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        ejercicioNext = getResources().getString(R.string.barra_m7_17);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Fallo
        }
        
        // Final copies captured by the info listener and sent as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the countdown at its next tick
                // while the detail screen is open; it resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 here, millisInFuture becomes 35 * 1000 = 35000 ms.
        String time = "35";
        this.duration = Integer.parseInt(time);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 mAlert = new DialogInfoClase9Entreno8(MainActivity9.this);
            }
        });

        //CONF DISENO ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored as true; otherwise
        // setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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
        // [E] CONF DISENO ADS

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags first, so the new timer's own ticks are not cancelled on
                // arrival.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                // Cancels any existing timer, so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el temporizador se ha pausado o cancelado, detenemos la ejecución
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }
                        // Actualizamos el texto
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto a 0 to 100 scale, e.g. 35000 / (35 * 10) = 100
                        // at the start and 17500 / 350 = 50 halfway.
                        final int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardamos el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The ttsManager is assigned later in onCreate, but click handlers only run after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    final String wieter = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wieter);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and flag change here; the timer stops itself on its next tick
                // because isPaused is true.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String Repes = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Repes);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick and keeps onStop from
                // setting resumeOnStart as the screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String Repes = MainActivity9.this.getResources().getString(R.string.pausa);
                    String leftt = ejercicioName;
                    // Announces the pause phrase followed by the current exercise name before
                    // moving to Pause_9.
                    ttsManager.initQueue(Repes + leftt);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same shutdown as the left button, but the cue names ejercicioNext and the target
                // is Pause_10.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String Repes = MainActivity9.this.getResources().getString(R.string.pausa);
                    String rightt = ejercicioNext;
                    ttsManager.initQueue(Repes + rightt);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor; the timer stays paused
                // until the user presses continuar, even if the dialog is dismissed.
                DialogCerrarRutina mAlert = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the workout while the system share chooser is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // falls toward 0.
        this.progressBar.setRotation(180f);
        this.textView = ((TextView) findViewById(R.id.timer));

        // Created before any timer tick or finish can ask it to speak.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // Initial countdown in milliseconds, ticking every 100 ms.
        final long millisInFuture = this.duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si el temporizador se ha pausado o cancelado, detenemos la ejecución
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }
                // Actualizamos el texto
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                final int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guardamos el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //CONF ADS
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each close, so a later exit has one ready to show.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //[E] CONF ADS
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays stopped while isPaused is true, until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resume restarts the timer from timeRemaining
            // and repeats its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; a user pause or a departure
        // is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Holds no state of its own; its constructor builds the exit confirmation dialog, wires its
     * buttons and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon does, leaving
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen before finishing this one, so the user lands there
                    // rather than on whatever lies underneath.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                    // Subscribers see no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so the pending tick cancels the timer and onStop
                    // does not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina mAlert = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may leave a small nonzero value, so the bar is emptied explicitly.
        this.progressBar.setProgress(0);

        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        // Announces the pause phrase followed by the next exercise name, which Pause_10 leads
        // into.
        if (sharedPref.getBoolean("voz", true)) {
            final String Repes = MainActivity9.this.getResources().getString(R.string.pausa);
            String leftt = ejercicioNext;
            ttsManager.initQueue(Repes + leftt);
        }

        // Normal completion always leads to Pause_10, the same target as the right button.
        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users whose monthly flag is false.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null check covers a layout where findViewById found no banner; otherwise the ad view
        // follows the activity's resume.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }
    // [E] CONF DISENO ADS

    // CONF REQUEST NEW INTERSTITIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
