/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and GIF
 * with a draining progress bar and optional whistle and speech cues. One CountDownTimer drives the
 * screen. The buttons and lifecycle callbacks never stop it directly: they set the shared isPaused
 * and isCanceled flags, each tick checks them, and the continue button replaces the timer with a
 * new one started from timeRemaining. Reaching zero or pressing the right arrow opens
 * MainActivity4, the left arrow opens MainActivity3, and the close dialog returns to
 * Clase12ActivityEntreno15. Ads appear only when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the initial timer length and is the divisor for every
     * progress value, including those of resumed timers.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags. The whistle and voice settings live in the default preferences
     * held by sharedPref, a separate store.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * The previous exercise's name, spoken only when the left arrow goes back.
     */
    String ejercicio0Name;
    /**
     * Shown as the title and spoken when moving forward, whether by the timer, the right arrow or
     * after a resume.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. The ticks only see it and cancel themselves;
     * only continuar or onStart's resume clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is leaving, so a still-running timer must not navigate afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a live tick. It is the starting length for the timer continuar
     * builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop itself paused a running countdown, so onStart can tell a lifecycle
     * pause from a user pause.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName  = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif   =  "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";


        TextView text;
        text = findViewById(R.id.titulo);
        text.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes = null;

        try {
            // The whole GIF asset is read into memory. On an IOException the view stays without an
            // animation and the screen carries on.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }



        ImageView ejer4;
        ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies are captured by the anonymous listener below and passed to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing keeps the countdown from navigating away while the detail screen is
                // open. Returning does not resume it: onStop saw isPaused already set, so the user
                // must press continuar.
                isPaused = true;

                Intent intent;
                intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or loaded. When it is set,
        // the banner is hidden whatever the inner lookups return.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textView2;
        textView2 = findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar fills and empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60 000 ms. The product is an int but far from overflow.
        long totalTime = duration * 1000;

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown in the same way as the other overlay-opening buttons.
                new DialogInfoClase9Entreno7(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so a flag change stops the countdown within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(totalTime, 100) {


            @Override
            public void onTick(long millisUntilFinished) {

                // Pause, close, skip and exit only set these flags, and the next tick calls
                // cancel(). The flags are only checked on ticks, so a change takes effect on the
                // next one.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59 999 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 30 000 ms left gives 50 and 59 999
                    // gives 99.
                    progressBar.setProgress(progress);

                    // Only updated while running, so after a pause it keeps the value from the
                    // last live tick.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The flags are left as they are. A cancelled timer is never restarted;
                    // continuar builds a new one.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both preferences default to true, so the cues play unless the user turned them
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }

                progressBar.setProgress(0);

                Intent intent;
                intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity4 does not return into this workout.
                finishAffinity();

            }

        };
        countDownTimer.start();


        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused so it cannot navigate away under the dialog. Closing the
                // dialog without exiting does not resume it.
                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown like the other overlay-opening actions.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }

                // Restarts the GIF that the pausing actions stopped.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the time left when it was paused
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking and both firing onFinish.
                    // This matters when continuar is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of restarting from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;


                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this announcement checks the "pito" and
                        // "voz" preferences before the navigation below.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTTS = ejercicioName;
                            ttsManager.initQueue(textTTS);
                        }

                        progressBar.setProgress(0);

                        Intent intent;
                        intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: the whole task stack is cleared behind
                        // MainActivity4.
                        finishAffinity();

                    }


                };
                countDownTimer.start();

            }
        });

        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only pausing, not cancelling, so continuar can pick up from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView left;
        left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops on its next tick and cannot open
                // MainActivity4 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicio0Name;
                    ttsManager.initQueue(textTTS);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's exit, finish() leaves earlier activities in the stack.
                finish();
            }
        });

        ImageView right;
        right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so it can be shown from the exit dialog. onAdClosed
        // requests a fresh ad for the next show.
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
        // Animation follows visibility: it starts in onStart and stops in onStop. A countdown
        // paused by onStop resumes here; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through continuar's handler, so it rebuilds the timer from timeRemaining. If
            // voice is on, it also speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One the user paused or cancelled is left
        // alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here at once, rather than waiting for a tick, keeps the timer from
            // finishing and navigating while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown like the
        // close button.
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor. Callers only create it. Tapping
     * outside or the close or continue buttons just dismisses it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed with back or an outside tap, with the
            // same result as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled below stops this screen's timer so it cannot navigate on
                    // its own later; the dialog is then dismissed and the screen finished.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));

                    // Only the monthly flag decides whether the interstitial is shown. The nested
                    // lookups lead to no other action here.
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed) {
                        isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed) {
                            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so a timer that was somehow running cannot fire onFinish
                    // after the exit.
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
     * Assigned in onCreate before the subscription check, so it is non-null for the remaining
     * lifecycle methods.
     */
    private AdView mBottomBanner;
    /**
     * Builds a request with the test device registered and loads it. Each load replaces the
     * previously loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers. Subscribers get a hidden banner that never loads.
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
        // The banner is forwarded the activity's resume so it can restart ad refreshes.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity halts its work while the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity to release its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
