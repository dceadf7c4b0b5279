/*
 * Runs one timed exercise of a workout routine: it shows the exercise name, an animated GIF loaded
 * from assets, a countdown with a progress bar and optional spoken and whistle cues. A single
 * CountDownTimer drives the screen. Pausing, cancelling and leaving only set the shared flags
 * isPaused and isCanceled, and the timer's next tick cancels itself when it sees them. Resuming
 * builds a new timer from timeRemaining. When the countdown ends, or the user steps back or
 * forward, the activity opens P11 or P12 and finishes itself. Ads are shown only when the monthly
 * subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait activity for the exercise; the only state shared across its listeners, timers and
 * lifecycle callbacks is held in the fields below.
 */
public class M11 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 40 in onCreate; both the start time and the progress
     * scale are derived from it.
     */
    private int duration;
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences used for the voice and whistle settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    /**
     * True once the user pauses or any dialog or other screen covers the exercise; a running timer
     * cancels itself on its next tick after this becomes true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so no running timer keeps updating the views or
     * navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that the timer was running when the activity stopped, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences  getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor  getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored subscription is treated as non-premium
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes both the animation and the countdown; the user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(M11.this);
            }
        });

        //WOD
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Exercise data for this screen: ejercicioGif names an asset file, and ejercicioNext is
        // the name spoken when moving on to the next screen.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        //Imagen
        ImageView Imagen = findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_06);

        //Titulo
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; on IOException
        // the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Local copies that the info listener captures when it is created, so the detail screen
        // receives the values as they were set at this point.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //ImageMaterial
        ImageView ImageEquipo1 = findViewById(R.id.ejer11);
        ImageEquipo1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise data to the detail screen under the keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The voz and pito settings are read from the default preferences and default to true when
        // they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40") ;

        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again. When the monthly flag is false, the banner is loaded whatever the other flags
        // hold.
        boolean isPremiumMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isPremiumMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean isPremiumBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isPremiumBiyearly){
                mBottomBanner.setVisibility(View.GONE);
                boolean isPremiumYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isPremiumYearly){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el contador
                long timeToStart = timeRemaining;

                // Cancels any earlier timer first so that two timers never tick against the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToStart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress scales the remaining time against duration*10. With
                            // duration 40, 40000 ms gives 40000/400 = 100, 20000 ms gives 50, and
                            // the last tick before the end gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick, so pausing takes effect within about 100 ms and timeRemaining
                            // keeps its value from before the pause.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The voice cue is queued only when voz is enabled; ttsManager has already been
                // created in onCreate by the time any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The countdown itself is stopped by the next tick, which sees this flag.
                isPaused = true;
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating so the old timer cancels at its next tick
                // instead of running on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Next = ejercicioName;
                    ttsManager.initQueue(pausa + Next);
                }
                // Starts the previous screen with no transition animation and finishes this one,
                // so back navigation does not return here.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Next = ejercicioNext;
                    ttsManager.initQueue(pausa + Next);
                }
                // Moves on to the same next screen that the end of the countdown opens.
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing shows a confirmation dialog and freezes the exercise while it is open.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser; the countdown
                // stays paused until the user resumes it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Inicializar la ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains from the opposite end as the time falls.
        progressBar.setRotation(180f);

        // Definir el tiempo inicial de cuenta atrás
        long timeToStart = duration * 1000;
        // The first countdown runs for duration*1000, that is 40000 ms, and ticks every 100 ms.
        textView = findViewById(R.id.timer);



        // Voice output is set up before the first timer starts, because later ticks and clicks
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(timeToStart, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer, so the display, progress and
                // timeRemaining behave the same after a resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // Anuncio interstticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The close listener loads a new ad, so a later
        // show() has fresh content.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean adLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial as soon as the screen opens.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so only the animation
        // restarts then.
        gifImageView.startAnimation();
        // Clicking the continue view programmatically reuses its resume logic, including the voice
        // cue and the rebuilt timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is stopped only if it was actually running, so a countdown the user paused
        // before leaving stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not call super; it opens the close dialog and pauses the exercise instead of
     * leaving.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Ends the exercise: it zeroes the bar, plays the whistle and voice cues if they are enabled,
     * then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        // Set progress to 0
        progressBar.setProgress(0);

        //BEEP
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is played with the application context so it does not depend on this
            // activity, which finishes right after.
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String Next = ejercicioNext;
            ttsManager.initQueue(pausa + Next);
        }

        // Navigate to P12.class
        Intent intent = new Intent(M11.this, P12.class);
        // Finishing here means a tick cannot fire onCountdownFinish twice for the same screen.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the banner only for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Every banner and interstitial request is built with DEVICE_ID registered as a test
        // device.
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
    /**
     * The banner view is paused and resumed with the activity, and the null checks guard the
     * lifecycle methods in case they run before the view is assigned.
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
     * Each call builds a new request, so this also serves as the reload after an interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine; creating an instance builds and shows the
     * dialog at once, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, and the exercise stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities and then opens the routine overview, so the
                    // user cannot go back into the exercise screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    //anuncio segun version
                    boolean isPremiumMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change the outcome.
                    if(isPremiumMonthly){
                        boolean isPremiumBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isPremiumBiyearly){
                            boolean isPremiumYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise cancelled, so a timer that is still scheduled cancels
                    // itself on its next tick.
                    isCanceled = true;
                }
            });
            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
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
