/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise's looping GIF,
 * counts down a fixed duration with a progress bar and a seconds label, then moves on to a pause
 * screen. Every button and lifecycle callback shares two flags, isPaused and isCanceled; a running
 * CountDownTimer checks them on each 100 ms tick and cancels itself once either is set, leaving
 * the last unpaused value in timeRemaining. The continue button rebuilds a timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to do the same automatically. Subscription
 * flags in a private preferences file decide whether banner and interstitial ads are loaded or
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    //Other
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the exercise; the running timer sees it on its
     * next tick and cancels itself, so stopping takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left or closed for good; onStop checks it so that a leaving
     * screen is not marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it starts at 0 and is the
     * starting length of every timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop halted a running countdown, so the next onStart restarts it once and
     * clears the mark.
     */
    private boolean resumeOnStart = false;

    //Ejercicios
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it is also the divisor in the progress formula, so it must stay
     * above zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    //Info ejercicio/detail
    private GifImageView gifImageView;

    //AdMob Banner
    private AdView mBottomBanner;

    //AdMob Interstitial
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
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
     * Unknown product IDs read as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String PRODUCT_ID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PRODUCT_ID, false);
    }
    public void saveSubscribeItemValueToPref(String PRODUCT_ID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PRODUCT_ID, value);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Set data to Views
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        // Asset file name, passed both to the local GIF loader below and to the detail screen.
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.barra_m3_5);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView tituloejercicio = (TextView) findViewById(R.id.titulo);
        tituloejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole GIF is read into memory before display; on an IOException the view is left
            // without an image and the screen carries on.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies let the anonymous click listener capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so the onStop that follows does not mark
        // the timer for resume; on return the countdown stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sn = new Intent(MainActivity9.this, DetailActCls.class);
                //InSend
                sn.putExtra("titulo", title);
                sn.putExtra("desc", desc);
                sn.putExtra("gif", gifName);
                sn.putExtra("video", videoId);
                startActivity(sn);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo segun el ejercicio
        String sec = "35";
        // 35 seconds gives an initial countdown of 35000 ms.
        duration = Integer.parseInt(sec);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown before constructing the giant-set info dialog; as with the
        // other pausing controls, only continue restarts the timer.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        //AdMob Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner is loaded without
        // reading them.
        boolean sub_Monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (sub_Monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean sub_Biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (sub_Biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean com_Yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (com_Yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //onStart
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //CountDownContinuar
                long countdown = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers do not both tick and
                    // write timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante solo si no está pausado
                        } else {
                            // A paused timer stops itself here rather than being cancelled by the
                            // pause button, so timeRemaining keeps the value from the previous
                            // tick.
                            cancel(); // Cancela el temporizador actual si está pausado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompt is on by default when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_timeRounds = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_timeRounds);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //onStop
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_timeRounds = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_timeRounds);
                }

                // Only the flag is set; the timer cancels itself on its next tick.
                isPaused = true; // Pausa el temporizador
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the current timer halts and the onStop that runs as
                // this activity finishes does not mark it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_timeRounds = getResources().getString(R.string.pausa);
                    String nomEj = ejercicioName;
                    // The left arrow announces the current exercise's name before opening Pause_9;
                    // the right arrow announces ejercicioNext instead.
                    ttsManager.initQueue(sn_timeRounds + nomEj);
                }
                Intent sn = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(sn);
                // Zero animations make the switch between screens instant, and finish removes this
                // screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_timeRounds = getResources().getString(R.string.pausa);
                    String nomEj = ejercicioNext;
                    ttsManager.initQueue(sn_timeRounds + nomEj);
                }
                // Skipping forward opens the same Pause_10 screen that a finished countdown opens.
                Intent sn = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(sn);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is confirmed through a dialog, and the countdown is paused meanwhile.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // These views must be found before the first timer starts below, because its onTick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side as progress falls.
        progressBar.setRotation(180); //Girar
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // The listeners above reach ttsManager only when clicked, which is after this point.
        ttsManager.init(this);

        //CountDownTimer
        //Set initial timer value
        long countdown = duration * 1000;
        // First run of the countdown at full length with 100 ms ticks; the tick body matches the
        // continue button's timer, so pausing and resuming behave the same way.
        countDownTimer = new CountDownTimer(countdown, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the result is 35000 / 350 = 100 at the start, 17500 / 350 =
                    // 50 halfway and 349 / 350 = 0 near the end; the label shows whole seconds, so
                    // 17500 ms reads as 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante solo si no está pausado
                } else {
                    cancel(); // Cancela el temporizador actual si está pausado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //AdMob Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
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
        // onStart also runs right after onCreate, while resumeOnStart is still false, so the timer
        // started in onCreate is not duplicated.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its logic to rebuild the timer from timeRemaining and speak
            // the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user has already paused or cancelled is left alone, so returning to the app
        // does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not leave the screen directly; the confirmation dialog
        // decides.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor, so callers need only
     * create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it just as the close icon does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine's overview screen before finishing this one.
                    Intent sn = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(sn);
                    //AdMob Interstitial
                    boolean sub_Monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (sub_Monthly) {
                        boolean sub_Biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (sub_Biyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled so that its next tick stops it and onStop does
                    // not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the main
            // continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from the onFinish of both timers: it empties the bar, plays the whistle and speaks
     * the next exercise's name when those settings are on (both default to on), then replaces this
     * screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_timeRounds = getResources().getString(R.string.pausa);
            String nomEj = ejercicioNext;
            ttsManager.initQueue(sn_timeRounds + nomEj);
        }
        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to lifecycle events.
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
        // The banner is resumed, paused and destroyed along with the activity.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //AdMob Interstitial
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
