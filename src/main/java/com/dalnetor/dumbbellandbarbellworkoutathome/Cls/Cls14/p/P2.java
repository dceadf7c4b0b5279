/*
 * Runs one timed step of a workout routine: a ten-second countdown shown beside an exercise
 * animation, after which it whistles or speaks and moves on to the next screen. onCreate sets
 * everything up. It loads the GIF from assets, starts a CountDownTimer whose ticks update the
 * seconds text and the progress bar, and attaches handlers for pause, resume, previous, next,
 * info, share and close. The click handlers do not stop the timer themselves: they set isPaused or
 * isCanceled, and the next tick cancels the timer, while timeRemaining keeps the last ticked value
 * so resume can build a fresh timer from it. onStop and onStart use resumeOnStart to suspend a
 * running countdown while the screen is hidden and restart it through the resume button, and ads
 * appear only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.Cl14Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.DialogInfoClases14NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Shows the whole seconds left; it is rewritten on every normal tick.
     */
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula also divides by it, so both timers scale
     * the bar against the full length.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back handlers and by onStop, and read by each tick,
     * which then cancels its own timer; only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for the previous or next step or when exiting the routine, so a timer still
     * running cancels itself on its next tick and never reaches onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran normally; the resume button starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Always holds the newest timer, so resume and onStop cancel the one that is actually running.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a countdown that was still running; onStart consumes it and
     * resets it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12,ejer13,ejer14,ejer15;

    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc;

    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    /**
     * Preferences file that holds the subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never stored, so a user with no saved flags is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the write completes.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Both names hold the same string here; the previous button speaks ejercicio0Name, while
        // the timer end and the next button speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc =getResources().getString(R.string.Desc_z78);
        // Asset file name read below; an IOException while opening or reading it is caught,
        // leaving the view without an animation.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // The layout is shared, and these seven views are hidden on this screen.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as a byte array before it is handed to the view.
        try {

            // Obtener en bytes el gif
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            // Setear los bytes.
            gifImageView.setBytes(imageBytes);

            // Iniciar la animación
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with the red resource while keeping its transparency.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_14);

        // Final copies are made so that the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen after pausing. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false and the countdown waits for the resume button on return.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P2.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and the animation before building the info dialog.
                DialogInfoClases14NoEquip alert = new DialogInfoClases14NoEquip(P2.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; it is loaded only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {

            setUpBottomBanner();
        }

        TextView textoSonido = findViewById(R.id.textPausa);
        textoSonido.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, which becomes 10 * 1000 = 10000 ms below.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotar para que gire en sentido antihorario.

        textView = findViewById(R.id.timer);

        // Initialized before any handler or onFinish queues speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about one tick of being requested.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how every pause, cancel or exit actually stops
                // the countdown; timeRemaining is left at the previous tick's value.
                if (isPaused || isCanceled) {
                    //si el usuario ha pausado o cancelado, cancela el temporizador actual
                    cancel();
                } else {
                    //actualiza la gui con el remaintime
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 4370 ms gives 43
                    // and values under 100 ms give 0; the text shows 4370 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // se usa para hacer la cuenta regresiva
                    progressBar.setProgress(progress);

                    // guardar el tiempo restante de tal manera que pueda reanudar la cuenta regresiva
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick saw isPaused or isCanceled, meaning the full countdown elapsed.
            // The "pito" and "voz" preferences default to true when unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);


                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task that
                // share its affinity, so back does not return into the finished routine.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the back button and offers to leave the routine.
                DialogCerrarRutina alert = new DialogCerrarRutina(P2.this);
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
                // Shares a plain-text link through the system chooser after pausing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String textToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,textToShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resume: speaks the resume phrase if voice is enabled, restarts the animation, clears
        // both flags and builds a new timer from timeRemaining. onStart also triggers it.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reanuda la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // reinicia el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so the bar resumes where it
                // stopped: 4300 ms left gives 4300 / 100 = 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //si el usuario ha pausado o cancelado, cancela el temporizador actual
                            cancel();
                        } else {
                            //actualiza la gui con el remaintime
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // se usa para hacer la cuenta regresiva
                            progressBar.setProgress(progress);

                            // actualiza el tiempo restante para poder reanudar la cuenta regresiva
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same completion steps as the first timer: optional whistle and speech, then
                    // the next step with the back stack cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pause stops the animation at once; the timer stops on its next tick, and the remaining
        // time is kept for resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        // Previous step: isCanceled makes the running timer cancel itself, then it speaks
        // ejercicio0Name and opens M1, finishing only this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Next step, skipping the remaining countdown: it cancels the same way and opens M2, which
        // the timer would otherwise reach in onFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();


        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // After each interstitial closes, another is requested so the next exit has an ad
            // ready.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // Load the Interstitial Ad
        requestNewInterstitial();

    }

    /**
     * Restarts the animation every time the screen becomes visible, but resumes the countdown only
     * when onStop suspended a running one; resuming goes through the resume button so that speech
     * and timer setup match a manual resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running gets resumeOnStart. The timer is cancelled
     * directly here because ticks may not run while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; the caller keeps
     * no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can be dismissed by back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit: opens the class screen, shows the interstitial unless the monthly flag is
            // true, then cancels the countdown and finishes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent mainIntent = new Intent(getApplicationContext(), Cl14Act.class);
                    startActivity(mainIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }else {

                        mInterstitialAd.show();

                    }
                    // Set before finish so that a timer still running cancels itself on its next
                    // tick instead of opening the next step.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            // Dismissing the dialog does not resume the countdown; the user must press the resume
            // button.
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
     * Back never leaves directly; it pauses and asks for confirmation through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that includes a test device and loads it into the interstitial, both at
     * startup and after each close.
     */
    private void requestNewInterstitial() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the bottom banner; this is only called when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
        // Banner lifecycle calls are forwarded to the AdView as the Mobile Ads library expects.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the AdView stops its activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Destroying the AdView releases its resources along with the screen.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
